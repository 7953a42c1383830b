/*
 * Serializes record changes against one shared in-memory RuntimeDatabase that a subclass supplies
 * through getRuntimeDatabase. Reads go straight to that runtime copy. Each insert, update or
 * delete first runs the subclass check, then loads a fresh Database from the runtime copy's file,
 * applies the change to it, saves it back to that file and only then swaps it in with replace.
 * Because the save comes before replace, a failed load, change or save throws and leaves the
 * in-memory data as it was. validateRecord and confirmDelete accept everything here, and
 * subclasses override them to reject input.
 */
package telnovan.es.db;

import java.util.Vector;

// ==============================================================================
public class InternalDatabase
{
	// --------------------------------------------------------------------------
	public synchronized RecordInterface select(String primaryKey)
	throws DatabaseException, InternalDatabaseException
	{
		// Reads never touch the file; they see whatever the runtime copy currently holds.
		return getRuntimeDatabase().select(primaryKey);
	}

	// --------------------------------------------------------------------------
	public synchronized void insert(RecordInterface newRecord)
	throws DatabaseException, InternalDatabaseException
	{
		// validate record
		validateRecord(newRecord);

		// load newest data
		Database tmp = new Database();
		// The change goes into a copy freshly loaded from the file, not into the runtime copy, so
		// a failure in tmp.insert or in saving leaves memory untouched.
		beginTransaction(tmp);

		// do balance of transaction
		tmp.insert(newRecord);

		// end transaction
		endTransaction(tmp);

		// make the change valid
		getRuntimeDatabase().replace(tmp);
	}

	// --------------------------------------------------------------------------
	public synchronized void update(RecordInterface changedRecord)
	throws DatabaseException, InternalDatabaseException
	{
		// validate record
		validateRecord(changedRecord);

		// load newest data
		Database tmp = new Database();
		beginTransaction(tmp);

		// do balance of transaction
		tmp.update(changedRecord);

		// end transaction
		endTransaction(tmp);

		// make the change valid
		getRuntimeDatabase().replace(tmp);
	}

	// --------------------------------------------------------------------------
	public synchronized void delete(String primaryKey)
	throws DatabaseException, InternalDatabaseException
	{
		// confirm the delete
		confirmDelete(primaryKey);

		// load newest data
		Database tmp = new Database();
		// confirmDelete runs before any file access, so a refused delete never loads or writes the
		// file.
		beginTransaction(tmp);

		// do balance of transaction
		tmp.delete(primaryKey);

		// end transaction
		endTransaction(tmp);

		// make the change valid
		getRuntimeDatabase().replace(tmp);
	}

	// --------------------------------------------------------------------------
	public synchronized Vector selectAllPrimaryKeys()
	throws InternalDatabaseException
	{
		return getRuntimeDatabase().selectAllPrimaryKeys();
	}

	// --------------------------------------------------------------------------
	public synchronized Vector selectAllRecords()
	throws InternalDatabaseException
	{
		return getRuntimeDatabase().selectAllRecords();
	}

	// --------------------------------------------------------------------------
	public synchronized boolean isValid(String primaryKey)
	throws InternalDatabaseException
	{
		return getRuntimeDatabase().isValid(primaryKey);
	}

	// --------------------------------------------------------------------------
	protected void validateRecord(RecordInterface record)
	throws InternalDatabaseException
	{
		// subclass responsibility
	}

	// --------------------------------------------------------------------------
	protected void confirmDelete(String primaryKey)
	throws InternalDatabaseException
	{
		// subclass responsibility
	}

	// --------------------------------------------------------------------------
	protected RuntimeDatabase getRuntimeDatabase()
	{
		// subclass responsibility
		return null;
	}

	// --------------------------------------------------------------------------
	protected void beginTransaction(Database workingDatabase)
	throws InternalDatabaseException
	{
		// The file name always comes from the runtime database, so the working copy and the
		// runtime copy share one file.
		String databaseFileName = getRuntimeDatabase().getFile();

		try
		{
			workingDatabase.load(databaseFileName);
		}

		catch (Exception e)
		{
			e.printStackTrace();
			// Any load failure, checked or unchecked, is printed and rethrown as an
			// InternalDatabaseException naming the file; the original exception is not attached as
			// its cause.
			throw new InternalDatabaseException("database load error: " +
				"database= " + databaseFileName);
		}
	}

	// --------------------------------------------------------------------------
	protected void endTransaction(Database workingDatabase)
	throws InternalDatabaseException
	{
		String databaseFileName = getRuntimeDatabase().getFile();

		try
		{
			// The callers run this before replace, so when the save throws, the runtime copy keeps
			// its old contents.
			workingDatabase.save(databaseFileName);
		}

		catch (Exception e)
		{
			e.printStackTrace();
			throw new InternalDatabaseException("database save error: " +
				"database= " + databaseFileName);
		}
	}

} // InternalDatabase
