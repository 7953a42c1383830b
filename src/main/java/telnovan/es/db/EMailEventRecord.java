package telnovan.es.db;

import java.io.Serializable;

/**
 * Email event keyed by its URL. The public fields may be reassigned after construction, but
 * toString() and dup() unbox them and then throw if any is null.
 */
public class EMailEventRecord implements RecordInterface, Serializable {
//
//  STATIC
//

  static final long serialVersionUID=20L;

//
//  ATTRIBUTES
//
 
  private String m_url = null;
  public String m_owner = null;
  public String m_subject = null;
  public String m_message = null;
  public Boolean m_renderImage = null;
  public Integer m_width = null;
  public Integer m_height = null;
  public Boolean m_redraw = null;
  public Boolean m_authorized = null;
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

  public EMailEventRecord(String u_rl,  String o_wner, String s_ubject,   String m_essage,
                          boolean r_enderImage, int w_idth, int h_eight, boolean r_edraw,
                          boolean authorized)
  {
    // Each string argument is copied with new String, so a null URL, owner, subject or message
    // throws NullPointerException here.
    m_url = new String(u_rl);
    m_owner = new String(o_wner);
    m_subject = new String(s_ubject);
    m_message = new String(m_essage);
    m_renderImage = new Boolean(r_enderImage);
    m_width = new Integer(w_idth);
    m_height = new Integer(h_eight);
    m_redraw = new Boolean(r_edraw);
    m_authorized = new Boolean(authorized);
  }

  /**
   * Both recipient databases must be non-null because they are dup()ed. The record then keeps its
   * own copies, not the caller's databases.
   */
  public EMailEventRecord(String u_rl,  String o_wner,    String s_ubject,   String m_essage,
                          boolean r_enderImage, int w_idth, int h_eight, boolean r_edraw,
                          boolean authorizedInput, Database r_listUsers, Database r_listGroups)
  {
    // construct basic record.
    this(u_rl, o_wner, s_ubject, m_essage, r_enderImage, w_idth, h_eight, r_edraw,
         authorizedInput);

    // make recipient list copies (to prevent external modification).
    m_recipientUsers = r_listUsers.dup();
    m_recipientGroups = r_listGroups.dup();
  }

  public static EMailEventRecord createUrlEMailEventRecord(String u_rl, String o_wner,
    String s_ubject,   String m_essage)
  {
    // URL events have no image, so width and height are UNUSED (-99), and redraw and authorized
    // are always false.
    return new EMailEventRecord( u_rl,  o_wner,  s_ubject,   m_essage, false, UNUSED,
                                 UNUSED, false, false);
  }

  public static EMailEventRecord createImageEMailEventRecord(String u_rl, String o_wner,
    String s_ubject, String m_essage, int width, int height, boolean redraw)
  {
    // Image events always start with authorized false. Only the full constructors can set it true.
    return new EMailEventRecord( u_rl, o_wner, s_ubject, m_essage,  true, width, height, redraw,
                                 false);
  }

//
//  RECORD INTERFACE
//

  public String getPrimaryKey() {
    // Returns a fresh copy of the URL, so callers cannot reach the stored field through the key.
    return new String(m_url);
  }

  public RecordInterface dup() {
    // The recipient databases go through the list constructor, which dup()s them again, so the
    // copy and the original share no recipient list.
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
    // No newline is added after each recipient list, so the next header starts right after the
    // output of Database.toString().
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

  public String[] getRecipientGroups() {
    // Only the recipient names (primary keys) are returned, not the recipient records.
    return RecordUtil.vectorToStringArray(m_recipientGroups.selectAllPrimaryKeys());
  }

  public String[] getRecipientUsers() {
    return RecordUtil.vectorToStringArray(m_recipientUsers.selectAllPrimaryKeys());
  }

}
