package telnovan.es.db;

import java.io.Serializable;

/**
 * Group keyed by its name. Its members are a nested Database of records keyed by user name.
 */
public class GroupRecord implements RecordInterface, Serializable {
//
//  STATIC
//

  static final long serialVersionUID=10L;

//
//  ATTRIBUTES
//
 
  private String m_groupName = null;
  /**
   * Public and mutable, so members can be inserted directly after construction.
   */
  public Database m_userMembers = new Database();

//
//  CONSTRUCTORS
//

  public GroupRecord(String groupName)
  {
    m_groupName = new String(groupName);
  }

  public GroupRecord(String groupName, Database userMembers) {
    // construct basic record.
    this(groupName);

    // make member list copy (to prevent external modification).
    m_userMembers = userMembers.dup();
  }

//
//  RECORD INTERFACE
//

  public String getPrimaryKey() {
    return new String(m_groupName);
  }

  public RecordInterface dup() {
    // Goes through the two-argument constructor, so the copy gets its own member database.
    return new GroupRecord( m_groupName, m_userMembers );
  }

//
//  METHODS
//

  public String toString() {
    // create string buffer.
    StringBuffer sb = new StringBuffer();

    // encode record.
    sb.append("[GroupName]"); sb.append("\n");
    sb.append(m_groupName); sb.append("\n");
    sb.append("[UserMembers]"); sb.append("\n");
    sb.append(m_userMembers.toString());
 
    // return string representation.
    return sb.toString();
  }

//
//  GETTERS
//

  public String getGroupName() {
    return m_groupName;
  }

  public String[] getUserMembers() {
    // Only the member names (primary keys) are returned.
    return RecordUtil.vectorToStringArray(m_userMembers.selectAllPrimaryKeys());
  }

}
