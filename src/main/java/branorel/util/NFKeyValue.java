/*
 * Pairs a key with its value in two public fields that callers may reassign.
 */
package branorel.util;

/**
 * A key and its value, as read in order from a table file by NFToken.loadTable.
 */
public class NFKeyValue
{
    public Object key;
    public Object value;

    public NFKeyValue(Object key, Object value)
    {
        this.key = key;
        this.value = value;
    }
}
