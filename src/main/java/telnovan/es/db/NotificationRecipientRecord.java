/*
 * A serializable record that identifies one notification recipient by a single "address:port"
 * string. That string is also its primary key.
 */
package telnovan.es.db;

import java.io.Serializable;

// ==============================================================================
public class NotificationRecipientRecord
implements RecordInterface, Serializable
{
	// --------------------------------------------------------------------------
	// Serializable version identifier
	static final long serialVersionUID = 10L;

	// --------------------------------------------------------------------------
	public NotificationRecipientRecord(String ipAddress, int portNumber)
	{
		m_IPAddressAndPortNumber =
			new String(ipAddress + ":" + String.valueOf(portNumber));
	}

	// --------------------------------------------------------------------------
	public NotificationRecipientRecord(String ipAddressAndPortNumber)
	{
		// Takes the combined form as it is, with no parsing or checks; dup relies on this
		// constructor to copy the key.
		m_IPAddressAndPortNumber = new String(ipAddressAndPortNumber);
	}

	// --------------------------------------------------------------------------
	public String getPrimaryKey()
	{
		// Returns a new String, so callers never hold the stored field object itself.
		return new String(m_IPAddressAndPortNumber);
	}

	// --------------------------------------------------------------------------
	public RecordInterface dup()
	{
		return new NotificationRecipientRecord(m_IPAddressAndPortNumber);
	}

	// --------------------------------------------------------------------------
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(m_IPAddressAndPortNumber);
		return sb.toString();
	}

	// ==========================================================================
	private String m_IPAddressAndPortNumber = null;

} // NotificationRecipientRecord
