/*
 * Describes the access rules for one URL, which is the primary key. A record holds a security-off
 * flag, a table of per-user access records, a table of per-group access records, and an access
 * record named ALL that covers everyone else. The getters flatten these to strings or key arrays.
 * dup goes through the five-argument constructor, which copies all three access parts, so the copy
 * shares no tables with its source.
 */
package telnovan.es.db;

import java.io.Serializable;
import java.util.Vector;

/**
 * AclRecord represents a URL in the Acl database.
 */
public class AclRecord implements RecordInterface, Serializable
{
    static final long serialVersionUID = 10L;

    // primary key
    private String m_url = null;

    // disableSecurity flag
    public Boolean m_disableSecurity = null;

    // access records and permissions
    public Database m_accessUsers = new Database ();
    public Database m_accessGroups = new Database ();
    /**
     * Its name is "ALL" here; getAccessAll reports that name, while its permissions stay in its
     * own nested table.
     */
    public AclAccessRecord m_accessAll = new AclAccessRecord ("ALL");


    public AclRecord (String url, boolean disableSecurity)
    {
        m_url = new String (url);
        m_disableSecurity = new Boolean (disableSecurity);
    }

    public AclRecord (String url, boolean disableSecurity,
                          Database accessUsers, Database accessGroups,
                          AclAccessRecord accessAll)
    {
        this (url, disableSecurity);
        m_accessUsers = accessUsers.dup ();
        m_accessGroups = accessGroups.dup ();
        // AclAccessRecord.dup is declared to return RecordInterface, hence the cast.
        m_accessAll = (AclAccessRecord) accessAll.dup ();
    }


    public String getPrimaryKey ()
    {
        return new String (m_url);
    }

    public RecordInterface dup ()
    {
        return new AclRecord (m_url, m_disableSecurity.booleanValue (),
                                  m_accessUsers, m_accessGroups, m_accessAll);
    }

    public String toString ()
    {
        StringBuffer buff = new StringBuffer ();

        buff.append ("[URL]");
        buff.append ("\n");
        buff.append (m_url);
        buff.append ("\n");

        buff.append ("[DisableSecurity]");
        buff.append ("\n");
        buff.append (m_disableSecurity.toString ());
        buff.append ("\n");

        buff.append ("[AccessUsers]");
        buff.append ("\n");
        // Database.toString ends every record with a newline and gives an empty string for an
        // empty table, so no separator is added here.
        buff.append (m_accessUsers.toString ());

        buff.append ("[AccessGroups]");
        buff.append ("\n");
        buff.append (m_accessGroups.toString ());

        buff.append ("[AccessAll]");
        buff.append ("\n");
        buff.append (m_accessAll.toString ());

        return buff.toString ();
    }

    public String getUrl ()
    {
        return m_url;
    }

    public String getAccessAll ()
    {
        return m_accessAll.getPrimaryKey ();
    }

    public boolean getDisableSecurity ()
    {
        // Unboxes the stored Boolean, which both constructors and the setter fill with a non-null
        // value.
        return m_disableSecurity;
    }

    public void setDisableSecurity (boolean disableSecurity)
    {
        m_disableSecurity = new Boolean (disableSecurity);
    }

    public String[] getAccessUsers ()
    {
        Vector records = m_accessUsers.selectAllPrimaryKeys ();
        String data[] = RecordUtil.vectorToStringArray (records);

        return data;
    }

    public String[] getAccessGroups ()
    {
        Vector records = m_accessGroups.selectAllPrimaryKeys ();
        String   data[] = RecordUtil.vectorToStringArray (records);

        return data;
    }
}
