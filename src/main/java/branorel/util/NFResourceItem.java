/*
 * Builds the lines of a BROWSE reply into a StringBuffer. The static writers append the status and
 * count lines. Each record appends its own Item line from properties kept in two parallel Vectors.
 */
package branorel.util;

import java.util.Vector;

/**
 * One record of a BROWSE reply: the properties of a file or directory (name, url, mimeType,
 * size, ...). A reply is a status line, a record count line and one line per record:
 * <pre>
 *   Status: OK
 *   RecordCount: 2
 *   Item: name="a.cdl" url="/projects/a.cdl" size="120" sizeSuffix="Bytes"
 *   Item: ...
 * </pre>
 * Values are quoted with the escapes of NFToken.doEscapes and keep the order they were put in.
 */
public class NFResourceItem
{
    /**
     * The two Vectors share indexes: the value of the key at index i is at index i of values. put
     * keeps this by adding to both or by replacing in place.
     */
    protected Vector keys = new Vector();
    protected Vector values = new Vector();

    /** Sets the value of a property; a property put again keeps its place. */
    public void put(String key, String value)
    {
        int i = keys.indexOf(key);
        if (i == -1) {
            keys.addElement(key);
            values.addElement(value);
        } else {
            values.setElementAt(value, i);
        }
    }

    /** Appends this record's line. */
    public void writeItem(StringBuffer buf)
    {
        buf.append("Item:");
        for (int i = 0; i < keys.size(); i++) {
            buf.append(' ').append(keys.elementAt(i)).append("=\"");
            NFToken.doEscapes((String)values.elementAt(i), buf, false);
            buf.append('"');
        }
        buf.append("\r\n");
    }

    /** Appends the status line. */
    public static void writeStatus(String status, StringBuffer buf)
    {
        buf.append("Status: ").append(status).append("\r\n");
    }

    /** Appends the record count line. */
    public static void writeRecordCount(int count, StringBuffer buf)
    {
        buf.append("RecordCount: ").append(count).append("\r\n");
    }
}
