/*
 * Sorts a slice of a table's rows. sortData parses columnSort into column numbers and directions,
 * copies rows first to last into a work array, and sorts it with a comparator that tries the
 * listed columns in turn. It then writes the sorted rows into a copy of the outer array. key turns
 * each cell into a sort key, and compareCells orders keys by rank (null, number, date, text) and
 * then within that rank.
 */
package telnovan.es.resources;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Sorts a range of rows of a table: the columnSort step of the data post-processing.
 * <P>
 * columnSort is a comma-separated list of zero-based column numbers, as in columnFilter,
 * the most significant first. A number may be followed by ":desc" to sort that column in
 * descending order (":asc", the default, sorts ascending). For example "2:desc,0" sorts by
 * column 2, largest first, and rows with equal values by column 0.
 * <P>
 * Null cells come first, then numbers (Numbers, or text that reads as a number) by value,
 * then dates (when a date format is used), then other text in character order. Rows that
 * compare equal keep their order.
 */
public class DataSort {

    /** Sorts rows first to last (inclusive) by columnSort. */
    public Object[][] sortData(Object[][] data, String columnSort, int first, int last) {
        return sortData(data, columnSort, first, last, null, false);
    }

    /**
     * Sorts rows first to last (inclusive) by columnSort; with useDateFormat, text that
     * reads in full with simpleDateFormat compares as a date. The rows are not changed;
     * a new table is returned.
     */
    public Object[][] sortData(Object[][] data, String columnSort, int first, int last,
                               String simpleDateFormat, boolean useDateFormat) {
        // A range outside the table, or one of fewer than two rows, returns the input array
        // itself.
        if (data == null || first < 0 || last >= data.length || first >= last) {
            return data;
        }
        StringTokenizer st = new StringTokenizer(columnSort, ",");
        final int[] columns = new int[st.countTokens()];
        final boolean[] descending = new boolean[columns.length];
        for (int i = 0; i < columns.length; i++) {
            String token = st.nextToken().trim();
            int colon = token.indexOf(':');
            try {
                if (colon >= 0) {
                    String order = token.substring(colon + 1).trim();
                    if (order.equalsIgnoreCase("desc")) {
                        descending[i] = true;
                    } else if (!order.equalsIgnoreCase("asc")) {
                        throw new NumberFormatException(order);
                    }
                    token = token.substring(0, colon).trim();
                }
                columns[i] = Integer.parseInt(token);
            } catch (NumberFormatException nfe) {
                throw new RuntimeException("Bad columnSort:" + columnSort + ".");
            }
            if (columns[i] < 0) {
                throw new RuntimeException("Bad columnSort:" + columnSort + ".");
            }
        }
        if (columns.length == 0) {
            return data;
        }

        // A new SimpleDateFormat is made for each call, so the comparator never shares a format
        // instance with other callers.
        final SimpleDateFormat format = (useDateFormat && simpleDateFormat != null)
            ? new SimpleDateFormat(simpleDateFormat) : null;
        Object[][] rows = new Object[last - first + 1][];
        System.arraycopy(data, first, rows, 0, rows.length);
        // Arrays.sort on objects is stable, which keeps equal rows in their order.
        Arrays.sort(rows, new Comparator() {
            public int compare(Object o1, Object o2) {
                Object[] r1 = (Object[]) o1;
                Object[] r2 = (Object[]) o2;
                for (int i = 0; i < columns.length; i++) {
                    int c = compareCells(cell(r1, columns[i]), cell(r2, columns[i]), format);
                    if (c != 0) {
                        // The direction flips only that column's result, so "2:desc,0" still
                        // breaks ties ascending by column 0.
                        return descending[i] ? -c : c;
                    }
                }
                return 0;
            }
        });
        // clone copies only the outer array, so rows outside the range and the row arrays
        // themselves are shared with the input.
        Object[][] sorted = data.clone();
        System.arraycopy(rows, 0, sorted, first, rows.length);
        return sorted;
    }

    private static Object cell(Object[] row, int col) {
        return (row == null || col >= row.length) ? null : row[col];
    }

    private static int compareCells(Object a, Object b, SimpleDateFormat format) {
        Object ka = key(a, format);
        Object kb = key(b, format);
        int c = rank(ka) - rank(kb);
        // Keys of different ranks compare by rank alone, and two null keys are equal. Example,
        // ascending: null, "9", 10, "abc", because "9" reads as 9.0 and ranks with the numbers.
        if (c != 0 || ka == null) {
            return c;
        }
        return ((Comparable) ka).compareTo(kb);
    }

    private static int rank(Object key) {
        if (key == null) return 0;
        if (key instanceof Double) return 1;
        if (key instanceof Date) return 2;
        return 3;
    }

    /** A Double, a Date, a String, or null for an empty cell. */
    private static Object key(Object cell, SimpleDateFormat format) {
        if (cell == null) {
            return null;
        }
        if (cell instanceof Date) {
            return cell;
        }
        // A Date cell is used as it is even without a format, and Numbers are never parsed as
        // dates. Text must be consumed in full, so trailing characters make it fall back to a
        // number or to text.
        if (format != null && !(cell instanceof Number)) {
            String s = cell.toString().trim();
            ParsePosition pos = new ParsePosition(0);
            Date d = format.parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) {
                return d;
            }
        }
        Double n = DataAggregate.toNumber(cell);
        return (n != null) ? (Object) n : cell.toString();
    }
}
