/*
 * Builds the starting URL access table, with entries for /, /classes and /documentation, and saves
 * it as acl.db in the working directory. Each URL's permissions for everyone go into its ALL
 * access record before the record enters the table, because Database.insert stores a copy and
 * later changes would be lost.
 */
package telnovan.es.db;

import telnovan.es.util.ServerShutdown;

/**
 * Used to generate the default access control database.
 *
 * The database is built from AclRecord, AclAccessRecord, and AclPermissionRecord
 * classes.
 */
public class DefaultAclDatabase
{
    public static void main (String[] args)
    {
        // create AclRecords
        AclRecord Root_Record = new AclRecord ("/", false);
        AclRecord Classes_Record = new AclRecord ("/classes", false);
        AclRecord Documentation_Record = new AclRecord ("/documentation", false);

        // create empty Acl table
        Database aclDb = new Database ();

        try {
            // The root gets only NONE, while /classes and /documentation each get GET, POST, HEAD
            // and BROWSE.
            Root_Record.m_accessAll.m_permissions.insert
                (new AclPermissionRecord (AclPermission.NONE));

            Classes_Record.m_accessAll.m_permissions.insert
                (new AclPermissionRecord (AclPermission.GET));
            Classes_Record.m_accessAll.m_permissions.insert
                (new AclPermissionRecord (AclPermission.POST));
            Classes_Record.m_accessAll.m_permissions.insert
                (new AclPermissionRecord (AclPermission.HEAD));
            Classes_Record.m_accessAll.m_permissions.insert
                (new AclPermissionRecord (AclPermission.BROWSE));

            Documentation_Record.m_accessAll.m_permissions.insert
                (new AclPermissionRecord (AclPermission.GET));
            Documentation_Record.m_accessAll.m_permissions.insert
                (new AclPermissionRecord (AclPermission.POST));
            Documentation_Record.m_accessAll.m_permissions.insert
                (new AclPermissionRecord (AclPermission.HEAD));
            Documentation_Record.m_accessAll.m_permissions.insert
                (new AclPermissionRecord (AclPermission.BROWSE));

            // copy records into Acl table
            aclDb.insert (Root_Record);
            aclDb.insert (Classes_Record);
            aclDb.insert (Documentation_Record);

            // save database
            System.out.print ("calling Database.save...");
            // Database.save keeps any earlier acl.db as a backup before the new file takes its
            // place.
            aclDb.save ("acl.db");
            System.out.println ("done");
        }
        catch (Exception e) {
            // Any failure, from a duplicate insert to a file error, prints the message, runs
            // ServerShutdown.shutdown and exits with status -1; on success main simply returns.
            System.out.println ("EXCEPTION: " + e.getMessage ());

            ServerShutdown.shutdown ();

            System.exit (-1);
        }
    }
}
