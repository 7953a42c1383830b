/*
 * getPivotTable makes one pass over the records. It collects distinct row and column keys in
 * Vectors to keep their first-seen order, and sums values into a Hashtable keyed by two-element
 * Vectors. A second pass lays the sums out in a grid below a header row, with the row keys in the
 * first column.
 */
package telnovan.es.resources;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds a pivot table (cross tabulation): the pivotFunction step of the data
 * post-processing.
 * <P>
 * The first row of the data holds the column names; each further row is a record. The
 * distinct values of column pivotRowColumn (default 0) become the rows of the result, the
 * distinct values of column pivotColumnColumn (default 1) its columns, both in the order
 * they first appear, and each cell holds the sum of column pivotValueColumn (default 2)
 * over the records with that pair (null where none has a numeric value). The first row of
 * the result holds the name of the row column followed by the column values; the column
 * numbers are zero-based.
 */
public class DataPivot {

    public Object[][] getPivotTable(Object[][] data, Hashtable params) {
        // A table holding only its header row gives a one-cell result containing the row column's
        // name.
        if (data == null || data.length < 1) {
            return data;
        }
        int rowCol = column(params, "pivotRowColumn", 0);
        int colCol = column(params, "pivotColumnColumn", 1);
        int valueCol = column(params, "pivotValueColumn", 2);

        Vector rowKeys = new Vector();
        Vector colKeys = new Vector();
        Hashtable sums = new Hashtable();
        for (int i = 1; i < data.length; i++) {
            // A missing or out-of-range cell gives null, which becomes a key like any other value.
            Object rowKey = cell(data[i], rowCol);
            Object colKey = cell(data[i], colCol);
            if (!rowKeys.contains(rowKey)) {
                rowKeys.addElement(rowKey);
            }
            if (!colKeys.contains(colKey)) {
                colKeys.addElement(colKey);
            }
            Double value = DataAggregate.toNumber(cell(data[i], valueCol));
            if (value != null) {
                // A Vector works as a map key because its equals and hashCode follow its elements,
                // so a fresh pair with the same keys finds the same sum.
                Vector pair = new Vector();
                pair.addElement(rowKey);
                pair.addElement(colKey);
                Double sum = (Double) sums.get(pair);
                sums.put(pair, new Double((sum == null) ? value.doubleValue()
                                          : sum.doubleValue() + value.doubleValue()));
            }
        }

        // Example: header [Region, Kind, Sales] and records [N, A, 5], [N, B, 2], [S, A, "3"], [N,
        // A, 1] give [[Region, A, B], [N, 6.0, 2.0], [S, 3.0, null]].
        Object[][] pivot = new Object[rowKeys.size() + 1][colKeys.size() + 1];
        pivot[0][0] = cell(data[0], rowCol);
        for (int c = 0; c < colKeys.size(); c++) {
            pivot[0][c + 1] = colKeys.elementAt(c);
        }
        for (int r = 0; r < rowKeys.size(); r++) {
            pivot[r + 1][0] = rowKeys.elementAt(r);
            for (int c = 0; c < colKeys.size(); c++) {
                Vector pair = new Vector();
                pair.addElement(rowKeys.elementAt(r));
                pair.addElement(colKeys.elementAt(c));
                pivot[r + 1][c + 1] = sums.get(pair);
            }
        }
        return pivot;
    }

    private static int column(Hashtable params, String name, int defaultColumn) {
        String s = (String) params.get(name);
        if (s == null) {
            return defaultColumn;
        }
        try {
            // Column numbers are read from trimmed text; a negative number is accepted and reads
            // as null in every row.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            throw new RuntimeException("Bad " + name + ":" + s + ".");
        }
    }

    private static Object cell(Object[] row, int col) {
        return (row == null || col < 0 || col >= row.length) ? null : row[col];
    }
}
