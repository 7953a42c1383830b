/*
 * Holds one user's access entry: the name is the primary key, and a nested Database table holds
 * that user's AclPermissionRecord entries. dup goes through the two-argument constructor, which
 * duplicates the permission table, so a copy and its source do not share it. getPermissions reads
 * the keys back out of that table.
 */
package telnovan.es.db;

import java.io.Serializable;
import java.util.Vector;

/**
 * AclAccessRecord represents user access permissions in the Acl database.
 */
public class AclAccessRecord implements RecordInterface, Serializable {
    static final long serialVersionUID = 10L;

    // primary key
    private String m_name = null;

    // permissions
    public Database m_permissions = new Database ();


    public AclAccessRecord (String name)
    {
        m_name = new String (name);
    }

    public AclAccessRecord (String name, Database permissions)
    {
        this (name);
        // Database.dup rebuilds the table with copied records, so later changes to the caller's
        // table do not reach this one.
        m_permissions = permissions.dup ();
    }


    public String getPrimaryKey ()
    {
        return new String (m_name);
    }

    public RecordInterface dup ()
    {
        return new AclAccessRecord (m_name, m_permissions);
    }

    public String toString ()
    {
        StringBuffer buff = new StringBuffer ();

        buff.append ("[Name]");
        buff.append ("\n");
        buff.append (m_name);
        buff.append ("\n");
        buff.append ("[Permissions]");
        buff.append ("\n");
        buff.append (m_permissions.toString ());

        return buff.toString ();
    }

    public String getName ()
    {
        return m_name;
    }

    public String[] getPermissions ()
    {
        Vector records = m_permissions.selectAllPrimaryKeys ();
        String   data[] = RecordUtil.vectorToStringArray (records);

        return data;
    }

    // decodes each character as (c - 1) xor its running index
    public static String decodeString (String encodedString)
    {
        char   c[] = new char [encodedString.length ()];

        encodedString.getChars (0, encodedString.length (), c, 0);

        char key = 0;
        // Example with input "BC": index 0 gives 66-1 xor 0 = 65 ('A'), and index 1 gives 67-1 xor
        // 1 = 67 ('C').
        for (int i = 0 ; i < c.length ; i++, key++) {
            c[i] = (char) ((c[i] - 1) ^ key);
        }

        return new String (c);
    }
}
