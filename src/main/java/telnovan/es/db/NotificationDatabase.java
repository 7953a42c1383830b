/*
 * Command-line harness for Database persistence of notification records. With "save" it builds two
 * NotificationRecords, each holding two recipients, inserts them and writes notification.db in the
 * working directory. With "load" it reads that file back and prints every record. Both paths call
 * ServerShutdown.shutdown before exiting, with status 1 on success and -1 on an exception. Any
 * other argument falls through, and main returns without shutting down.
 */
package telnovan.es.db;

import telnovan.es.util.ServerShutdown;

// ==============================================================================
public class NotificationDatabase
{
	// --------------------------------------------------------------------------
	public static void main(String args[])
	{
		// args[0] must exist; running with no arguments throws ArrayIndexOutOfBoundsException.
		if (args[0].equals("save"))
		{
			NotificationRecipientRecord r1 =
				new NotificationRecipientRecord("0.0.0.0", 1000);

			NotificationRecipientRecord r2 =
				new NotificationRecipientRecord("1.1.1.1", 1001);

			NotificationRecipientRecord r3 =
				new NotificationRecipientRecord("2.2.2.2", 1002);

			NotificationRecipientRecord r4 =
				new NotificationRecipientRecord("3.3.3.3", 1003);

			NotificationRecord ar1 =
				new NotificationRecord("/foo/foo.cdl");

			NotificationRecord ar2 =
				new NotificationRecord("/bar/bar.cdl");

			Database d = new Database();

			try
			{
				// Recipients go into each record's own m_recipients Database before the records
				// are inserted into d.
				ar1.m_recipients.insert(r1);
				ar1.m_recipients.insert(r2);

				ar2.m_recipients.insert(r3);
				ar2.m_recipients.insert(r4);

				d.insert(ar1);
				d.insert(ar2);

				System.out.print("calling Database.save...");
				d.save("notification.db");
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
			Database d = new Database();

			try
			{
				System.out.print("calling Database.load...");
				d.load("notification.db");
				System.out.println("done");
			}

			catch (Exception e)
			{
				System.out.println("EXCEPTION: " + e.getMessage());
				ServerShutdown.shutdown();
				System.exit(-1);
			}

			System.out.println("Records:");
			System.out.println(d.toString());
			ServerShutdown.shutdown();
			System.exit(1);
		}
	}

} // NotificationDatabase
