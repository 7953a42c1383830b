/*
 * Passes the row and column filter texts to NDSDataFilter and clears its inOrderOnly flag, the
 * only setting this class changes.
 */
package telnovan.es.resources;

import telnovan.es.plugin.NDSDataFilter;

/**
 * The row and column filter of the data post-processing (rowFilter, columnFilter,
 * rawRowFilter, rawColumnFilter), with the syntax of NDSDataFilter. Ranges may come in
 * any order and repeat, so a table can append extra columns to its filter: for example
 * "0*,5" selects every column and then column 5 once more.
 */
public class DataFilter extends NDSDataFilter {

    public DataFilter(String rows, String cols) {
        super(rows, cols);
        inOrderOnly = false;
    }
}
