/*
 * Checks event records before the inherited load, change, save and replace path writes them to the
 * event database file. A record must be an EventRecord with every top-level field set, and its
 * m_action decides what m_data must be: an EMailEventRecord for EMAIL, a URLEventRecord for URL,
 * or a URLEventRecord2 for URL2. For these three actions the nested record's fields must be set,
 * and every recipient user and group entry must be an EMailRecipientRecord whose key passes the
 * matching ServerDatabase name check. For any other action, m_data is only checked for being
 * non-null. The first failed check throws and names what went wrong.
 */
package telnovan.es.db;

import java.util.Vector;

// ==============================================================================
public class InternalEventDatabase
extends InternalDatabase
{
	// --------------------------------------------------------------------------
	protected void validateRecord(RecordInterface record)
	throws InternalDatabaseException
	{
		// A null record also fails here, because instanceof is false for null; this happens before
		// any field is read.
		if (!(record instanceof EventRecord))
			throw new InternalDatabaseException("validate error: " +
				"unexpected record type, expecting EventRecord");

		EventRecord r = (EventRecord)record;

		// Checking m_action and m_data for null here is what lets the equals calls and instanceof
		// tests below run without a NullPointerException.
		if (r.getPrimaryKey() == null ||
			r.m_scheme == null || r.m_month == null ||
			r.m_day == null || r.m_weekday == null ||
			r.m_hour == null || r.m_minute == null ||
			r.m_startDate == null || r.m_stopDate == null ||
			r.m_action == null || r.m_data == null)
				throw new InternalDatabaseException("validate error: " +
				"all EventRecord fields must contain values");

		// The action tests are separate ifs and compare case-sensitively. For example, "email"
		// matches none of them and skips all nested checks.
		if (r.m_action.equals("EMAIL"))
		{
			if (!(r.m_data instanceof EMailEventRecord))
				throw new InternalDatabaseException("validate error: " +
					"unexpected record type, expecting EMailEventRecord");

			EMailEventRecord er = (EMailEventRecord)(r.m_data);

			// Only EMAIL also requires width, height and redraw to be set.
			if (er.getPrimaryKey() == null ||
				er.m_owner == null || er.m_subject == null ||
				er.m_message == null || er.m_renderImage == null ||
				er.m_width == null || er.m_height == null ||
				er.m_redraw == null || er.m_authorized == null ||
				er.m_recipientUsers == null ||
				er.m_recipientGroups == null)
					throw new InternalDatabaseException("validate error: " +
					"all EMailEventRecord fields must contain values");

			Vector v;

			// An empty recipient list passes. Entries are checked in order, and the first bad one
			// stops validation.
			v = er.m_recipientUsers.selectAllRecords();

			for (int i = 0; i < v.size(); i++)
			{
				if (!(v.elementAt(i) instanceof EMailRecipientRecord))
					throw new InternalDatabaseException("validate error: " +
						"unexpected record type, expecting EMailRecipientRecord");

				// The cast cannot fail, because the instanceof test above has already thrown for
				// any other type.
				EMailRecipientRecord ur = (EMailRecipientRecord)(v.elementAt(i));

				if (ur.getPrimaryKey() == null)
					throw new InternalDatabaseException("validate error: " +
						"all EMailRecipientRecord fields must contain values");

				// Each user recipient key must pass ServerDatabase.isValidUserName, and group
				// recipients below must pass isValidGroupName. The error message includes the
				// rejected name.
				if (!ServerDatabase.isValidUserName(ur.getPrimaryKey()))
					throw new InternalDatabaseException("validate error: " +
						"invalid user name, name= " + ur.getPrimaryKey());
			}

			v = er.m_recipientGroups.selectAllRecords();

			for (int i = 0; i < v.size(); i++)
			{
				if (!(v.elementAt(i) instanceof EMailRecipientRecord))
					throw new InternalDatabaseException("validate error: " +
						"unexpected record type, expecting EMailRecipientRecord");

				EMailRecipientRecord gr = (EMailRecipientRecord)(v.elementAt(i));

				if (gr.getPrimaryKey() == null)
					throw new InternalDatabaseException("validate error: " +
						"all EMailRecipientRecord fields must contain values");

				if (!ServerDatabase.isValidGroupName(gr.getPrimaryKey()))
					throw new InternalDatabaseException("validate error: " +
						"invalid group name, name= " + gr.getPrimaryKey());
			}
		}

		// URL records skip the EMAIL-only width, height and redraw checks but add a third
		// recipient list, m_miscRecipients.
		if (r.m_action.equals("URL"))
		{
			if (!(r.m_data instanceof URLEventRecord))
				throw new InternalDatabaseException("validate error: " +
					"unexpected record type, expecting URLEventRecord");

			URLEventRecord er = (URLEventRecord)(r.m_data);

			if (er.getPrimaryKey() == null ||
				er.m_owner == null || er.m_subject == null ||
				er.m_message == null || er.m_renderImage == null ||
				er.m_authorized == null || er.m_recipientUsers == null ||
				er.m_recipientGroups == null)
					throw new InternalDatabaseException("validate error: " +
					"all URLEventRecord fields must contain values");

			Vector v;

			v = er.m_recipientUsers.selectAllRecords();

			for (int i = 0; i < v.size(); i++)
			{
				if (!(v.elementAt(i) instanceof EMailRecipientRecord))
					throw new InternalDatabaseException("validate error: " +
						"unexpected record type, expecting EMailRecipientRecord");

				EMailRecipientRecord ur = (EMailRecipientRecord)(v.elementAt(i));

				if (ur.getPrimaryKey() == null)
					throw new InternalDatabaseException("validate error: " +
						"all EMailRecipientRecord fields must contain values");

				if (!ServerDatabase.isValidUserName(ur.getPrimaryKey()))
					throw new InternalDatabaseException("validate error: " +
						"invalid user name, name= " + ur.getPrimaryKey());
			}

			v = er.m_recipientGroups.selectAllRecords();

			for (int i = 0; i < v.size(); i++)
			{
				if (!(v.elementAt(i) instanceof EMailRecipientRecord))
					throw new InternalDatabaseException("validate error: " +
						"unexpected record type, expecting EMailRecipientRecord");

				EMailRecipientRecord gr = (EMailRecipientRecord)(v.elementAt(i));

				if (gr.getPrimaryKey() == null)
					throw new InternalDatabaseException("validate error: " +
						"all EMailRecipientRecord fields must contain values");

				if (!ServerDatabase.isValidGroupName(gr.getPrimaryKey()))
					throw new InternalDatabaseException("validate error: " +
						"invalid group name, name= " + gr.getPrimaryKey());
			}

			// Misc recipients only need a non-null key; their keys are not run through any
			// ServerDatabase name check.
			v = er.m_miscRecipients.selectAllRecords();

			for (int i = 0; i < v.size(); i++)
			{
				if (!(v.elementAt(i) instanceof EMailRecipientRecord))
					throw new InternalDatabaseException("validate error: " +
						"unexpected record type, expecting EMailRecipientRecord");

				EMailRecipientRecord ur = (EMailRecipientRecord)(v.elementAt(i));

				if (ur.getPrimaryKey() == null)
					throw new InternalDatabaseException("validate error: " +
						"all EMailRecipientRecord fields must contain values");
			}
		}

		// URL2 repeats the URL checks and also requires m_inlineAttachment to be set.
		if (r.m_action.equals("URL2"))
		{
			if (!(r.m_data instanceof URLEventRecord2))
				throw new InternalDatabaseException("validate error: " +
					"unexpected record type, expecting URLEventRecord2");

			URLEventRecord2 er = (URLEventRecord2)(r.m_data);

			if (er.getPrimaryKey() == null ||
				er.m_owner == null || er.m_subject == null ||
				er.m_message == null || er.m_renderImage == null ||
				er.m_authorized == null || er.m_recipientUsers == null ||
				er.m_recipientGroups == null || er.m_inlineAttachment == null)
					throw new InternalDatabaseException("validate error: " +
					"all URLEventRecord2 fields must contain values");

			Vector v;

			v = er.m_recipientUsers.selectAllRecords();

			for (int i = 0; i < v.size(); i++)
			{
				if (!(v.elementAt(i) instanceof EMailRecipientRecord))
					throw new InternalDatabaseException("validate error: " +
						"unexpected record type, expecting EMailRecipientRecord");

				EMailRecipientRecord ur = (EMailRecipientRecord)(v.elementAt(i));

				if (ur.getPrimaryKey() == null)
					throw new InternalDatabaseException("validate error: " +
						"all EMailRecipientRecord fields must contain values");

				if (!ServerDatabase.isValidUserName(ur.getPrimaryKey()))
					throw new InternalDatabaseException("validate error: " +
						"invalid user name, name= " + ur.getPrimaryKey());
			}

			v = er.m_recipientGroups.selectAllRecords();

			for (int i = 0; i < v.size(); i++)
			{
				if (!(v.elementAt(i) instanceof EMailRecipientRecord))
					throw new InternalDatabaseException("validate error: " +
						"unexpected record type, expecting EMailRecipientRecord");

				EMailRecipientRecord gr = (EMailRecipientRecord)(v.elementAt(i));

				if (gr.getPrimaryKey() == null)
					throw new InternalDatabaseException("validate error: " +
						"all EMailRecipientRecord fields must contain values");

				if (!ServerDatabase.isValidGroupName(gr.getPrimaryKey()))
					throw new InternalDatabaseException("validate error: " +
						"invalid group name, name= " + gr.getPrimaryKey());
			}

			// As for URL, misc recipient keys only need to be non-null.
			v = er.m_miscRecipients.selectAllRecords();

			for (int i = 0; i < v.size(); i++)
			{
				if (!(v.elementAt(i) instanceof EMailRecipientRecord))
					throw new InternalDatabaseException("validate error: " +
						"unexpected record type, expecting EMailRecipientRecord");

				EMailRecipientRecord ur = (EMailRecipientRecord)(v.elementAt(i));

				if (ur.getPrimaryKey() == null)
					throw new InternalDatabaseException("validate error: " +
						"all EMailRecipientRecord fields must contain values");
			}
		}
	}

	// --------------------------------------------------------------------------
	protected RuntimeDatabase getRuntimeDatabase()
	{
		// Ties every inherited read and write to the event runtime database and, through its
		// getFile, to the event database file.
		return ServerDatabase.getEventDatabase();
	}

} // InternalEventDatabase
