/*
 * Checked exception that commit throws when its transaction's copy is outdated.
 */
package transaction;

public class TransactionAbortedException extends Exception {
}
