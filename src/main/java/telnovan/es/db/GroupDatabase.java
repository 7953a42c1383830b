/*
 * Command-line tool that, with "save", builds two groups ("sales" with john and jane,
 * "engineering" with peter and paul) and saves them to group.db. With "load" it reads group.db and
 * prints every record. As in EventDatabase, it calls ServerShutdown.shutdown() and then exits with
 * 1 on success or -1 after an exception.
 */
package telnovan.es.db;

import telnovan.es.util.ServerShutdown;

public class GroupDatabase {

  public static void main(String[] args) {
    if (args[0].equals("save")) {
      GroupMemberRecord john = new GroupMemberRecord("john");
      GroupMemberRecord jane = new GroupMemberRecord("jane");
      GroupMemberRecord peter = new GroupMemberRecord("peter");
      GroupMemberRecord paul = new GroupMemberRecord("paul");
      GroupRecord usersG = new GroupRecord("sales");
      GroupRecord managersG = new GroupRecord("engineering");
      Database db = new Database();
      
      try {
      // Members go into each group's own member database before the group is inserted. usersG
      // holds "sales" and managersG holds "engineering".
      usersG.m_userMembers.insert(john);
      usersG.m_userMembers.insert(jane);
      managersG.m_userMembers.insert(peter);
      managersG.m_userMembers.insert(paul);

      db.insert(usersG);
      db.insert(managersG);
      System.out.print("calling Database.save...");
      db.save("group.db");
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
      allRecords.load("group.db");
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
