/*
 * Keeps one committed Store in memory and gives each open transaction its own deep copy, keyed by
 * an increasing id. Every operation finds that copy through get, so its changes stay unseen by
 * others until commit. Commit refuses a copy whose version lags the committed one. It writes the
 * copy to the other file and syncs it, then rewrites the state file, and adopts the copy as
 * committed only after both writes succeed. The constructor reloads the copy named by the state
 * file. All public methods except dieNow are synchronized on the instance.
 */
package transaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Shadow paging: db0 and db1 each hold a whole copy of the store, and the state file names the
 * copy ("0" or "1") that holds the last committed state. Each transaction works on its own copy of
 * that state; a commit writes it to the other file and then switches the pointer.
 */
public class ResourceManagerImpl implements IResourceManager {

	/** Resources as {units, reserved, price} and the customers' bills. */
	private static class Store implements Serializable {
		HashMap<String, int[]> resources = new HashMap<String, int[]>();
		HashMap<String, Integer> bills = new HashMap<String, Integer>();
		// Number of commits the copy was made after; a commit needs it to still be current.
		transient int version;

		Store copy(){
			Store s = new Store();
			// The int arrays are cloned so reservations made in a transaction leave the committed
			// arrays untouched; Integer bills are immutable, so putAll is enough for them.
			for(Map.Entry<String, int[]> e : resources.entrySet()) s.resources.put(e.getKey(), e.getValue().clone());
			s.bills.putAll(bills);
			// The version is carried over so commit can compare it with committed.version.
			s.version = version;
			return s;
		}
	}

	private final File[] db;
	private final File stateFile;
	/**
	 * Index into db of the file the state file names; it stays 0 until a state file is read.
	 */
	private int current = 0;
	private Store committed = new Store();
	/**
	 * A transaction's copy leaves this map on commit, on abort, or when commit finds its version
	 * outdated.
	 */
	private final Map<Integer, Store> active = new HashMap<Integer, Store>();
	private int nextXID = 1;
	private boolean shutdown, dieBefore, dieAfter;

	public ResourceManagerImpl(String db0, String db1, String state) throws IOException {
		db = new File[]{new File(db0), new File(db1)};
		stateFile = new File(state);
		// With no state file nothing was committed yet, so the store starts empty with current 0
		// and the first commit writes db1.
		if(!stateFile.exists()) return;
		// The state file holds the index written by commit; trim drops any trailing whitespace.
		current = Integer.parseInt(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.US_ASCII).trim());
		try(ObjectInputStream in = new ObjectInputStream(new FileInputStream(db[current]))){
			committed = (Store) in.readObject();
		}catch(ClassNotFoundException e){
			throw new IOException(e);
		}
	}

	private Store get(int transactionId) throws InvalidTransactionException {
		Store s = active.get(transactionId);
		if(s == null) throw new InvalidTransactionException();
		return s;
	}

	public synchronized int begin() throws ShutdownException {
		if(shutdown) throw new ShutdownException();
		active.put(nextXID, committed.copy());
		return nextXID++;
	}

	public synchronized boolean commit(int transactionId) throws TransactionAbortedException, InvalidTransactionException {
		Store s = get(transactionId);
		if(s.version != committed.version){
			active.remove(transactionId);
			throw new TransactionAbortedException();
		}
		// With current 0, next is 1, and the reverse; the file holding the committed copy is never
		// overwritten.
		int next = 1 - current;
		try{
			try(FileOutputStream f = new FileOutputStream(db[next])){
				ObjectOutputStream out = new ObjectOutputStream(f);
				out.writeObject(s);
				out.flush();
				// Syncing before the pointer switch means the state file never names a partly
				// written copy.
				f.getFD().sync();
			}
			if(dieBefore) dieNow();
			try(FileOutputStream f = new FileOutputStream(stateFile)){
				f.write(Integer.toString(next).getBytes(StandardCharsets.US_ASCII));
				f.getFD().sync();
			}
			if(dieAfter) dieNow();
		}catch(IOException e){
			// On I/O failure the transaction stays in active and committed is unchanged, so the
			// caller can retry or abort.
			return false;
		}
		current = next;
		// If t1 and t2 both began at version 0 and t1 commits, the version becomes 1 and t2's
		// commit then throws.
		s.version++;
		committed = s;
		active.remove(transactionId);
		return true;
	}

	public synchronized void abort(int transactionId) throws InvalidTransactionException {
		get(transactionId);
		active.remove(transactionId);
	}

	public synchronized boolean newCustomer(int transactionId, String customer) throws InvalidTransactionException {
		Store s = get(transactionId);
		if(s.bills.containsKey(customer)) return false;
		s.bills.put(customer, 0);
		return true;
	}

	public synchronized int queryCustomerBill(int transactionId, String customer) throws InvalidTransactionException {
		Integer bill = get(transactionId).bills.get(customer);
		return bill == null ? -1 : bill;
	}

	public synchronized boolean addResource(int transactionId, String rName, int numRes, int reservePrice) throws InvalidTransactionException {
		Store s = get(transactionId);
		if(s.resources.containsKey(rName)) return false;
		s.resources.put(rName, new int[]{numRes, 0, reservePrice});
		return true;
	}

	public synchronized boolean updateResource(int transactionId, String rName, int numRes, int reservePrice) throws InvalidTransactionException {
		int[] r = get(transactionId).resources.get(rName);
		// Units can never drop below the number already reserved.
		if(r == null || numRes < r[1]) return false;
		r[0] = numRes;
		r[2] = reservePrice;
		return true;
	}

	public synchronized int queryResourceAvailability(int transactionId, String rName) throws InvalidTransactionException {
		int[] r = get(transactionId).resources.get(rName);
		return r == null ? -1 : r[0] - r[1];
	}

	public synchronized int queryResourcePrice(int transactionId, String rName) throws InvalidTransactionException {
		int[] r = get(transactionId).resources.get(rName);
		return r == null ? -1 : r[2];
	}

	public synchronized boolean reserveResource(int transactionId, String rName, String customer) throws InvalidTransactionException {
		Store s = get(transactionId);
		int[] r = s.resources.get(rName);
		Integer bill = s.bills.get(customer);
		// The reservation needs a known resource, a known customer and at least one free unit.
		if(r == null || bill == null || r[0] - r[1] <= 0) return false;
		r[1]++;
		// Each reservation adds the resource's current price to the bill.
		s.bills.put(customer, bill + r[2]);
		return true;
	}

	public synchronized boolean shutdown() {
		shutdown = true;
		return true;
	}

	public void dieNow() {
		// halt stops the JVM at once without running shutdown hooks, which acts like a crash.
		Runtime.getRuntime().halt(1);
	}

	public synchronized void dieBeforePointerSwitch() {
		dieBefore = true;
	}

	public synchronized void dieAfterPointerSwitch() {
		dieAfter = true;
	}
}
