/*
 * Writes a project folder once, with a CSV file and three ndx files naming plug-in classes, one of
 * which carries an inline XML string. The licence test fetches each ndx through ServerReplyUtil
 * and turns a thrown exception into its message, so a reply and an error are compared the same
 * way. The other tests point CsvTokenizer at the folder directly, and run NCXMLParser on a string
 * and on a file, comparing the resulting tables.
 */
package telnovan.es.plugin;

import static org.junit.Assert.*;

import java.io.File;
import java.io.StringReader;
import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

import branorel.util.NFUtil;
import telnovan.es.ServerFixture;
import telnovan.es.server.ServerReplyUtil;
import telnovan.es.util.StringUtil;

/**
 * The CSV and XML data plug-ins. Without a licence (the fixture's state behind Main's start)
 * License.isAvailable refuses "csv" and "xml", so through the request path they answer the
 * refusal; CsvTokenizer and NCXMLParser, which they read with, are run on their own.
 */
public class CsvPlugInTest
{
    static File dir;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // The CSV has a header, a comment line, an empty field, a quoted field containing the
        // delimiter, and a non-numeric cell, each used by the tokenizer tests.
        dir = ServerFixture.project("plug/csv",
            "data.csv", "Name;Q1;Q2\n# a comment line\nNorth;1,000;40\nSouth;;20\nEast;\"5;5\";x\n",
            "csv.ndx", "Class=telnovan.es.plugin.CsvPlugIn\nfilename=data.csv\nfieldDelim=;\n",
            "table.ndx", "Class=telnovan.es.plugin.CsvTablePlugIn\nfilename=data.csv\nfieldDelim=;\nmaxRows=5\n",
            "xml.ndx", "Class=telnovan.es.plugin.XMLPlugIn\nxmlString=<data><r><c v=\"1\"/></r></data>\n");
    }

    static String get(String path)
    {
        try
        {
            // The reply content is converted to a string so the checks can search it.
            return StringUtil.newString(ServerReplyUtil.getServerReply(path, new Hashtable()).getContent());
        }
        catch (Exception e)
        {
            return e.getMessage();
        }
    }

    @Test
    public void withoutALicenceTheCsvAndXmlPlugInsRefuse() throws Exception
    {
        String csv = get("/projects/plug/csv/csv.ndx");
        // The refusal comes back as a 503 data-failure page that names the plug-in's data source.
        assertTrue(csv, csv.contains("503") && csv.contains("Data failure.<br>Unlicensed for data access using csv"));
        // CsvTablePlugIn answers its debug log, then the status line.
        String table = get("/projects/plug/csv/table.ndx");
        assertTrue(table, table.endsWith("STATUS CsvTablePlugIn Exception new: java.lang.RuntimeException: Unlicensed for data access using csv"));
        String xml = get("/projects/plug/csv/xml.ndx");
        assertTrue(xml, xml.contains("503") && xml.contains("Data failure.<br>Unlicensed for data access using xml"));
    }

    static CsvTokenizer tokenizer(String file, String rows, String columns)
    {
        CsvTokenizer tokenizer = new CsvTokenizer();
        try
        {
            // The trailing separator makes the folder the base that file names given later are
            // resolved against.
            tokenizer.setFileBase(NFUtil.getFileURL(dir.getAbsolutePath() + File.separator));
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        tokenizer.setFieldDelim(";");
        tokenizer.setCsvFile(file);
        tokenizer.setRows(rows);
        tokenizer.setColumns(columns);
        return tokenizer;
    }

    static Object[][] table(CsvTokenizer tokenizer)
    {
        // openFile must come before getTable, and closeFile follows so the file is released before
        // the assertions.
        tokenizer.openFile();
        Object[][] table = tokenizer.getTable();
        tokenizer.closeFile();
        return table;
    }

    @Test
    public void rowAndColumnSelectionDelimitersQuotesCommentsAndIgnoredCharacters() throws Exception
    {
        // Comment lines are skipped before counting; an empty field is null; a quoted field keeps
        // its quotes and delimiters; rows come in the order asked.
        assertArrayEquals(new Object[][] {{"East", "\"5;5\""}, {"North", "1,000"}, {"South", null}},
            table(tokenizer("data.csv", "3,1-2", "0-1")));

        // Ignored characters are dropped; with textfield false a cell that is no number becomes
        // the text null.
        CsvTokenizer numbers = tokenizer("data.csv", "1+", "2,1");
        numbers.setIgnoreChars(",");
        numbers.setIsTextField("false");
        assertArrayEquals(new Object[][] {{"40", "1000"}, {"20", null}, {"null", "null"}}, table(numbers));
    }

    @Test
    public void aFileOutsideTheNdxFolderIsRefused() throws Exception
    {
        ServerFixture.project("plug", "outside.csv", "a;b\n");
        try
        {
            table(tokenizer("../outside.csv", null, null));
            fail("read a file outside the file base");
        }
        catch (RuntimeException e)
        {
            // openFile refuses a relative path that climbs out of the file base by throwing a
            // RuntimeException.
            assertEquals("Unable to open file ../outside.csv File outside of the file base not allowed", e.getMessage());
        }
    }

    @Test
    public void ncxmlRowsInlineAndFromAFileArePaddedToTheWidestRow() throws Exception
    {
        String xml = "<cache><data><r><c v=\"a\"/><c v=\"1\"/></r><r><c v=\"b\"/></r></data></cache>";
        Object[][] expected = {{"a", "1"}, {"b", null}};
        // The second row has one cell, so it is padded with null to the two-cell width of the
        // first.
        assertArrayEquals(expected, new NCXMLParser().parse(new InputSource(new StringReader(xml)), new Hashtable()));

        ServerFixture.project("plug/csv", "data.xml", xml);
        // This overload takes no Hashtable and reads the same XML from a file URI.
        assertArrayEquals(expected, new NCXMLParser().parse(new InputSource(new File(dir, "data.xml").toURI().toString())));
    }
}
