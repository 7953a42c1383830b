/*
 * Manages user records on top of the inherited write path and adds password changes and a sync of
 * full names from the native user listing. Both extra methods follow the same load, change, save
 * and replace order as the inherited writes. Deleting the admin or scheduler user is refused, and
 * user records must have every field set.
 */
package telnovan.es.db;

import java.util.StringTokenizer;
import java.util.Vector;

import branorel.util.NFDebug;

// ==============================================================================
public class InternalUserDatabase
extends InternalDatabase
{
	// --------------------------------------------------------------------------
	public synchronized void changePassword(
		String userName, String oldPassword, String newPassword)
		throws DatabaseException, InternalDatabaseException
	{
		// get old record
		UserRecord oldRecord = null;

		try
		{
			// Any DatabaseException from select, for example for an unknown name, is reported as
			// an invalid user. The cast assumes the user database holds only UserRecords.
			oldRecord = (UserRecord)(getRuntimeDatabase().select(userName));
		}

		catch (DatabaseException e)
		{
			throw new InternalDatabaseException(
				"password change error: invalid user");
		}

		// doublecheck a few things
		if (oldRecord.m_isNative == true)
			throw new InternalDatabaseException(
				"password change error: can not change password for native user");

		// The old password is compared against the in-memory record, not against the copy loaded
		// from the file.
		if (!oldRecord.m_password.equals(oldPassword))
			throw new InternalDatabaseException(
				"password change error: invalid old password");

		// create new record with old attributes
		UserRecord newRecord = oldRecord;

		// newRecord is the object returned by select, not a copy made here. It is written by key
		// into the working copy loaded from the file.
		newRecord.m_password = newPassword;

		// load newest data
		Database tmp = new Database();
		beginTransaction(tmp);

		// do transaction
		tmp.update(newRecord);

		// end transaction
		endTransaction(tmp);

		// make change valid
		getRuntimeDatabase().replace(tmp);
	}

	// --------------------------------------------------------------------------
	public synchronized void refreshNativeUserListing()
	{
		// Entries are read as "name|full name". A null listing is logged and leaves the database
		// unchanged.
		Vector v = ServerDatabase.getNativeUserListing();

		if (v == null)
		{
			NFDebug.print(4L, "native user listing is null");
			return;
		}

		// inSync stays true unless a full name changes, so an unchanged listing causes no file
		// write.
		boolean inSync = true;
		Database tmp = new Database();
		UserRecord userRecord = null;
		StringTokenizer tokenizer = null;
		String nativeLongUserName = null;
		String nativeUserName = null;

		try
		{
			beginTransaction(tmp);
		}

		catch (InternalDatabaseException e)
		{
			NFDebug.print(4L, e.getMessage());
			return;
		}

		for (int i = 0; i < v.size(); i++)
		{
			tokenizer = new StringTokenizer((String)(v.elementAt(i)), "|");

			// Entries without exactly two tokens are skipped. For example, " jdoe | John Doe "
			// gives "jdoe" and "John Doe" after trim, while "jdoe" alone is ignored.
			if (tokenizer.countTokens() != 2)
				continue;

			nativeUserName = tokenizer.nextToken().trim();

			nativeLongUserName = tokenizer.nextToken().trim();

			try
			{
				// A DatabaseException from select or update is swallowed, so that entry is skipped
				// and the loop goes on.
				userRecord = (UserRecord)(tmp.select(nativeUserName));

				// Only users flagged native are updated, so a non-native user with the same name
				// keeps its full name.
				if (!userRecord.m_isNative)
					continue;

				if (!userRecord.m_fullName.equals(nativeLongUserName))
				{
					inSync = false;
					userRecord.m_fullName = nativeLongUserName;
					tmp.update(userRecord);
				}
			}

			catch (DatabaseException e)
			{
			}
		}

		// if database refresh required, then save it
		if (!inSync)
		{
			try
			{
				endTransaction(tmp);
				getRuntimeDatabase().replace(tmp);
			}

			catch (InternalDatabaseException e)
			{
				NFDebug.print(4L, e.getMessage());
				return;
			}
		}
	}

	// --------------------------------------------------------------------------
	protected void validateRecord(RecordInterface record)
	throws InternalDatabaseException
	{
		if (!(record instanceof UserRecord))
			throw new InternalDatabaseException("validate error: " +
				"unexpected record type, expecting UserRecord");

		UserRecord r = (UserRecord)record;

		if (r.getPrimaryKey() == null ||
			r.m_fullName == null || r.m_eMailAddress == null ||
			r.m_isNative == null || r.m_password == null)
				throw new InternalDatabaseException("validate error: " +
				"all UserRecord fields must contain values");
	}

	// --------------------------------------------------------------------------
	protected void confirmDelete(String primaryKey)
	throws InternalDatabaseException
	{
		// The admin and scheduler accounts can never be deleted; their names are read from
		// ServerDatabase at call time.
		if (primaryKey.equals(ServerDatabase.getAdminUserName()))
			throw new InternalDatabaseException("delete error: " +
				ServerDatabase.getAdminUserName() + " user can not be deleted");

		if (primaryKey.equals(ServerDatabase.getSchedulerUserName()))
			throw new InternalDatabaseException("delete error: " +
				ServerDatabase.getSchedulerUserName() +
				" user can not be deleted");
	}

	// --------------------------------------------------------------------------
	protected RuntimeDatabase getRuntimeDatabase()
	{
		return ServerDatabase.getUserDatabase();
	}

} // InternalUserDatabase
