/*
 * Checked exception thrown when a transaction id is not open.
 */
package transaction;

public class InvalidTransactionException extends Exception {
}
