/*
 * Holds the settings of one email event: the URL that is its primary key, owner, subject and
 * message text, image options (render flag, width, height, redraw), an authorized flag, and two
 * nested Database lists of recipient users and groups. Two factories fix the image options for
 * URL-only and image events. dup() rebuilds the record through the full constructor, so the
 * recipient databases are passed through dup() rather than shared by reference. The recipient
 * getters flatten those databases into arrays of their primary keys through RecordUtil.
 */
package telnovan.es.db;

import java.io.Serializable;

public class EMailEventRecord implements RecordInterface, Serializable {
//
//  STATIC
//

  static final long serialVersionUID=20L;

//
//  ATTRIBUTES
//
 
  private String m_url = null;
  /**
   * These fields are public and can be reassigned after construction; the getters and toString
   * read them directly.
   */
  public String m_owner = null;
  public String m_subject = null;
  public String m_message = null;
  public Boolean m_renderImage = null;
  public Integer m_width = null;
  public Integer m_height = null;
  public Boolean m_redraw = null;
  public Boolean m_authorized = null;
  /**
   * Both lists start empty from these initializers, and only the 11-argument constructor replaces
   * them, with dup() copies of the caller's databases. EventDatabase fills the user list with
   * EMailRecipientRecord entries.
   */
  public Database m_recipientUsers = new Database();
  public Database m_recipientGroups = new Database();

//
//  STATIC ATTRIBUTES
//

  // DEFAULT VALUE: m_width & m_height are set to -99 when they are not used, as in
  //   url email events (see createUrlEMailEventRecord()).

  public final static transient int UNUSED = -99;

//
//  CONSTRUCTORS
//

  public EMailEventRecord(String url,  String owner, String subject,   String message,
                          boolean renderImage, int width, int height, boolean redraw,
                          boolean authorized)
  {
    // Every string argument must be non-null, because new String(null) throws
    // NullPointerException. The boolean and int arguments are boxed into new wrapper objects.
    m_url = new String(url);
    m_owner = new String(owner);
    m_subject = new String(subject);
    m_message = new String(message);
    m_renderImage = new Boolean(renderImage);
    m_width = new Integer(width);
    m_height = new Integer(height);
    m_redraw = new Boolean(redraw);
    m_authorized = new Boolean(authorized);
  }

  /**
   * recipientUsers and recipientGroups must be non-null, since dup() is called on each.
   */
  public EMailEventRecord(String url,  String owner,    String subject,   String message,
                          boolean renderImage, int width, int height, boolean redraw,
                          boolean authorized, Database recipientUsers, Database recipientGroups)
  {
    // construct basic record.
    this(url, owner, subject, message, renderImage, width, height, redraw,
         authorized);

    // make recipient list copies (to prevent external modification).
    m_recipientUsers = recipientUsers.dup();
    m_recipientGroups = recipientGroups.dup();
  }

  public static EMailEventRecord createUrlEMailEventRecord(String url, String owner,
    String subject,   String message)
  {
    // renderImage, redraw and authorized are all false, and width and height are UNUSED. For
    // example, createUrlEMailEventRecord("/a.cdl", o, s, m) gives getWidth() of -99.
    return new EMailEventRecord( url,  owner,  subject,   message, false, UNUSED,
                                 UNUSED, false, false);
  }

  public static EMailEventRecord createImageEMailEventRecord(String url, String owner,
    String subject, String message, int width, int height, boolean redraw)
  {
    // renderImage is forced to true and authorized to false; width, height and redraw come from
    // the caller.
    return new EMailEventRecord( url, owner, subject, message,  true, width, height, redraw,
                                 false);
  }

//
//  RECORD INTERFACE
//

  public String getPrimaryKey() {
    return new String(m_url);
  }

  public RecordInterface dup() {
    // The wrapper fields are unboxed back to primitives, so this throws NullPointerException if
    // any of them was set to null through the public fields. The recipient databases are
    // duplicated by the 11-argument constructor.
    return new EMailEventRecord( m_url,        m_owner,
                                 m_subject,    m_message,
                                 this.m_renderImage.booleanValue(),
                                 this.m_width.intValue(), this.m_height.intValue(),
                                 this.m_redraw.booleanValue(),
                                 this.m_authorized.booleanValue(),
                                 this.m_recipientUsers,
                                 this.m_recipientGroups
                               );
  }

//
//  METHODS
//

  public String toString() {
    // create string buffer.
    StringBuffer sb = new StringBuffer();

    // encode record.
    sb.append("[URL]"); sb.append("\n");
    sb.append(m_url); sb.append("\n");
    sb.append("[Owner]"); sb.append("\n");
    sb.append(m_owner); sb.append("\n");
    sb.append("[Subject]"); sb.append("\n");
    sb.append(m_subject); sb.append("\n");
    sb.append("[Message]"); sb.append("\n");
    sb.append(m_message); sb.append("\n");
    sb.append("[RenderImage]"); sb.append("\n");
    sb.append(m_renderImage.toString()); sb.append("\n");
    sb.append("[Width]"); sb.append("\n");
    sb.append(m_width.toString()); sb.append("\n");
    sb.append("[Height]"); sb.append("\n");
    sb.append(m_height.toString()); sb.append("\n");
    sb.append("[Redraw]"); sb.append("\n");
    sb.append(m_redraw.toString()); sb.append("\n");
    sb.append("[Authorized]"); sb.append("\n");
    sb.append(m_authorized.toString()); sb.append("\n");
    sb.append("[RecipientUsers]"); sb.append("\n");
    // No newline is appended after the recipient sections; their layout comes from
    // Database.toString().
    sb.append(m_recipientUsers.toString());
    sb.append("[RecipientGroups]"); sb.append("\n");
    sb.append(m_recipientGroups.toString());
 
    // return string representation.
    return sb.toString();
  }

//
//  GETTERS
//

  public String getUrl() {
    return m_url;
  }

  public String getOwner() {
    return m_owner;
  }

  public String getSubject() {
    return m_subject;
  }

  public String getMessage() {
    return m_message;
  }

  public Boolean getRenderImage() {
    return m_renderImage;
  }

  public Integer getWidth() {
    return m_width;
  }

  public Integer getHeight() {
    return m_height;
  }

  public Boolean getRedraw() {
    return m_redraw;
  }

  public Boolean getAuthorized() {
    return m_authorized;
  }

  /**
   * Returns the group list's primary keys as a String array, in the order that
   * selectAllPrimaryKeys() yields them.
   */
  public String[] getRecipientGroups() {
    return RecordUtil.vectorToStringArray(m_recipientGroups.selectAllPrimaryKeys());
  }

  public String[] getRecipientUsers() {
    return RecordUtil.vectorToStringArray(m_recipientUsers.selectAllPrimaryKeys());
  }

}
