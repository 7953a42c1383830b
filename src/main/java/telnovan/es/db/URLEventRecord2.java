/*
 * Holds the same scheduled-event data as URLEventRecord, keyed by URL, plus an inline-attachment
 * flag, and can be built from an existing URLEventRecord. The constructors form a chain that
 * always ends in the seven-argument one. It copies the scalar fields, and the recipient-taking
 * constructors then replace the empty recipient sets with duplicates of the caller's. Any
 * constructor that is not given the inline flag sets it to false. dup and toString include the
 * extra flag, and dup tolerates it being null.
 */
package telnovan.es.db;

import java.io.Serializable;

public class URLEventRecord2 implements RecordInterface, Serializable
{

// constants

	static final long serialVersionUID = 20L;

// variables

	private String url = null;
	public String m_owner = null;
	public String m_subject = null;
	public String m_message = null;
	public Boolean m_renderImage = null;
	public Boolean m_authorized = null;
	/**
	 * The initializer runs on normal construction but not when an object is read back by Java
	 * deserialization. If the stream lacks this field, it stays null, which dup reads as false.
	 */
	public Boolean m_inlineAttachment = new Boolean(false);

	public Database m_recipientUsers = new Database();
	public Database m_recipientGroups = new Database();
	public Database m_miscRecipients = new Database();

	public transient static final int UNUSED = -99;

// constructors

   /**
	* Constructor.
	*/

	public URLEventRecord2(String url, String owner, String subject, String message, boolean renderImage, boolean authorized)
	{
		// Delegates with the inline flag false.
		this(url, owner, subject, message, renderImage, authorized, false);
	}
   /**
	* Constructor.
	*/

	public URLEventRecord2(String url, String owner, String subject, String message, boolean renderImage, boolean authorized, boolean inlineAttachment)
	{
		// Every string is copied with new String, so a null url, owner, subject or message throws
		// NullPointerException. The inline flag given here replaces the field initializer's value.
		this.url = new String(url);
		this.m_owner = new String(owner);
		this.m_subject = new String(subject);
		this.m_message = new String(message);
		this.m_renderImage = new Boolean(renderImage);
		this.m_authorized = new Boolean(authorized);
		this.m_inlineAttachment = new Boolean(inlineAttachment);
	}

   /**
	* Constructor.
	*/

	public URLEventRecord2(String url, String owner, String subject, String message, boolean renderImage, boolean authorized, Database recipientUsers, Database recipientGroups, Database miscRecipients)
	{
		this(url, owner, subject, message, renderImage, authorized, recipientUsers, recipientGroups, miscRecipients, false);
	}

   /**
	* Constructor.
	*/

	public URLEventRecord2(String url, String owner, String subject, String message, boolean renderImage, boolean authorized, Database recipientUsers, Database recipientGroups, Database miscRecipients, boolean inlineAttachment)
	{
		// The field initializers have already filled the recipient fields with empty databases;
		// here they are overwritten by duplicates of the caller's sets.
		this(url, owner, subject, message, renderImage, authorized, inlineAttachment);

		m_recipientUsers = recipientUsers.dup();
		m_recipientGroups = recipientGroups.dup();
		m_miscRecipients = miscRecipients.dup();
	}

   /**
	* Constructor.
	*/

	public URLEventRecord2(URLEventRecord oldEventRecord)
	{
		// Copies every field of the old record, reading its recipient sets directly from its
		// public fields, and sets the inline flag to false because the old type has none. The
		// ten-argument path duplicates the sets, so the new record does not hold the old record's
		// instances.
		this(oldEventRecord.getUrl(), oldEventRecord.getOwner(), oldEventRecord.getSubject(), oldEventRecord.getMessage(), oldEventRecord.getRenderImage().booleanValue(), oldEventRecord.getAuthorized().booleanValue(), oldEventRecord.m_recipientUsers, oldEventRecord.m_recipientGroups, oldEventRecord.m_miscRecipients, false);
	}

// overridden methods

   /**
	*	Get the primary key for this URL event.
	*	
	* @return The primary key of this URL event
	*/

	@Override
	public String getPrimaryKey()
	{
		return new String(url);
	}

   /**
	*	Get a duplicate of this URL event.
	*	
	* @return A duplicate of this URL event
	*/

	@Override
	public RecordInterface dup()
	{
		// A null inline flag is read as false, while null render or authorized flags still throw
		// NullPointerException on unboxing.
		return new URLEventRecord2(url, m_owner, m_subject, m_message, m_renderImage.booleanValue(), m_authorized.booleanValue(), m_recipientUsers, m_recipientGroups, m_miscRecipients, m_inlineAttachment != null ? m_inlineAttachment.booleanValue() : false);
	}

   /**
	*	Get a string representation of this URL event.
	*	
	* @return A string representation of this URL event
	*/

	@Override
	public String toString()
	{
		// Each field is written as a bracketed label line followed by its value, with a newline
		// after each recipient section. The inline flag comes last, with no trailing newline.
		StringBuffer buffer = new StringBuffer();
		buffer.append("[URL]");
		buffer.append("\n");
		buffer.append(url);
		buffer.append("\n");
		buffer.append("[Owner]");
		buffer.append("\n");
		buffer.append(m_owner);
		buffer.append("\n");
		buffer.append("[Subject]");
		buffer.append("\n");
		buffer.append(m_subject);
		buffer.append("\n");
		buffer.append("[Message]");
		buffer.append("\n");
		buffer.append(m_message);
		buffer.append("\n");
		buffer.append("[RenderImage]");
		buffer.append("\n");
		buffer.append(m_renderImage.toString());
		buffer.append("\n");
		buffer.append("[Authorized]");
		buffer.append("\n");
		buffer.append(m_authorized.toString());
		buffer.append("\n");
		buffer.append("[RecipientUsers]");
		buffer.append("\n");
		buffer.append(m_recipientUsers.toString());
		buffer.append("\n");
		buffer.append("[RecipientGroups]");
		buffer.append("\n");
		buffer.append(m_recipientGroups.toString());
		buffer.append("\n");
		buffer.append("[MiscRecipients]");
		buffer.append("\n");
		buffer.append(m_miscRecipients.toString());
		buffer.append("\n");
		buffer.append("[InlineAttachment]");
		buffer.append("\n");
		buffer.append(m_inlineAttachment.toString());
		return(buffer.toString());
	}

// public methods

   /**
	*	Get the URL of this URL event.
	*	
	* @return The URL of this URL event
	*/

	public String getUrl()
	{
		return url;
	}

   /**
	*	Get the owner of this URL event.
	*	
	* @return The owner of this URL event
	*/

	public String getOwner()
	{
		return m_owner;
	}

   /**
	*	Get the subject line of scheduled emails for this URL
	*	event.
	*	
	* @return The subject line of scheduled emails.
	*/

	public String getSubject()
	{
		return m_subject;
	}

   /**
	*	Get the message line of scheduled emails for this URL
	*	event.
	*	
	* @return The message line of scheduled emails.
	*/

	public String getMessage()
	{
		return m_message;
	}

   /**
	*	Get whether to render an image for this URL event.
	*	
	* @return Whether to render an image for this URL event.
	*/

	public Boolean getRenderImage()
	{
		return m_renderImage;
	}

   /**
	*	Get whether to authorize this URL event.
	*	
	* @return Whether to authorize this URL event.
	*/

	public Boolean getAuthorized()
	{
		return m_authorized;
	}

   /**
	*	Get whether to inline attachment of this URL event.
	*	
	* @return Whether to inline attachment of this URL event.
	*/

	public Boolean getInlineAttachment()
	{
		// May return null for an instance deserialized without this field; dup is the only method
		// here that checks for that.
		return m_inlineAttachment;
	}

   /**
	*	Get the recipient groups for this URL event.
	*	
	* @return The recipient groups for this URL event.
	*/

	public String[] getRecipientGroups()
	{
		// Returns the primary keys of the recipient-group database as a String array, via
		// RecordUtil.
		return(RecordUtil.vectorToStringArray(m_recipientGroups.selectAllPrimaryKeys()));
	}

   /**
	*	Get the recipient users for this URL event.
	*	
	* @return The recipient users for this URL event.
	*/

	public String[] getRecipientUsers()
	{
		return(RecordUtil.vectorToStringArray(m_recipientUsers.selectAllPrimaryKeys()));
	}

   /**
	*	Get the miscellaneous recipients for this URL event.
	*	
	* @return The miscellaneous recipients for this URL event.
	*/

	public String[] getMiscRecipients()
	{
		return(RecordUtil.vectorToStringArray(m_miscRecipients.selectAllPrimaryKeys()));
	}
}
