/*
 * A serializable record keyed by a URL string that owns a nested Database of recipient records.
 * dup rebuilds the record through the two-argument constructor, which stores recipients.dup()
 * rather than the given Database object.
 */
package telnovan.es.db;

import java.io.Serializable;

// ==============================================================================
public class NotificationRecord
implements RecordInterface, Serializable
{
	// --------------------------------------------------------------------------
	// Serializable version identifier
	static final long serialVersionUID = 10L;

	// --------------------------------------------------------------------------
	public NotificationRecord(String url)
	{
		m_url = new String(url);
	}

	// --------------------------------------------------------------------------
	public NotificationRecord(String url, Database recipients)
	{
		this(url);
		// A null recipients Database throws NullPointerException here.
		m_recipients = recipients.dup();
	}

	// --------------------------------------------------------------------------
	public String getPrimaryKey()
	{
		return new String(m_url);
	}

	// --------------------------------------------------------------------------
	public RecordInterface dup()
	{
		return new NotificationRecord(m_url, m_recipients);
	}

	// --------------------------------------------------------------------------
	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("[URL]");
		sb.append("\n");
		sb.append(m_url);
		sb.append("\n");
		sb.append("[Recipients]");
		sb.append("\n");
		// The output is the URL and then the recipients' toString, under [URL] and [Recipients]
		// headers on separate lines.
		sb.append(m_recipients.toString());

		return sb.toString();
	}

	// ==========================================================================
	private String m_url = null;
	/**
	 * Public and mutable, so callers add recipients directly, as NotificationDatabase does.
	 */
	public Database m_recipients = new Database();

} // NotificationRecord
