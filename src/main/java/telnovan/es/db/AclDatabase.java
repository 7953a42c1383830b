package telnovan.es.db;

import telnovan.es.util.ServerShutdown;

/**
 * Used to create or load an access control database.
 *
 * AclDatabase uses the AclRecord, AclAccessRecord, and AclPermissionRecord
 * classes to form a database with three tables: Acl, AclAccess, and AclPermission.
 * The Acl table is indexed by the string in AclRecord.m_url.
 * The AclAccess table is indexed by the string in AclAccessRecord.m_name.
 * The AclPermission table is indexed by the string in AclPermissionRecord.m_permission.
 * AclAccessRecord holds records of the AclPermission table.
 * AclRecord holds records of the AclAccess table.
 */
public class AclDatabase
{
    /**
     * "save" writes two URL records to acl.db. "load" reads acl.db and prints it. Any other
     * argument does nothing, and no argument throws before any shutdown handling.
     */
    public static void main (String[] args)
    {
        // check command line argument
        if (args[0].equals ("save")) {
            // create AclPermissionRecords
            AclPermissionRecord NONE_Permission = new AclPermissionRecord ("NONE");
            AclPermissionRecord GET_Permission = new AclPermissionRecord ("GET");
            AclPermissionRecord POST_Permission = new AclPermissionRecord ("POST");
            AclPermissionRecord HEAD_Permission = new AclPermissionRecord ("HEAD");
            AclPermissionRecord BROWSE_Permission = new AclPermissionRecord ("BROWSE");
            AclPermissionRecord PUT_Permission = new AclPermissionRecord ("PUT");
            AclPermissionRecord DELETE_Permission = new AclPermissionRecord ("DELETE");
            AclPermissionRecord ALL_Permission = new AclPermissionRecord ("ALL");

            // create AclAccessRecords
            AclAccessRecord John_Record = new AclAccessRecord ("john");
            AclAccessRecord Jane_Record = new AclAccessRecord ("jane");

            // create AclRecords
            AclRecord Foo_Record = new AclRecord ("/foo/foo.html", false);
            AclRecord Bar_Record = new AclRecord ("/bar/bar.html", false);

            // create empty Acl table
            Database aclDb = new Database ();

            try {
                // Permissions must go in before the access records are inserted below. Insert
                // stores copies, so later changes to John_Record or Jane_Record would not reach
                // the URL records.
                John_Record.m_permissions.insert (NONE_Permission);

                Jane_Record.m_permissions.insert (GET_Permission);
                Jane_Record.m_permissions.insert (POST_Permission);
                Jane_Record.m_permissions.insert (HEAD_Permission);
                Jane_Record.m_permissions.insert (BROWSE_Permission);
                Jane_Record.m_permissions.insert (PUT_Permission);
                Jane_Record.m_permissions.insert (DELETE_Permission);

                // On /foo/foo.html everyone gets ALL, while john alone is listed, with NONE.
                Foo_Record.m_accessAll.m_permissions.insert (ALL_Permission);
                Foo_Record.m_accessUsers.insert (John_Record);

                Bar_Record.m_accessAll.m_permissions.insert (NONE_Permission);
                Bar_Record.m_accessUsers.insert (Jane_Record);

                // copy records into Acl table
                aclDb.insert (Foo_Record);
                aclDb.insert (Bar_Record);

                // save database
                System.out.print ("calling Database.save...");
                aclDb.save ("acl.db");
                System.out.println ("done");
            }
            catch (Exception e) {
                System.out.println ("EXCEPTION: " + e.getMessage ());

                ServerShutdown.shutdown ();

                System.exit (-1);
            }

            // terminate
            ServerShutdown.shutdown ();

            // Exit status is 1 after a finished run and -1 after an exception.
            System.exit (1);
        }

        // check command line argument
        if (args[0].equals ("load")) {
            // create empty Acl table
            Database aclDb = new Database ();

            try {
                // load database
                System.out.print ("calling Database.load...");
                // An existing empty acl.db leaves the table empty without error.
                aclDb.load ("acl.db");
                System.out.println ("done");
            }
            catch (Exception e) {
                System.out.println ("EXCEPTION: " + e.getMessage ());

                ServerShutdown.shutdown ();

                System.exit (-1);
            }

            // print database to console
            System.out.println ("Records:");
            System.out.println (aclDb.toString ());

            // terminate
            ServerShutdown.shutdown ();

            System.exit (1);
        }
    }
}
