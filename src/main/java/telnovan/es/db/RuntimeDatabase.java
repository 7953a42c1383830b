/*
 * Holds the live in-memory Database for one data file and wraps each access in a synchronized
 * method, so calls on one instance never overlap. The file name is fixed at construction. load
 * fills the held database from that file, and replace swaps in a new database after
 * InternalDatabase has saved its working copy to the same file.
 */
package telnovan.es.db;

import java.util.Vector;

// ==============================================================================
public class RuntimeDatabase
{
	// --------------------------------------------------------------------------
	public RuntimeDatabase(String fileName)
	{
		// A null fileName throws NullPointerException here.
		this.fileName = new String(fileName);
	}

	// --------------------------------------------------------------------------
	public String getFile()
	{
		return new String(fileName);
	}

	// --------------------------------------------------------------------------
	public synchronized RecordInterface select(String primaryKey)
	throws DatabaseException
	{
		return database.select(primaryKey);
	}

	// --------------------------------------------------------------------------
	public synchronized void insert(RecordInterface newRecord)
	throws DatabaseException
	{
		database.insert(newRecord);
	}

	// --------------------------------------------------------------------------
	public synchronized void update(RecordInterface changedRecord)
	throws DatabaseException
	{
		database.update(changedRecord);
	}

	// --------------------------------------------------------------------------
	public synchronized void delete(String primaryKey)
	throws DatabaseException
	{
		database.delete(primaryKey);
	}

	// --------------------------------------------------------------------------
	public synchronized Vector selectAllPrimaryKeys()
	{
		return database.selectAllPrimaryKeys();
	}

	// --------------------------------------------------------------------------
	public synchronized Vector selectAllRecords()
	{
		return database.selectAllRecords();
	}

	// --------------------------------------------------------------------------
	public synchronized boolean isValid(String primaryKey)
	{
		return database.isValid(primaryKey);
	}

	// --------------------------------------------------------------------------
	public synchronized void load()
	throws Exception
	{
		// Loads into the existing Database object, always from the file name given at
		// construction.
		database.load(fileName);
	}

	// --------------------------------------------------------------------------
	public synchronized void replace(Database newDatabase)
	{
		// Stores the object returned by newDatabase.dup() rather than newDatabase itself.
		this.database = newDatabase.dup();
	}

	// ==========================================================================
	private String fileName = null;
	/**
	 * Starts as an empty Database until load or replace fills it.
	 */
	private Database database = new Database();

} // RuntimeDatabase
