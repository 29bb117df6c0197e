/*
 * Reads commands from standard input, one line at a time, and turns each into a call on a
 * ResourceManagerImpl. A single transaction id is kept across lines, with 0 meaning none. When it
 * is 0, a new transaction is begun before the command is dispatched, including for quit and
 * unknown commands. The id goes back to 0 after a successful commit, an abort, or a
 * TransactionAbortedException. End of input runs the same path as "q": abort the open transaction,
 * then shut down.
 */
package test;

import java.io.IOException;
import java.util.Scanner;

import transaction.InvalidTransactionException;
import transaction.ResourceManagerImpl;
import transaction.ShutdownException;
import transaction.TransactionAbortedException;

public class ResourceManagerConsole {
	
	public static void main(String[] args) {
		ResourceManagerImpl impl;
		try {
			// The three paths are fixed; an IOException from the constructor is wrapped unchecked,
			// so main ends before any input is read.
			impl = new ResourceManagerImpl("/tmp/db0", "/tmp/db1", "/tmp/state");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		Scanner in = new Scanner(System.in);
		int currentXID = 0;
		for(;;){
			// Treating end of input as "q" means the open transaction is always aborted and
			// shutdown always runs.
			String command = in.hasNextLine() ? in.nextLine() : "q";
			// Blank lines are skipped before the lazy begin, so they never start a transaction.
			if(command.length() == 0) continue;
			// The split is on single whitespace characters, so doubled spaces give empty tokens:
			// "ar  r1 5 10" splits into five parts and fails the count check.
			String[] splitted = command.split("\\s");
			try {
				if(currentXID == 0){
					currentXID = impl.begin();
					System.out.println("started new transaction with xid " + currentXID);
				}
				if(splitted[0].equals("q")){
					System.out.println("shutting down resource manager...");
					// An id always exists here because begin ran just above, even when "q" is the
					// first command.
					impl.abort(currentXID);
					System.out.println("transaction aborted");
					impl.shutdown();
					System.out.println("good bye");
					return;
				}else if(splitted[0].equals("ar")){
					// The count includes the command token; on a mismatch, continue keeps the
					// current transaction open.
					if(splitted.length != 4){
						System.err.println("wrong number of arguments, syntax is: ar rid num price");
						continue;
					}
					boolean success = impl.addResource(currentXID, splitted[1], Integer.parseInt(splitted[2]), Integer.parseInt(splitted[3]));
					if(success) System.out.println("added resource successfully");
					else System.out.println("resource already exists");
				}else if(splitted[0].equals("ur")){
					if(splitted.length != 4){
						System.err.println("wrong number of arguments, syntax is: ur rid num price");
						continue;
					}
					boolean success = impl.updateResource(currentXID, splitted[1], Integer.parseInt(splitted[2]), Integer.parseInt(splitted[3]));
					if(success) System.out.println("updated resource successfully");
					else System.out.println("update unsuccessful, probably too many reservations...");
				}else if(splitted[0].equals("nc")){
					if(splitted.length != 2){
						System.err.println("wrong number of arguments, syntax is: nc custName");
						continue;
					}
					// The boolean result is ignored, so nothing is printed either way.
					impl.newCustomer(currentXID, splitted[1]);
				}else if(splitted[0].equals("res")){
					if(splitted.length != 3){
						System.err.println("wrong number of arguments, syntax is: res rid custName");
						continue;
					}
					impl.reserveResource(currentXID, splitted[1], splitted[2]);
				}else if(splitted[0].equals("bill")){
					if(splitted.length != 2){
						System.err.println("wrong number of arguments, syntax is: bill custName");
						continue;
					}
					int bill = impl.queryCustomerBill(currentXID, splitted[1]);
					if(bill >= 0) System.out.println("current bill is " + bill);
					else System.out.println("unknown customer");
				}else if(splitted[0].equals("av")){
					if(splitted.length != 2){
						System.err.println("wrong number of arguments, syntax is: av rid");
						continue;
					}
					int av = impl.queryResourceAvailability(currentXID, splitted[1]);
					if(av >= 0) System.out.println("current availability is: " + av);
					else System.out.println("unknown resource");
				}else if(splitted[0].equals("pr")){
					if(splitted.length != 2){
						System.err.println("wrong number of arguments, syntax is: pr rid");
						continue;
					}
					int price = impl.queryResourcePrice(currentXID, splitted[1]);
					if(price >= 0) System.out.println("current price is: " + price);
					else System.out.println("unknown resource");
				}else if(splitted[0].equals("commit")){
					boolean c = impl.commit(currentXID);
					if(c) {
						System.out.println("transaction successfully committed");
						// The id is cleared only on success; after a false result the same
						// transaction stays current.
						currentXID = 0;
					}else{
						System.out.println("transaction NOT committed");
					}
				}else if(splitted[0].equals("abort")){
					impl.abort(currentXID);
					currentXID = 0;
					System.out.println("transaction successfully aborted");
				}else if(splitted[0].equals("dienow")){
					// These three calls print nothing here, and any return leaves the id
					// unchanged.
					impl.dieNow();
				}else if(splitted[0].equals("diebefore")){
					impl.dieBeforePointerSwitch();
				}else if(splitted[0].equals("dieafter")){
					impl.dieAfterPointerSwitch();
				}else{
					System.err.println("unknown command");
				}
			}catch(NumberFormatException e){
				// A non-numeric count or price lands here; the transaction stays current.
				System.err.println("invalid argument: " + e.getMessage());
			}catch(ShutdownException e){
				System.err.println("resource manager is shutting down");
			}catch(TransactionAbortedException e){
				// Clearing the id makes the next command begin a fresh transaction.
				currentXID = 0;
				System.err.println("transaction has been aborted by rm");
			}catch(InvalidTransactionException e){
				// An invalid id is not recoverable in this loop, so the rethrow ends main.
				throw new RuntimeException(e);
			}
			
		}
	}
}
