/*
 * Calls ResourceManagerImpl directly on files in a JUnit temporary folder, covering isolation and
 * version conflicts, ids refused after abort or shutdown, and a commit whose write fails.
 */
package transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceManagerImplTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Only the second file's path varies, so a test can pass a directory there to make the first
	 * commit's write fail.
	 */
	private IResourceManager open(String db1) throws Exception {
		return new ResourceManagerImpl(new File(dir.getRoot(), "db0").getPath(), db1, new File(dir.getRoot(), "state").getPath());
	}

	@Test
	public void transactionsAreIsolatedAndALostUpdateIsRefused() throws Exception {
		IResourceManager rm = open(new File(dir.getRoot(), "db1").getPath());
		int t1 = rm.begin(), t2 = rm.begin();
		rm.addResource(t1, "a", 1, 1);
		rm.addResource(t2, "b", 1, 1);
		assertEquals(-1, rm.queryResourceAvailability(t2, "a"));
		assertTrue(rm.commit(t1));
		// t2 keeps its own snapshot even after t1 commits.
		assertEquals(-1, rm.queryResourceAvailability(t2, "a"));
		try{
			// t2 began at version 0 but the committed version is now 1, so commit throws and drops
			// t2, and b never reaches the store.
			rm.commit(t2);
			fail();
		}catch(TransactionAbortedException e){
		}
		int t3 = rm.begin();
		assertEquals(1, rm.queryResourceAvailability(t3, "a"));
		assertEquals(-1, rm.queryResourceAvailability(t3, "b"));
	}

	@Test
	public void unknownOrEndedIdsAndShutdownAreRefused() throws Exception {
		IResourceManager rm = open(new File(dir.getRoot(), "db1").getPath());
		int t = rm.begin();
		rm.abort(t);
		for(int id : new int[]{t, 99}){
			try{
				rm.queryCustomerBill(id, "bob");
				fail();
			}catch(InvalidTransactionException e){
			}
		}
		assertTrue(rm.shutdown());
		try{
			rm.begin();
			fail();
		}catch(ShutdownException e){
		}
	}

	@Test
	public void aFailedWriteKeepsTheTransactionOpen() throws Exception {
		// With no state file the first commit writes db1, which is the folder itself, so opening
		// it throws IOException and commit returns false.
		IResourceManager rm = open(dir.getRoot().getPath());
		int t = rm.begin();
		rm.addResource(t, "a", 1, 1);
		assertFalse(rm.commit(t));
		// The transaction is still open and keeps its change.
		assertEquals(1, rm.queryResourceAvailability(t, "a"));
	}
}
