/*
 * Each run starts a child JVM, pipes the commands on stdin, and compares everything printed on
 * stdout and stderr with the expected text. The store files are removed before each test, so state
 * carries over only between runs inside one test, which is how restarts and crashes are checked.
 */
package test;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

/** Runs the console as its own process on the store in /tmp and reads what it prints. */
public class ResourceManagerConsoleTest {

	@Before
	public void clearStore() {
		// Removes the store files so each test begins with no committed data.
		for(String f : new String[]{"/tmp/db0", "/tmp/db1", "/tmp/state"}) new File(f).delete();
	}

	private static String run(String... commands) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/classes",
				"test.ResourceManagerConsole").redirectErrorStream(true).start();
		// Closing stdin after the last command ends the console's input, and stdout is read fully
		// before waitFor so a full pipe cannot block the child.
		try(OutputStream in = p.getOutputStream()){
			in.write((String.join("\n", commands) + "\n").getBytes(StandardCharsets.UTF_8));
		}
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	private static String lines(String... lines) {
		return String.join("\n", lines) + "\n";
	}

	/**
	 * This output follows q and also the end of input: the open transaction is aborted on
	 * shutdown.
	 */
	private static final String BYE = lines("shutting down resource manager...", "transaction aborted", "good bye");

	@Test
	public void resourcesCustomersAndInputMistakes() throws Exception {
		// ar a 2 10 gives 2 units at price 10. Bob's two reservations leave availability 0 and a
		// bill of 20, and the third fails. ur a 1 fails because 2 are reserved, while ur a 3 7
		// leaves 1 free at price 7.
		assertEquals(lines("started new transaction with xid 1",
				"added resource successfully", "resource already exists", "current bill is 0",
				"current availability is: 0", "current bill is 20", "unknown customer",
				"update unsuccessful, probably too many reservations...", "update unsuccessful, probably too many reservations...",
				"updated resource successfully", "current availability is: 1", "current price is: 7",
				"unknown resource", "unknown resource",
				"wrong number of arguments, syntax is: ar rid num price", "invalid argument: For input string: \"x\"",
				"unknown command") + BYE,
				run("ar a 2 10", "ar a 1 1", "nc bob", "bill bob", "res a bob", "res a bob", "res a bob", "res x bob", "res a eve",
						"av a", "bill bob", "bill eve", "ur a 1 5", "ur x 1 5", "ur a 3 7", "av a", "pr a", "av x", "pr x",
						"ar a 1", "ar b x 1", "foo", "q"));
	}

	@Test
	public void commitSurvivesRestartAbortAndQuitDrop() throws Exception {
		// Only a is committed: b is aborted, c is dropped when q ends the session, and e in the
		// next run is never committed.
		run("ar a 1 1", "commit", "ar b 1 1", "abort", "ar c 1 1", "q");
		assertEquals(lines("started new transaction with xid 1", "added resource successfully") + BYE, run("ar e 1 1"));
		assertEquals(lines("started new transaction with xid 1", "current availability is: 1", "unknown resource",
				"unknown resource") + BYE, run("av a", "av b", "av c", "q"));
	}

	@Test
	public void crashesKeepOnlyCommittedChanges() throws Exception {
		// dienow loses the uncommitted b. diebefore halts before the pointer switch, so c is lost.
		// dieafter halts after it, so d survives.
		run("ar a 1 1", "commit", "ar b 1 1", "dienow");
		run("ar c 1 1", "diebefore", "commit");
		run("ar d 1 1", "dieafter", "commit");
		assertEquals(lines("started new transaction with xid 1", "current availability is: 1", "unknown resource",
				"unknown resource", "current availability is: 1") + BYE, run("av a", "av b", "av c", "av d", "q"));
	}
}
