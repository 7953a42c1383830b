package telnovan.es.db;

import java.util.Comparator;

/**
 * This class is used to compare user records by user field.
 */
public class UserRecordComparator implements Comparator {

    /**
     * Only these two values select a field. Any other value stored in m_UserField makes compare
     * fall back to the primary key.
     */
    public static int FULL_NAME = 1;
    public static int USER_NAME = 2;

    protected int m_UserField;

    /**
     * This comparator will compare the "full_name" by default.
     */
    public UserRecordComparator() {
        // 1 is the value of FULL_NAME, so a comparator built this way sorts by full name.
        m_UserField = 1;
    }

    /**
     * 
     * Create a user record comparator and specify the field to compare on.
     * 
     * @param field
     *            field type to compare:
     *            <tt>UserRecordComparator.FULL_NAME</tt> or
     *            <tt>UserRecordComparator.USER_NAME</tt>
     */
    public UserRecordComparator(int field) {
        // The value is not checked. An unknown field type behaves like USER_NAME.
        m_UserField = field;
    }

    /**
     * Compares its two arguments for order. Returns a negative integer, zero,
     * or a positive integer if the first argument is less than, equal to, or
     * greater than the second. The implementor must ensure that
     * <tt>sgn(compare(x, y)) == -sgn(compare(y, x))</tt> for all <tt>x</tt>
     * and <tt>y</tt>. (This implies that <tt>compare(x, y)</tt> must throw
     * an exception iff <tt>compare(y, x)</tt> throws an exception.)
     * <p>
     * 
     * The implementor must also ensure that the relation is transitive:
     * <tt>((compare(x, y)>0) && (compare(y, z)>0))</tt> implies
     * <tt>compare(x, z)>0</tt>.
     * <p>
     * 
     * Finally, the implementer must ensure that <tt>compare(x, y)==0</tt>
     * implies that <tt>sgn(compare(x, z))==sgn(compare(y, z))</tt> for all
     * <tt>z</tt>.
     * <p>
     * 
     * In the foregoing description, the notation <tt>sgn(</tt>
     * <i>expression</i><tt>)</tt> designates the mathematical
     * <i>signum</i> function, which is defined to return one of <tt>-1</tt>,
     * <tt>0</tt>, or <tt>1</tt> according to whether the value of
     * <i>expression</i> is negative, zero or positive.
     * 
     * @param o1
     *            the first object to be compared.
     * @param o2
     *            the second object to be compared.
     * @return a negative integer, zero, or a positive integer as the first
     *         argument is less than, equal to, or greater than the second.
     * @exception ClassCastException
     *                the arguments' type prevent them from being compared by
     *                this Comparator.
     */
    public int compare(Object o1, Object o2) throws ClassCastException {

        // Both sides are lowercased before comparing, so "JDoe" and "jdoe" compare as 0. A null
        // key or full name throws NullPointerException. An argument that is not a UserRecord
        // throws ClassCastException.
        if (m_UserField == USER_NAME) {
            return ((UserRecord) o1).getPrimaryKey().toLowerCase().compareTo(
                    ((UserRecord) o2).getPrimaryKey().toLowerCase());
        } else if (m_UserField == FULL_NAME) {
            return ((UserRecord) o1).getFullName().toLowerCase().compareTo(
                    ((UserRecord) o2).getFullName().toLowerCase());
        } else
            // default is USER_NAME
            return ((UserRecord) o1).getPrimaryKey().toLowerCase().compareTo(
                    ((UserRecord) o2).getPrimaryKey().toLowerCase());
    }

    /**
     * Specify the field to compare on for each user record.
     * 
     * @param fieldType
     *            type to compare: <tt>UserRecordComparator.FULL_NAME</tt>
     *            or <tt>UserRecordComparator.USER_NAME</tt>
     */
    public void setFieldType(int fieldType) {
        // This can be changed between sorts. Changing it during a sort mixes two orderings.
        m_UserField = fieldType;
    }

}
