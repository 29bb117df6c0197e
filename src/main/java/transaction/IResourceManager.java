package transaction;

/**
 * Every data call takes the id returned by begin. The console reads a negative result from the int
 * queries as an unknown customer or resource, so real values are expected to be zero or more.
 */
public interface IResourceManager {
	/**
     * Starts a new transaction. Any other requests specify the
     * returned id.
     * 
     * @return The id for the new transaction.
     * 
     * @throws ShutdownException The resource manager is shutting down.
     */
	public abstract int begin() throws ShutdownException;

    /**
     * Tries to commit the transaction associated with id.
     *
     * @param transactionId The id of the transaction to be committed.
     * @return True or false indicating the result of the
     * commit. 
     *
     * @throws TransactionAbortedException The transaction has been aborted.
     *
     * @throws InvalidTransactionException The transaction id is not valid. */
	public abstract boolean commit(int transactionId) throws TransactionAbortedException, InvalidTransactionException;

    /**
     * Aborts a transaction.
     *
     * @param transactionId The id of the transaction.
     *
     * @throws InvalidTransactionException The transaction id is not valid. */
	public abstract void abort(int transactionId) throws InvalidTransactionException;

    /**
     * Creates a new customer object identified by customer.
     * 
     * @param transactionId The id of the transaction.
     * @param customer The identifier for the new customer.
     * @return True or false indicating whether the customer has been
     * created.
     * 
     * @throws TransactionAbortedException The transaction has been aborted.
     * 
     * @throws InvalidTransactionException The transaction id is not valid. */
	public abstract boolean newCustomer(int transactionId, String customer) throws TransactionAbortedException, InvalidTransactionException;

	/**
     * Returns the bill for the customer specified by customer.
     * 
     * @param transactionId The id of the transaction.
     * @param customer The identifier for the customer.
     * @return The bill for the specified customer.
     * 
     * @throws TransactionAbortedException The transaction has been aborted.
     * 
     * @throws InvalidTransactionException The transaction id is not valid. */
	public abstract int queryCustomerBill(int transactionId, String customer) throws TransactionAbortedException, InvalidTransactionException;


    /**
     * Adds a resource with name rName to the resource manager,
     * with numRes available units at price reservePrice.
     *           
     * @param transactionId The id of the transaction.
     *
     * @param rName  String name identifying the resource.
     *
     * @param numRes The number of available units of rName (the
     * resource).
     * 
     * @param reservePrice The cost of a unit of rName (the resource).
     * 
     * @return True or false indicating whether the method succeeded. 
     *
     * @throws TransactionAbortedException The transaction has been aborted.
     *
     * @throws InvalidTransactionException The transaction id is not valid. */
	public abstract boolean addResource(int transactionId, String rName, int numRes, int reservePrice) throws TransactionAbortedException,
			InvalidTransactionException;
	/**
     * Modifies the total number of available units of resource named
     * rName to the manager and sets its price.
     * 
     * @param transactionId The id of the transaction.
     * 
     * @param rName The name of the resource.
     * @param numRes The new number of available units.
     * @param reservePrice The new price of a unit.
     * @return True or false indicating whether the method succeeded.
     * 
     * @throws TransactionAbortedException The transaction has been aborted.
     * 
     * @throws InvalidTransactionException The transaction id is not valid.
     */
	public abstract boolean updateResource(int transactionId, String rName, int numRes, int reservePrice) throws TransactionAbortedException,
			InvalidTransactionException;

	
	/**
     * Returns the number of units of the specified resource currently
     * available.
     * 
     * @param transactionId The id of the transaction.
     * 
     * @param rName The name of the resource in question.
     * @return The number of units available.
     * 
     * @throws TransactionAbortedException The transaction has been aborted.
     * 
     * @throws InvalidTransactionException The transaction id is not valid.
     */
	public abstract int queryResourceAvailability(int transactionId, String rName) throws TransactionAbortedException,
			InvalidTransactionException;

	

	/**
     * Returns the current (reserve) price of a unit of a named resource.
     * 
     * @param transactionId The id of the transaction.
     * 
     * @param rName The name of the resource in question.
     * @return The reserve price.
     * 
     * @throws TransactionAbortedException The transaction has been aborted.
     * 
     * @throws InvalidTransactionException The transaction id is not valid.
     */
	public abstract int queryResourcePrice(int transactionId, String rName) throws TransactionAbortedException,
			InvalidTransactionException;

	

	/**
     * Associates the named resource with the named customer in the
     * given transaction.
     * 
     * @param transactionId The id of the transaction.
     * 
     * @param rName The name of the resource.
     * @param customer The name of the customer
     * @return True or false indicating whether the method succeeded.
     * 
     * @throws TransactionAbortedException The transaction has been aborted.
     * 
     * @throws InvalidTransactionException The transaction id is not valid.
     */
	public abstract boolean reserveResource(int transactionId, String rName, String customer) throws TransactionAbortedException,
			InvalidTransactionException;

	
	/**
     * Shuts down the server. */
	public abstract boolean shutdown();

	/**
	 * Stops the resource manager at once, wherever it is. The console uses this to test recovery.
	 */
	public abstract void dieNow();
	
	/**
	 * Arranges a stop just before the step that switches pointers. The console uses it to test
	 * recovery when that switch has not yet happened.
	 */
	public abstract void dieBeforePointerSwitch();
	
	/**
	 * Arranges a stop just after the step that switches pointers. The console uses it to test
	 * recovery once that switch has been made.
	 */
	public abstract void dieAfterPointerSwitch();
}
