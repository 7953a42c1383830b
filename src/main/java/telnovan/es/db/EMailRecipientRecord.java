package telnovan.es.db;

import java.io.Serializable;

/**
 * Recipient of an email event, identified only by its name.
 */
public class EMailRecipientRecord implements RecordInterface, Serializable {
//
//  STATIC
//

  static final long serialVersionUID=10L;

//
//  ATTRIBUTES
//
 
  private String m_name = null;

//
//  CONSTRUCTORS
//

  public EMailRecipientRecord(String name) {
    // A null name throws here, so every instance has a non-null key.
    m_name = new String(name);
  }

//
//  RECORD INTERFACE
//

  public String getPrimaryKey() {
    return new String(m_name);
  }

  public RecordInterface dup() {
    return new EMailRecipientRecord(m_name);
  }

//
//  METHODS
//
 
  public String toString() {
    // create string buffer.
    StringBuffer sb = new StringBuffer();

    // encode record.
    sb.append(m_name);

    // return string representation.
    return sb.toString();
  }

}
