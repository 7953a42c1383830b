/*
 * Validates group records for the inherited write path and binds this class to the group runtime
 * database. A group must be a GroupRecord with a key and a member database, and every member must
 * be a GroupMemberRecord whose key passes ServerDatabase.isValidUserName.
 */
package telnovan.es.db;

import java.util.Vector;

// ==============================================================================
public class InternalGroupDatabase
extends InternalDatabase
{
	// --------------------------------------------------------------------------
	protected void validateRecord(RecordInterface record)
	throws InternalDatabaseException
	{
		if (!(record instanceof GroupRecord))
			throw new InternalDatabaseException("validate error: " +
				"unexpected record type, expecting GroupRecord");

		GroupRecord r = (GroupRecord)record;

		if (r.getPrimaryKey() == null ||
			r.m_userMembers == null)
				throw new InternalDatabaseException("validate error: " +
				"all GroupRecord fields must contain values");

		// A group with no members passes; the loop stops at the first member that fails a check.
		Vector v = r.m_userMembers.selectAllRecords();

		for (int i = 0; i < v.size(); i++)
		{
			if (!(v.elementAt(i) instanceof GroupMemberRecord))
				throw new InternalDatabaseException("validate error: " +
					"unexpected record type, expecting GroupMemberRecord");

			GroupMemberRecord gr = (GroupMemberRecord)(v.elementAt(i));

			if (gr.getPrimaryKey() == null)
				throw new InternalDatabaseException("validate error: " +
					"all GroupMemberRecord fields must contain values");

			if (!ServerDatabase.isValidUserName(gr.getPrimaryKey()))
				throw new InternalDatabaseException("validate error: " +
					"invalid user name, name= " + gr.getPrimaryKey());
		}
	}

	// --------------------------------------------------------------------------
	protected RuntimeDatabase getRuntimeDatabase()
	{
		// Inherited selects and writes all use the group database and its file.
		return ServerDatabase.getGroupDatabase();
	}

} // InternalGroupDatabase
