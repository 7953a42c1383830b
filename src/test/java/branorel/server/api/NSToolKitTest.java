/*
 * Exercises NSToolKit in local mode against the project dbkit-toolkit, which writeProject writes
 * once, before any test, into the working directory copy that ServerFixture.setUp makes. The
 * project has four files: a data file whose CachePlugIn default data is a three-row table, a bar
 * chart template, a table over that data, and a page report that embeds the table. Every expected
 * value below traces back to the rows Quarter/Sales, Q1/10 and Q2/20. The cache tests put, read
 * and purge state that all tests in the JVM share.
 */
package branorel.server.api;

import static org.junit.Assert.*;

import java.io.File;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import branorel.server.util.Util;
import telnovan.es.ServerFixture;

/**
 * The toolkit in local mode (no server name): requests go through the server classes in this
 * process, the data cache through DataCacheConnector and the image cache through
 * ImageCacheConnector.
 */
public class NSToolKitTest
{
    /**
     * Set by writeProject and reused by the image cache test to find the cache folders.
     */
    static File workingDir;
    /**
     * Created when the class loads, so before writeProject has written the project; the file names
     * the tests pass are those written into dbkit-toolkit.
     */
    static NSToolKit toolkit = new NSToolKit("dbkit-toolkit");

    @BeforeClass
    public static void writeProject() throws Exception
    {
        workingDir = ServerFixture.setUp();
        // The Java text "\\n" puts a literal backslash-n into defaultData, and the data comes back
        // as three rows split there; table.tbl names data.ndx as its source, and report.pgl embeds
        // that table by project and file name.
        ServerFixture.project("dbkit-toolkit",
            "data.ndx", "Class=telnovan.es.plugin.CachePlugIn\nName=dbkit\ndefaultData=Quarter,Sales\\nQ1,10\\nQ2,20\n",
            "chart.cdl", "ChartType = BarChart;\nChartSize = (200, 100);\nDataSets = (\"Sales\");\nDataSet1 = (10, 20);\nBottomLabels = (\"Q1\", \"Q2\");\n",
            "table.tbl", "tableDataSource=data.ndx\nfirstRowIsColumnNames=true\n",
            "report.pgl", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<page><text>Quarterly sales</text><table project=\"dbkit-toolkit\" name=\"table.tbl\"/></page>\n");
    }

    /**
     * Expected rows of data.ndx, header first; all values come back as strings, e.g. "10" and not
     * an integer.
     */
    static final Object[][] DATA = {{"Quarter", "Sales"}, {"Q1", "10"}, {"Q2", "20"}};

    @Test
    public void getsNDSDataAsArrayCSVNCXMLVectorAndResultSet() throws Exception
    {
        assertArrayEquals(DATA, toolkit.getNDSData("data.ndx", null));
        // The given separator ';' goes between cells, and every row ends with a newline, the last
        // one included.
        assertEquals("Quarter;Sales\nQ1;10\nQ2;20\n", toolkit.getNDSDataAsCSV("data.ndx", null, ';'));
        // Only the tail is compared, so whatever comes before the nds element is not fixed; each
        // row is an r element of c elements holding the value in v.
        assertTrue(toolkit.getNDSDataAsNCXML("data.ndx", null).endsWith(
            "<nds><data><r><c v=\"Quarter\"/><c v=\"Sales\"/></r><r><c v=\"Q1\"/><c v=\"10\"/></r><r><c v=\"Q2\"/><c v=\"20\"/></r></data></nds>"));
        // The vector flattens the rows in order, header included, into six entries.
        assertEquals(Arrays.asList("Quarter", "Sales", "Q1", "10", "Q2", "20"), toolkit.getNDSDataAsVector("data.ndx", null));
        // With true the first row becomes the column names, so column 2 is named Sales and the
        // first next() lands on Q1, not on the header.
        ResultSet rows = toolkit.getNDSDataAsResultSet("data.ndx", null, true);
        assertEquals("Sales", rows.getMetaData().getColumnName(2));
        assertTrue(rows.next());
        assertEquals("Q1", rows.getString(1));
        assertEquals("10", rows.getString(2));
    }

    @Test
    public void getsAChartAndATableInLocalMode() throws Exception
    {
        ServerGeneratedImage chart = toolkit.getChart("chart.cdl", null);
        // An empty error string, not null, marks a chart that was made.
        assertEquals("", chart.getError());
        assertEquals("image/png", chart.getMimeType());
        assertEquals(200, chart.getWidth());
        // Bytes 1 to 3 of the PNG signature spell PNG; the width of 200 comes from ChartSize in
        // chart.cdl.
        assertEquals("PNG", new String(chart.getImage(), 1, 3, "ISO-8859-1"));

        // The row Q2,20 of data.ndx comes out as a plain row of td cells.
        String table = toolkit.getTable("table.tbl", new Hashtable());
        assertTrue(table, table.contains("<tr><td>Q2</td><td>20</td></tr>"));
    }

    @Test
    public void getPDFReportRendersAPageAsPDF() throws Exception
    {
        byte[] pdf = toolkit.getPDFReport("report.pgl", null);
        String text = new String(pdf, "ISO-8859-1");
        assertTrue(text.startsWith("%PDF-"));
        assertTrue(text.trim().endsWith("%%EOF"));
    }

    @Test
    public void dataCacheEntriesArePutReadRemovedAndPurged() throws Exception
    {
        toolkit.putDataCacheEntry("dbkit-array", DATA, 60);
        assertArrayEquals(DATA, toolkit.getDataCacheEntry("dbkit-array", false));
        // The same template is given data directly here, and the output shows that data's North
        // row.
        String table = toolkit.getTable("table.tbl", new Hashtable(), new Object[][] {{"Region", "Sales"}, {"North", "7"}});
        assertTrue("a table over data handed in through the cache", table.contains("<tr><td>North</td><td>7</td></tr>"));

        // A result set made with column names is cached; read back as an array it gives only the
        // two value rows.
        toolkit.putDataCacheEntry("dbkit-rows", Util.convertObjectArrayToResultSet(DATA, true), 60);
        Object[][] values = {DATA[1], DATA[2]};
        assertArrayEquals("a result set is put without its column names", values, toolkit.getDataCacheEntry("dbkit-rows", false));
        ResultSet rows = toolkit.getDataCacheEntryAsResultSet("dbkit-rows", false, false);
        assertTrue(rows.next());
        assertEquals("Q1", rows.getString(1));
        // Both routes yield the same NCXML for the same two rows.
        assertEquals(Util.convertToNCXML(values), toolkit.getDataCacheEntryAsNCXML("dbkit-rows", false));

        // Removing one key leaves the other entry in place; purgeDataCache then empties the whole
        // cache.
        toolkit.removeDataCacheEntry("dbkit-array");
        assertNull(toolkit.getDataCacheEntry("dbkit-array", false));
        assertArrayEquals(values, toolkit.getDataCacheEntry("dbkit-rows", false));
        toolkit.purgeDataCache();
        assertNull(toolkit.getDataCacheEntry("dbkit-rows", false));
    }

    @Test
    public void refusesNCXMLWithoutALicenceAndBadFileNames() throws Exception
    {
        try
        {
            // NCXML text is refused with a RuntimeException carrying the licence message, and the
            // check after the catch shows nothing was stored under the key.
            toolkit.putDataCacheEntry("dbkit-ncxml", Util.convertToNCXML(DATA), 60);
            fail("NCXML is parsed by the XML plug-in, which the licence check refuses");
        }
        catch (RuntimeException e)
        {
            assertEquals("Unlicensed for data access using xml", e.getMessage());
        }
        assertNull(toolkit.getDataCacheEntry("dbkit-ncxml", false));

        try
        {
            // An empty template name is refused with an IllegalArgumentException.
            toolkit.getChart("", null);
            fail();
        }
        catch (IllegalArgumentException e)
        {
            assertEquals("Chart Template parameter is invalid.", e.getMessage());
        }
        try
        {
            toolkit.getTable("missing.tbl", null);
            fail();
        }
        catch (NSToolKitException e)
        {
            // A missing table file surfaces as an NSToolKitException whose message puts the
            // reader's error after an HTML line break.
            assertTrue(e.getMessage(), e.getMessage().contains("Table not generated:<br/>getContents: file does not exist"));
        }
    }

    @Test
    public void purgeImageCacheDeletesTheCachedChartImages() throws Exception
    {
        // Charts of a project are cached in imagecache/projects/<project> under the working
        // directory.
        File cache = new File(workingDir, "imagecache/projects/dbkit-toolkit");
        toolkit.getChart("chart.cdl", null);
        assertTrue(cache.list().length > 0);
        // Purging by project name deletes the project's folder itself, not only the files in it.
        toolkit.purgeImageCache("dbkit-toolkit");
        assertFalse(cache.exists());

        // A fresh chart makes the folder again, so the purge with no argument is checked on a
        // folder that exists.
        toolkit.getChart("chart.cdl", null);
        assertTrue(cache.exists());
        toolkit.purgeImageCache();
        assertFalse(cache.exists());
    }
}
