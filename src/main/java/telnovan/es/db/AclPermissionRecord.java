/*
 * Wraps a single permission name as a table record whose primary key is that name, so a Database
 * of these holds each permission at most once.
 */
package telnovan.es.db;

import java.io.Serializable;

/**
 * AclPermissionRecord represents access permissions in the Acl database.
 */
public class AclPermissionRecord implements RecordInterface, Serializable
{
    static final long serialVersionUID = 10L;

    // primary key
    private String m_permission = null;


    public AclPermissionRecord (String permission)
    {
        m_permission = new String (permission);
    }


    public String getPrimaryKey ()
    {
        return new String (m_permission);
    }

    public RecordInterface dup ()
    {
        // The copy only needs the name, as that is the record's whole state.
        return new AclPermissionRecord (m_permission);
    }

    public String toString ()
    {
        StringBuffer buff = new StringBuffer ();

        buff.append (m_permission);

        return buff.toString ();
    }
}
