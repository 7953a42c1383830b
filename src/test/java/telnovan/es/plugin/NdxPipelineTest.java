/*
 * Requests a CachePlugIn-backed .ndx resource through the server fixture with varying query
 * parameters and compares the CDL text or raw array it returns. The project is written once for
 * the class; each request carries its own parameters, and one test checks that a flag in one
 * request does not carry over to the next. Two nested classes act as post-processor modules: one
 * reverses the row order, and the other's static initializer records whether it was ever loaded.
 */
package telnovan.es.plugin;

import static org.junit.Assert.*;


import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import branorel.server.api.NDSPostProcessorInterface;
import telnovan.es.ServerFixture;
import telnovan.es.util.ServerReply;
import telnovan.es.util.StringUtil;

/**
 * A .ndx over CSV text (CachePlugIn: the CSV plug-ins are refused without a licence) through
 * NDXResource, the NDSPlugInAdapter post-processing and NDSCDLFormatter.
 */
public class NdxPipelineTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        // The escaped \n sequences keep the table on one line of the .ndx: a header row and three
        // data rows.
        ServerFixture.project("plug", "sales.ndx", "Class=telnovan.es.plugin.CachePlugIn\nName=sales\n"
            + "defaultData=Region,Q1,Q2\\nNorth,10,40\\nSouth,30,20\\nEast,20,5\n");
    }

    /**
     * Params are alternating names and values.
     */
    static ServerReply get(String... params) throws Exception
    {
        return ServerFixture.reply("/projects/plug/sales.ndx", params);
    }

    static String cdl(String... params) throws Exception
    {
        return StringUtil.newString(get(params).getContent());
    }

    @Test
    public void transposeSortAggregateAndFilterThenWriteBarChartDataSets() throws Exception
    {
        // Transposed: Region/Q1/Q2 rows; Q2 (40) sorts above Q1 (10) below the kept first row;
        // the sum of rows 1 on is appended as Total; then the header row and column 1 go.
        String cdl = cdl("pivotData", "true", "columnSort", "1:desc", "skipFirstRowSort", "true",
            "aggregateFunction", "sum", "aggregateInclude", "1*", "aggregateLabel", "Total",
            "rowFilter", "1*", "columnFilter", "0,2*", "param", "Dataset1", "chartType", "BARCHART");
        // Each kept column becomes a data set. Column 0 supplies the labels, South gives 20, 30
        // and 20+30=50.0, and East gives 5, 20 and 5+20=25.0; the computed sums print unquoted
        // with a decimal point.
        assertEquals("Datasets =(\"Dataset1\",null),(\"Dataset2\",null),(\"Dataset3\",null);"
            + "Dataset1=(\"Q2\",\"Q1\",\"Total\");Dataset2=(\"20\",\"30\",50.0);Dataset3=(\"5\",\"20\",25.0);", cdl);
    }

    @Test
    public void aParamWithoutChartTypeIsWrittenWithTheDefaultParamInfo() throws Exception
    {
        // Untransposed, rowFilter 1* drops the header row and columnFilter 1 keeps only Q1,
        // leaving 10, 30 and 20.
        assertEquals("Dataset1=(\"10\"),(\"30\"),(\"20\")", cdl("param", "Dataset1", "rowFilter", "1*", "columnFilter", "1"));
    }

    @Test
    public void theCallersDataColumnNamesAndNullStringAndRawData() throws Exception
    {
        // Row x lacks a third value, which is written as the nullString "-"; includeColumnNames
        // false leaves the Name,A,B row out.
        String data = "Name,A,B\nx,1\ny,2,3";
        assertEquals("(\"x\",\"1\",\"-\"),(\"y\",\"2\",\"3\")",
            cdl("defaultData", data, "includeColumnNames", "false", "nullString", "-"));

        Object[][] raw = (Object[][])get("defaultData", data, "output", "rawdata", "columnSort", "0:desc").getContentObject();
        // In raw output the header row is sorted with the others: descending string order puts "y"
        // before "x" before "Name", since uppercase sorts below lowercase, and the missing cell
        // stays null.
        assertArrayEquals(new Object[][] {{"y", "2", "3"}, {"x", "1", null}, {"Name", "A", "B"}}, raw);
    }

    @Test
    public void aFlagOverridesTheBuiltInParamInfoForItsOwnRequestOnly() throws Exception
    {
        String quoted = cdl("param", "Dataset1", "chartType", "BARCHART", "rowFilter", "1*", "columnFilter", "1");
        String unquoted = cdl("param", "Dataset1", "chartType", "BARCHART", "rowFilter", "1*", "columnFilter", "1",
                              "parameterIsQuoted", "false");
        // The third request repeats the first without the flag and must match it.
        assertNotEquals(quoted, unquoted);
        assertEquals(quoted, cdl("param", "Dataset1", "chartType", "BARCHART", "rowFilter", "1*", "columnFilter", "1"));
    }

    /**
     * Set only by NotAPostProcessor's static initializer, so it stays false unless that class is
     * initialized.
     */
    static boolean madeOtherClass;

    public static class Reverse implements NDSPostProcessorInterface
    {
        public Object[][] processNDS(Object[][] data, Hashtable parameters, int maxSize)
        {
            // Arrays.asList is a view of the array, so reversing the list reverses data in place.
            Collections.reverse(Arrays.asList(data));
            return data;
        }
    }

    public static class NotAPostProcessor
    {
        static
        {
            madeOtherClass = true;
        }
    }

    @Test
    public void theNamedPostProcessModulesRunAndNoOtherClassIsMade() throws Exception
    {
        // Reversed rows are East, South, North, header; the row filter then drops East, leaving
        // 30, 10 and Q1, which shows the module runs before the filters.
        assertEquals("Dataset1=(\"30\"),(\"10\"),(\"Q1\")",
                     cdl("param", "Dataset1", "rowFilter", "1*", "columnFilter", "1", "processModules", Reverse.class.getName()));
        assertEquals("Dataset1=(\"10\"),(\"30\"),(\"20\")",
                     cdl("param", "Dataset1", "rowFilter", "1*", "columnFilter", "1", "processModules", NotAPostProcessor.class.getName()));
        // Output is unchanged and the class was never initialized.
        assertFalse(madeOtherClass);
    }
}
