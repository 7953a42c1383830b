/*
 * Command-line tool that writes or reads a sample event file, event.db, in the working directory.
 * With "save" it builds two email events, each with one recipient user, wraps them in
 * EventRecords, inserts them into a Database and saves it. With "load" it reads the file back and
 * prints every record. Both paths call ServerShutdown.shutdown() and then exit with status 1 on
 * success, or with -1 after printing an exception.
 */
package telnovan.es.db;

import telnovan.es.util.ServerShutdown;

public class EventDatabase {

  public static void main(String[] args) {
    // args[0] must exist, or an ArrayIndexOutOfBoundsException is thrown; any value other than
    // save or load does nothing.
    if (args[0].equals("save")) {
      EMailRecipientRecord recip1 = new EMailRecipientRecord("john");
      EMailRecipientRecord recip2 = new EMailRecipientRecord("jane");
      EMailEventRecord emailEvent1 = new EMailEventRecord("/foo/foo.cdl",
                                                     		 "Owner A",
                                                     		 "EMail Subject A",
                                                     		 "EMail Message A",
                                                     		 false,
                                                     		 EventRecord.UNUSED,
                                                     		 EventRecord.UNUSED,
                                                     		 false,
                                                     		 true);
      EMailEventRecord emailEvent2 = new EMailEventRecord("/bar/bar.cdl",
                                                     		 "Owner B",
                                                     		 "EMail Subject B",
                                                     		 "EMail Message B",
                                                     		 true,
                                                     		 200,
                                                     		 200,
                                                     		 false,
                                                     		 true);
      Database db = new Database();
      try {
      // Recipients are added before the EventRecords are built, because the EventRecord
      // constructor stores a dup() of the email record rather than the record itself.
      emailEvent1.m_recipientUsers.insert(recip1);
      emailEvent2.m_recipientUsers.insert(recip2);

      // Event 1 uses scheme MDHM with month 1, day EVERY, weekday UNUSED, hour 1, minute 1 and no
      // start or stop date. Event 2 uses MWHM with month 2, day UNUSED, weekday EVERY, hour 2 and
      // minute 2.
      EventRecord event1 = new EventRecord("1", EventRecord.MonthDayHourMinute,  1, EventRecord.EVERY, EventRecord.UNUSED, 1, 1, null, null, EventAction.EMAIL, emailEvent1);
      EventRecord event2 = new EventRecord("2", EventRecord.MonthWeekdayHourMinute, 2, EventRecord.UNUSED, EventRecord.EVERY, 2, 2, null, null, EventAction.EMAIL, emailEvent2);
      db.insert(event1);
      db.insert(event2);
      System.out.print("calling Database.save...");
      db.save("event.db");
      System.out.println("done");
      }
      catch (Exception e) {
        System.out.println("EXCEPTION: " + e.getMessage());
        ServerShutdown.shutdown();
        System.exit(-1);
      }
      
      ServerShutdown.shutdown();
      System.exit(1);
    }

    if (args[0].equals("load")) {
      Database allRecords = new Database();
      try {
      System.out.print("calling Database.load...");
      allRecords.load("event.db");
      System.out.println("done");
      }
      catch (Exception e) {
        System.out.println("EXCEPTION: " + e.getMessage());
        ServerShutdown.shutdown();
        System.exit(-1);	 
      }
      

      System.out.println("Records:");
      System.out.println(allRecords.toString());
      
      ServerShutdown.shutdown();
      System.exit(1);
    }
  }
}
