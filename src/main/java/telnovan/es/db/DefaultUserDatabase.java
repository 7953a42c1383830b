/*
 * Builds the starting user table with three records (administrator, scheduler and anonymous) and
 * saves it as user.db. The administrator key comes from NFParseStream.genKeyString over the name
 * and the first argument. The anonymous key comes from the same call over the configured anonymous
 * name and password. The scheduler key is the second argument passed through NFBase64.encode.
 */
package telnovan.es.db;

import telnovan.es.util.ServerShutdown;

import branorel.graphics.NFParseStream;
import branorel.util.NFBase64;

/**
 * Used to generate the default user database.
 */
public class DefaultUserDatabase
{
    public static void main (String[] args)
    {
        // generate administrator key
        String adminName = ServerDatabase.getAdminUserName ();
        // args[0] is read outside the try block, so a missing first argument ends with an uncaught
        // ArrayIndexOutOfBoundsException.
        String adminKey = NFParseStream.genKeyString (adminName, args[0]);

        // generate anonymous keys
        String anonName = ServerDatabase.getAnonymousUserName ();
        String anonPassword = ServerDatabase.getAnonymousUserPassword ();
        String anonKey = NFParseStream.genKeyString (anonName, anonPassword);

        // generate scheduler key
        String schedulerPassword;

        try {
            String schedName = ServerDatabase.getSchedulerUserName ();

            // A missing second argument is caught below, printed, and ends with exit status -1.
            schedulerPassword = args[1];

            String schedKey = NFBase64.encode (schedulerPassword);

            // create UserRecords
            UserRecord Admin_Record =
                new UserRecord (adminName, "BranoRelServer Administrator", "", false, adminKey);

            UserRecord Scheduler_Record =
                new UserRecord (schedName, "BranoRelServer Scheduler", "", false, schedKey);

            UserRecord Anon_Record =
                new UserRecord (ServerDatabase.getAnonymousUserName (), "Anonymous BranoRelServer User", "", false, anonKey);

            // create empty User table
            Database userDb = new Database ();

            // copy records into User table
            userDb.insert (Admin_Record);
            userDb.insert (Scheduler_Record);
            userDb.insert (Anon_Record);

            // save database
            System.out.print ("calling Database.save...");
            userDb.save ("user.db");
            System.out.println ("done");
        }
        catch (Exception e) {
            System.out.println ("EXCEPTION: " + e.getMessage ());

            ServerShutdown.shutdown ();

            System.exit (-1);
        }
    }
}
