/*
 * Orders GroupRecords by group name ignoring case, so "Sales" and "sales" compare equal; objects
 * of any other type throw ClassCastException.
 */
package telnovan.es.db;

import java.util.Comparator;

public class GroupRecordComparator implements Comparator {

  public int compare(Object o1, Object o2) throws ClassCastException {
    String s1 = (((GroupRecord)o1).getPrimaryKey()).toLowerCase();
    String s2 = (((GroupRecord)o2).getPrimaryKey()).toLowerCase();

    int result = 0;

    result = s1.compareTo(s2);

    return result;
  }

}
