/*
 * Checked exception that begin throws once shutdown has been called.
 */
package transaction;

public class ShutdownException extends Exception {
}
