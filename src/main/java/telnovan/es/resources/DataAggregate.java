/*
 * aggregateData reads the function and options from the params table, has aggregate compute one
 * value per column, and appends those values as a new last row. aggregate walks each line of the
 * table and skips cells that the optional NDSDataFilter rejects or that toNumber cannot read. Rows
 * may differ in length, and missing cells count as empty.
 */
package telnovan.es.resources;

import telnovan.es.plugin.NDSDataFilter;

import java.util.Hashtable;

/**
 * Aggregates the columns (or rows) of a table: the aggregateFunction step of the data
 * post-processing, and the minimum and maximum that NDSCDLFormatter derives scales from.
 * Cells that are Numbers, or text that reads as a number, take part; all others are skipped.
 */
public class DataAggregate {

    public static final int SUM = 0;
    public static final int AVERAGE = 1;
    public static final int MAX = 2;
    public static final int MIN = 3;
    public static final int COUNT = 4;

    /** aggregateFunction names, indexed by function code. */
    private static final String[] FUNCTIONS = { "sum", "average", "max", "min", "count" };

    /**
     * Appends a row holding the aggregate of each column. aggregateFunction names the
     * function (sum, average, max, min or count, in any case); aggregateInclude, when given,
     * selects the rows that take part in NDSDataFilter syntax (e.g. "1*" leaves out a row
     * of column names); aggregateLabel, when given, is put in the first cell of the new row.
     */
    public Object[][] aggregateData(Object[][] data, Hashtable params) {
        String function = (String) params.get("aggregateFunction");
        // The function name is required. An unknown name is rejected before the empty-data check,
        // so it fails even for an empty table.
        int fn = -1;
        for (int i = 0; i < FUNCTIONS.length; i++) {
            if (FUNCTIONS[i].equalsIgnoreCase(function.trim())) {
                fn = i;
            }
        }
        if (fn < 0) {
            throw new RuntimeException("Unknown aggregateFunction: " + function);
        }
        if (data == null || data.length < 1) {
            return data;
        }

        Object[] totals = aggregate(data, true, params.get("aggregateInclude"), fn);
        String label = (String) params.get("aggregateLabel");
        // The label overwrites whatever aggregate the first column produced.
        if (label != null && totals.length > 0) {
            totals[0] = label;
        }
        // Only the outer array is new; the input rows are shared with the result.
        Object[][] result = new Object[data.length + 1][];
        System.arraycopy(data, 0, result, 0, data.length);
        result[data.length] = totals;
        return result;
    }

    /**
     * Returns one aggregate per column (byColumn) or per row: a Double (an Integer for
     * COUNT), or null where no cell is numeric.
     *
     * @param include null for all cells, else the rows (byColumn) or columns that take part,
     *     in NDSDataFilter syntax.
     * @param fn SUM, AVERAGE, MAX, MIN or COUNT.
     */
    public static Object[] aggregate(Object[][] data, boolean byColumn, Object include, int fn) {
        if (fn < SUM || fn > COUNT) {
            throw new IllegalArgumentException("Unknown aggregate function " + fn);
        }
        if (data == null) {
            return null;
        }
        // The widest row sets the width, so short or null rows simply have fewer cells.
        int width = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null && data[i].length > width) {
                width = data[i].length;
            }
        }
        int lines = byColumn ? width : data.length;
        int across = byColumn ? data.length : width;
        // The filter covers indices 0 to across-1 of the direction aggregated over: rows when
        // byColumn, columns otherwise.
        NDSDataFilter filter = (include == null || across < 1) ? null
            : new NDSDataFilter(include.toString(), across - 1);

        Object[] result = new Object[lines];
        for (int i = 0; i < lines; i++) {
            double acc = 0.0;
            int count = 0;
            for (int j = 0; j < across; j++) {
                if (filter != null && !filter.testFilter(j)) {
                    continue;
                }
                Double v = toNumber(byColumn ? cell(data, j, i) : cell(data, i, j));
                if (v == null) {
                    continue;
                }
                double x = v.doubleValue();
                // The first numeric cell starts the accumulator for every function. Later cells
                // are added (SUM, AVERAGE) or kept when larger or smaller (MAX, MIN). Example: a
                // column of 3, "4" and "x" gives SUM 7.0, AVERAGE 3.5, MAX 4.0, MIN 3.0 and COUNT
                // 2.
                if (count == 0 || fn == SUM || fn == AVERAGE) {
                    acc = (count == 0) ? x : acc + x;
                } else if (fn == MAX) {
                    acc = Math.max(acc, x);
                } else if (fn == MIN) {
                    acc = Math.min(acc, x);
                }
                count++;
            }
            // COUNT always yields an Integer, 0 when no cell is numeric; the other functions leave
            // null in that case.
            if (fn == COUNT) {
                result[i] = new Integer(count);
            } else if (count > 0) {
                result[i] = new Double((fn == AVERAGE) ? acc / count : acc);
            }
        }
        return result;
    }

    private static Object cell(Object[][] data, int row, int col) {
        if (data[row] == null || col >= data[row].length) {
            return null;
        }
        return data[row][col];
    }

    /** The value of a Number, or of text that reads as a number; else null. */
    static Double toNumber(Object cell) {
        // Numbers convert directly, and other cells go through their trimmed text: " 12 " reads as
        // 12.0 and "abc" gives null. Double.valueOf also accepts forms such as "1e3" and "NaN".
        if (cell instanceof Number) {
            return new Double(((Number) cell).doubleValue());
        }
        if (cell == null) {
            return null;
        }
        try {
            return Double.valueOf(cell.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
