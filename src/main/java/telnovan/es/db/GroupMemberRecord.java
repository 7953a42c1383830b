package telnovan.es.db;

import java.io.Serializable;

/**
 * Member of a group, identified only by the user name it holds.
 */
public class GroupMemberRecord implements RecordInterface, Serializable {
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

  public GroupMemberRecord(String name) {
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
    return new GroupMemberRecord(m_name);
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
