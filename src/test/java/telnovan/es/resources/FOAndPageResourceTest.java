/*
 * Uses one project to render a .fo file to PDF and to turn a .pgl page into JSP or FO, where the
 * page's table is filled from a .tbl over CachePlugIn data. The render type decides the output: a
 * type that a file does not render returns the file as it stands. An FO file that fails to parse
 * is answered as a 500 carrying the parser's message.
 */
package telnovan.es.resources;

import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.Test;

import telnovan.es.ServerFixture;
import telnovan.es.util.ServerReply;

/**
 * An FO file (.fo) rendered to PDF by FOResource, and a page (.pgl) transformed by PageResource
 * with the page-&lt;type&gt;.xsl transforms, through the server's own request path.
 */
public class FOAndPageResourceTest
{
    private static final String DIR = "/projects/resBpage/";

    @BeforeClass
    public static void setUp() throws Exception
    {
        // report.pgl.fo is an unclosed FO fragment, so the error test can send it for rendering
        // and get a parse failure.
        ServerFixture.project("resBpage",
            "note.fo", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
              + "<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:layout-master-set>"
              + "<fo:simple-page-master master-name=\"p\" page-width=\"10cm\" page-height=\"5cm\"><fo:region-body/></fo:simple-page-master>"
              + "</fo:layout-master-set><fo:page-sequence master-reference=\"p\"><fo:flow flow-name=\"xsl-region-body\">"
              + "<fo:block>Quarterly note</fo:block></fo:flow></fo:page-sequence></fo:root>",
            "q.ndx", "Class=telnovan.es.plugin.CachePlugIn\nName=q\ndefaultData=Quarter,Sales\\nQ1,10\\nQ2,20\n",
            "q.tbl", "tableDataSource=q.ndx\nfirstRowIsColumnNames=true\n",
            "report.pgl", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
              + "<page><text>Sales by quarter</text><table project=\"resBpage\" name=\"q.tbl\"/></page>",
            "report.pgl.fo", "<fo:root xmlns:fo=\"http://www.w3.org/1999/XSL/Format\"><fo:block>");
    }

    private static ServerReply get(String file, String type) throws Exception
    {
        return ServerFixture.reply(DIR + file, "type", type);
    }

    @Test
    public void foFileIsRenderedAsPdf() throws Exception
    {
        ServerReply reply = get("note.fo", "pdf");
        assertEquals("application/pdf", reply.getMimeType());
        // Only the PDF signature is checked; ISO-8859-1 maps each byte to one character.
        assertEquals("%PDF-", new String(reply.getContent(), 0, 5, "ISO-8859-1"));
    }

    @Test
    public void pageIsTransformedIntoAJspPageWithTheTagsOfItsParts() throws Exception
    {
        ServerReply reply = get("report.pgl", "jsp");
        String jsp = new String(reply.getContent(), "UTF-8");
        assertTrue(reply.getMimeType(), reply.getMimeType().startsWith("text/plain"));
        assertTrue(jsp, jsp.startsWith("<%@ taglib uri=\"http://branorel/server/taglib\" prefix=\"nc\" %>"));
        // The page's text becomes a p element, and its table becomes an nc:table tag whose name
        // attribute is written as table.
        assertTrue(jsp, jsp.contains("<p>Sales by quarter</p>\n<nc:table project=\"resBpage\" table=\"q.tbl\"/>\n"));
    }

    @Test
    public void pageIsTransformedIntoFOHoldingItsTableRenderedAsFO() throws Exception
    {
        String fo = new String(get("report.pgl", "fo").getContent(), "UTF-8");
        assertTrue(fo, fo.contains("<fo:flow flow-name=\"xsl-region-body\"><fo:block>Sales by quarter</fo:block>"));
        assertTrue(fo, fo.contains("<fo:table id=\"ncsdefaulttableid\"><fo:table-column/><fo:table-column/>"));
        // The table's data is rendered into the FO: the Q2 row's cells hold Q2 and 20, each in a
        // block-container whose overflow is hidden.
        assertTrue(fo, fo.contains("<fo:block>Q2</fo:block></fo:block-container></fo:table-cell><fo:table-cell>"
                                   + "<fo:block-container overflow=\"hidden\"><fo:block>20</fo:block>"));
    }

    // ---- rules and error paths

    @Test
    public void withoutARenderTypeTheFilesAreServedAsTheyAre() throws Exception
    {
        // png is not a render type for .fo, and html is not one for .pgl, so both files come back
        // unchanged.
        assertTrue(new String(get("note.fo", "png").getContent(), "UTF-8").contains("<fo:block>Quarterly note</fo:block>"));
        assertTrue(new String(get("report.pgl", "html").getContent(), "UTF-8").startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<page>"));
    }

    @Test
    public void anFOFileThatDoesNotParseIsAnsweredAsAServerErrorWithTheParsersReason() throws Exception
    {
        try
        {
            get("report.pgl.fo", "pdf");
            fail("a broken FO file is refused");
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("500 Internal Server Error"));
            // The parser's own reason for the unclosed elements is carried into the 500 page.
            assertTrue(e.getMessage(), e.getMessage().contains("must start and end within the same entity"));
        }
    }
}
