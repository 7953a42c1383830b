/*
 * Validates ACL records and supplies ServerDatabase.getAclDatabase() as the runtime database.
 * validateRecord walks an AclRecord from the top down. It first checks the record type and the
 * required fields. It then checks each user entry and each group entry in the nested access
 * databases, and finally the access-all entry. Each entry's permission list goes to
 * validateAclPermissionRecords. The first problem found ends the walk with an
 * InternalDatabaseException.
 */
package telnovan.es.db;

import java.util.Vector;

public class InternalAclDatabase extends InternalDatabase {
  //------------------------------------------------------------------------------------------
  //
  //  METHODS
  //
  //------------------------------------------------------------------------------------------

  //
  //  protected
  //

  protected void validateRecord(RecordInterface record) throws InternalDatabaseException {
    // validate record.
    if (record instanceof AclRecord == false) {
      // The checks stop at the first failure, so a record with several problems reports only the
      // earliest one in this order.
      throw new InternalDatabaseException("validate error: unexpected record type, expecting AclRecord");
    }
    AclRecord aclRecord = (AclRecord)record;
                                      
    // validate ACL fields.
    if (aclRecord.getPrimaryKey() == null ||
        aclRecord.m_disableSecurity == null ||
        aclRecord.m_accessUsers == null ||
        aclRecord.m_accessGroups == null ||
        aclRecord.m_accessAll == null) {
      throw new InternalDatabaseException("validate error: all AclRecord fields must contain values");
    }
                                      
    // validate user fields of AccessUsers.
    Vector v = aclRecord.m_accessUsers.selectAllRecords();
    for (int i = 0; i < v.size(); i++) {
      
      // validate AclAccessRecord record type.
      if (v.elementAt(i) instanceof AclAccessRecord == false) {
        throw new InternalDatabaseException("validate error: unexpected record type, expecting AclAccessRecord");
      }
      AclAccessRecord r = (AclAccessRecord)v.elementAt(i);
                                      
      // validate field values.
      if (r.getPrimaryKey() == null ||
          r.m_permissions == null) {
        throw new InternalDatabaseException("validate error: all AclAccessRecord fields must contain values");
      }

      // validate user name.
      if (ServerDatabase.isValidUserName(r.getPrimaryKey()) == false) {
        // The rejected name goes in the second constructor argument and null in the third; the
        // group check below swaps these positions.
        throw new InternalDatabaseException("validate error: invalid user name, name= " +
                                            r.getPrimaryKey(),
                                            r.getPrimaryKey(),
                                            null);
      }
                                      
      // validate permission records.
      Vector v1 = r.m_permissions.selectAllRecords();
      validateAclPermissionRecords(v1);
    }

    // validate group fields of AccessGroups.
    v = aclRecord.m_accessGroups.selectAllRecords();
    for (int i = 0; i < v.size(); i++) {
      
      // validate AclAccessRecord record type.
      if (v.elementAt(i) instanceof AclAccessRecord == false) {
        throw new InternalDatabaseException("validate error: unexpected record type, expecting AclAccessRecord");
      }
      AclAccessRecord r = (AclAccessRecord)v.elementAt(i);

      // validate field values.
      if (r.getPrimaryKey() == null ||
          r.m_permissions == null) {
        throw new InternalDatabaseException("validate error: all AclAccessRecord fields must contain values");
      }
                                      
      // validate group name.
      if (ServerDatabase.isValidGroupName(r.getPrimaryKey()) == false) {
        throw new InternalDatabaseException("validate error: invalid group name, name= " +
                                            r.getPrimaryKey(),
                                            null,
                                            r.getPrimaryKey());
      }
                                      
      // validate permission records.
      Vector v1 = r.m_permissions.selectAllRecords();
      validateAclPermissionRecords(v1);
    }

    // validate fields of AccessAll.
    AclAccessRecord a = aclRecord.m_accessAll;

    // validate field values.
    if (a.getPrimaryKey() == null ||
        a.m_permissions == null) {
      throw new InternalDatabaseException("validate error: all AclAccessRecord fields must contain values");
    }
                                      
    // validate permission records.
    Vector v1 = a.m_permissions.selectAllRecords();
    validateAclPermissionRecords(v1);
  }

  protected RuntimeDatabase getRuntimeDatabase() {
    return ServerDatabase.getAclDatabase();
  }

  /**
   * Public, so a permission list can be checked on its own. Works in two passes. The first pass
   * checks each entry's type, non-null key and AclPermission.isValid. The second pass requires
   * that NONE or ALL appear only alone.
   */
  public void validateAclPermissionRecords(Vector v) throws InternalDatabaseException {
    // validate permission records.
    for (int i = 0; i < v.size(); i++) {
      
      // validate AclPermissionRecord record type.
      if (v.elementAt(i) instanceof AclPermissionRecord == false) {
        throw new InternalDatabaseException("validate error: unexpected record type, expecting AclPermissionRecord");
      }
      AclPermissionRecord r = (AclPermissionRecord)v.elementAt(i);

      // validate field values.
      if (r.getPrimaryKey() == null) {
        throw new InternalDatabaseException("validate error: all AclPermissionRecord fields must contain values");
      }

      // validate permission value.
      if (AclPermission.isValid(r.getPrimaryKey()) == false) {
        throw new InternalDatabaseException("validate error: invalid acl permission, permission= " +
                                            r.getPrimaryKey());
      }
    }

    // validate NONE/ALL field combinations: NONE or ALL must be the only permission
    // in the list.
    boolean illegalCombination = false;
    // The cast cannot fail here because the first pass already rejected every other type. For
    // example, [ALL] passes, [NONE, ALL] and [NONE, X] throw because the size is 2, and an empty
    // list passes because nothing is flagged.
    for (int i = 0; i < v.size(); i++) {
      AclPermissionRecord r = (AclPermissionRecord)v.elementAt(i);

      // check NONE/ALL combination.
      if (r.getPrimaryKey().equals("NONE")) {
        illegalCombination = true;
        break;
      }
      if (r.getPrimaryKey().equals("ALL")) {
        illegalCombination = true;
        break;
      }
    }
    if (illegalCombination == true && v.size() != 1) {
      throw new InternalDatabaseException("validate error: invalid combination of acl permissions");
    }
  }
}
