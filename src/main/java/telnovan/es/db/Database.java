/*
 * Keeps records in a Hashtable keyed by each record's getPrimaryKey. insert, update, select and
 * selectAllRecords copy records with dup, so callers never hold the stored instances and must call
 * update to change one. Every public method apart from toString is synchronized on the instance.
 * load replaces the table from a file holding one serialized Hashtable. save writes the table to a
 * temporary file, then rotates it in and keeps the previous file as a backup.
 */
package telnovan.es.db;

import telnovan.es.util.ConfigAccess;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Database represents an in-memory, hierarchical record store.
 *
 * RecordInterface defines the set of methods required to integrate with this class.
 *
 */
public class Database implements Serializable
{
    /**
     * Kept fixed so that files written by save still deserialize while this value is unchanged.
     */
    static final long serialVersionUID = 10L;

    // database storage
    private Hashtable m_records = new Hashtable (1);


    public synchronized RecordInterface select (String primaryKey)
        throws DatabaseException
    {
        RecordInterface r = (RecordInterface) m_records.get (primaryKey);

        if (r == null) {
            throw new DatabaseException ("select error: record does not exist" +
                                             ", primary key= " + primaryKey);
        }

        // A copy is returned, so changes to it stay local until they are passed to update.
        return r.dup ();
    }

    public synchronized void insert (RecordInterface record)
        throws DatabaseException
    {
        // check uniqueness constraint
        RecordInterface r = (RecordInterface) m_records.get (record.getPrimaryKey ());

        // A duplicate key is refused rather than overwritten; update is the way to replace an
        // existing record.
        if (r != null) {
            throw new DatabaseException ("insert error: record already exists" +
                                             ", primary key= " + record.getPrimaryKey ());
        }

        // insert the record in the database
        r = record.dup ();
        // The copy's own key is used. Storing the copy means later changes to the caller's object
        // do not reach the table.
        m_records.put (r.getPrimaryKey (), r);
    }

    public synchronized void update (RecordInterface record)
        throws DatabaseException
    {
        // check that the record exists
        RecordInterface r = (RecordInterface) m_records.get (record.getPrimaryKey ());

        if (r == null) {
            throw new DatabaseException ("update error: record does not exist" +
                                             ", primary key= " + record.getPrimaryKey ());
        }

        // update the record
        r = record.dup ();
        // The whole stored record is replaced by a copy of the argument; nothing is merged.
        m_records.put (r.getPrimaryKey (), r);
    }

    public synchronized void delete (String primaryKey)
        throws DatabaseException
    {
        RecordInterface r = (RecordInterface) m_records.remove (primaryKey);

        if (r == null) {
            throw new DatabaseException ("delete error: record does not exist" +
                                             ", primary key= " + primaryKey);
        }
    }

    /**
     * Order follows Hashtable enumeration, not insertion order, and an empty table gives an empty
     * Vector.
     */
    public synchronized Vector selectAllPrimaryKeys ()
    {
        Vector v = new Vector ();

        Enumeration e = m_records.elements ();
        for ( ; e.hasMoreElements () ; ) {
            RecordInterface record = (RecordInterface) e.nextElement ();

            v.addElement (record.getPrimaryKey ());
        }

        return v;
    }

    public synchronized Vector selectAllRecords ()
    {
        Vector v = new Vector ();

        Enumeration e = m_records.elements ();
        for ( ; e.hasMoreElements () ; ) {
            RecordInterface record = (RecordInterface) e.nextElement ();

            v.addElement (record.dup ());
        }

        return v;
    }

    public synchronized boolean isValid (String primaryKey)
    {
        RecordInterface record = (RecordInterface) m_records.get (primaryKey);

        // validate key
        if (record == null) {
            return false;
        }

        return true;
    }

    public synchronized int size ()
    {
        return m_records.size ();
    }

    public synchronized Database dup ()
    {
        Database newDb = new Database ();

        Enumeration e = m_records.elements ();
        for ( ; e.hasMoreElements () ; ) {
            RecordInterface record = (RecordInterface) e.nextElement ();

            try {
                // Each record is copied before insertion; if an insert fails on a duplicate key,
                // that record is skipped and the rest are still copied.
                newDb.insert (record.dup ());
            }
            catch (DatabaseException de) {
                // ignore exception
            }
        }

        return newDb;
    }

    public String toString ()
    {
        StringBuffer buff = new StringBuffer ();

        Enumeration e = m_records.elements ();
        for ( ; e.hasMoreElements () ; ) {
            RecordInterface record = (RecordInterface) e.nextElement ();

            buff.append (record.toString ());
            buff.append ("\n");
        }

        return buff.toString ();
    }

    public synchronized void load (String databaseName)
        throws Exception
    {
        File dbFile = new File (databaseName);

        // check for empty file
        if (dbFile.exists ()) {
            // An existing but empty file leaves the current table as it is. A missing file makes
            // FileInputStream throw FileNotFoundException.
            if (dbFile.length () == 0) {
                return;
            }
        }

        // create input stream
        FileInputStream fis = new FileInputStream (databaseName);
        BufferedInputStream bis = new BufferedInputStream (fis);

        // load database
        ObjectInputStream ois = new ObjectInputStream (bis);
        // The loaded Hashtable replaces the current table outright; a file holding some other
        // object type fails this cast with ClassCastException.
        m_records = (Hashtable) ois.readObject ();

        fis.close ();
    }

    public synchronized void save (String databaseName)
        throws Exception
    {
        // create temporary file
        FileOutputStream fos_temp = new FileOutputStream (databaseName + "#");
        BufferedOutputStream bos_temp = new BufferedOutputStream (fos_temp);
        ObjectOutputStream oos_temp = new ObjectOutputStream (bos_temp);

        // save database
        oos_temp.writeObject (m_records);
        // Closing fos_temp closes only the file stream, so the buffered bytes must be flushed
        // through first or the file would be cut short.
        oos_temp.flush ();

        fos_temp.close ();

        // synchronize files
        File dbFile = new File (databaseName);
        File oldFile = new File (databaseName + ConfigAccess.getBackupExtension ());
        File tempFile = new File (databaseName + "#");

        // Rotation order is: remove the old backup, move the live file to the backup name, then
        // move the temp file to the live name. For acl.db, acl.db# becomes acl.db, and the earlier
        // acl.db is moved to acl.db plus the backup extension.
        if (oldFile.exists ()) {
            if (oldFile.delete () == false) {
                // delete current temporary file
                tempFile.delete ();

                throw new IOException ("Delete operation failed" +
                                           ", file= " + oldFile.getAbsolutePath ());
            }
        }

        if (dbFile.exists ()) {
            // If this rename fails, the previous backup is already gone, but the live file still
            // holds the last saved data.
            if (dbFile.renameTo (oldFile) == false) {
                // delete current temporary file
                tempFile.delete ();

                throw new IOException ("Rename operation failed" +
                                           ", source file= " + dbFile.getAbsolutePath () +
                                           " destination file= " + oldFile.getAbsolutePath ());
            }
        }

        // A failure here leaves the temp file in place and the previous data only under the backup
        // name.
        if (tempFile.renameTo (dbFile) == false) {
            throw new IOException ("Rename operation failed" +
                                       ", source file= " + tempFile.getAbsolutePath () +
                                       " destination file= " + dbFile.getAbsolutePath ());
        }
    }
}
