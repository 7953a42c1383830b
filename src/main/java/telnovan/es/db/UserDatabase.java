/*
 * A command-line tool that either writes two sample user records to user.db in the working
 * directory or reads that file back and prints every record. The first argument picks the action,
 * "save" or "load"; any other value does nothing, and with no argument at all args[0] throws
 * ArrayIndexOutOfBoundsException. Each action calls ServerShutdown.shutdown before System.exit, on
 * success and on failure.
 */
package telnovan.es.db;

import telnovan.es.util.ServerShutdown;

public class UserDatabase
{
	public static void main(String args[])
	{
		if (args[0].equals("save"))
		{
			UserRecord record1 = new UserRecord("john", "John Doe", "john@mail.example", false, "johnpass");
			UserRecord record2 = new UserRecord("jane", "Jane Doe", "jane@mail.example", false, "janepass");
			Database database = new Database();
			try
			{
				// The inserts and the save share one try block, so the first failure prints the
				// exception message and exits without writing the file.
				database.insert(record1);
				database.insert(record2);
				System.out.print("calling Database.save...");
				database.save("user.db");
				System.out.println("done");
			}
			catch (Exception e)
			{
				System.out.println("EXCEPTION: " + e.getMessage());
				ServerShutdown.shutdown();
				System.exit(-1);
			}

			ServerShutdown.shutdown();
			System.exit(1);
		}

		if (args[0].equals("load"))
		{
			Database database = new Database();
			try
			{
				System.out.print("calling Database.load...");
				database.load("user.db");
				System.out.println("done");
			}
			catch (Exception e)
			{
				System.out.println("EXCEPTION: " + e.getMessage());
				ServerShutdown.shutdown();
				System.exit(-1);
			}

			System.out.println("Records:");
			System.out.println(database.toString());

			ServerShutdown.shutdown();
			System.exit(1);
		}
	}
}
