/*
 * Renders .tbl files over CachePlugIn data through the server's request path. The request's type
 * chooses HTML, CSV, FO or PDF, and assgt wraps the result in a ServerGeneratedTable. Each .tbl
 * sets one feature: a currency column, styles taken from a style sheet, pagination of two rows, or
 * a header with no data rows. nosource.tbl has no data source, for the error and lock test.
 * pageText pulls the shown text out of the PDF, so its cells can be checked as well as its
 * signature.
 */
package telnovan.es.resources;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.Inflater;

import org.junit.BeforeClass;
import org.junit.Test;

import branorel.server.api.ServerGeneratedTable;
import telnovan.es.ServerFixture;
import telnovan.es.server.ServerReplyUtil;
import telnovan.es.util.ServerReply;

/**
 * A table file (.tbl) on data from a cache data source, rendered by TextTableResource through the
 * server's own request path as HTML, CSV, FO, PDF and wrapped in a ServerGeneratedTable.
 */
public class TextTableResourceTest
{
    private static final String DIR = "/projects/resB/";

    @BeforeClass
    public static void setUp() throws Exception
    {
        // sales.ndx has a header and five rows, alpha to epsilon, at offsets 0 to 4; header.ndx
        // has only the header.
        ServerFixture.project("resB",
            "sales.ndx", "Class=telnovan.es.plugin.CachePlugIn\nName=sales\n"
              + "defaultData=Name,Amount\\nalpha,1234.5\\nbeta,2\\ngamma,3\\ndelta,4\\nepsilon,5\n",
            "header.ndx", "Class=telnovan.es.plugin.CachePlugIn\nName=header\ndefaultData=Name,Amount\n",
            "sales.css", ".hot { color: red; font-weight: bold }\n",
            "sales.tbl", "tableDataSource=sales.ndx\nfirstRowIsColumnNames=true\n"
              + "columnNames=COLUMN_0 COLUMN_1\nCOLUMN_1FormatType=CURRENCY\n",
            "styled.tbl", "tableDataSource=sales.ndx\nfirstRowIsColumnNames=true\n"
              + "tableStyleSheet=sales.css\ntableResolveStyles=true\ncolumnNames=COLUMN_0 COLUMN_1\nCOLUMN_1Class=hot\n",
            "paged.tbl", "tableDataSource=sales.ndx\nfirstRowIsColumnNames=true\n"
              + "tablePagination=true\ntablePaginationPageSize=2\n",
            "header.tbl", "tableDataSource=header.ndx\nfirstRowIsColumnNames=true\n",
            "nosource.tbl", "firstRowIsColumnNames=true\n");
    }

    private static ServerReply get(String table, String... params) throws Exception
    {
        return ServerFixture.reply(DIR + table, params);
    }

    private static String text(ServerReply reply) throws Exception
    {
        return new String(reply.getContent(), "UTF-8");
    }

    @Test
    public void htmlPageAtAnOffsetShowsThatPagesRowsAndLinksToTheOthers() throws Exception
    {
        // With pages of two rows, offset 2 is page 2, showing gamma and delta but not beta (page
        // 1) or epsilon (page 3).
        String html = text(get("paged.tbl", "offset", "2"));
        assertTrue(html, html.contains("<tr><td>gamma</td><td>3</td></tr>"));
        assertTrue(html, html.contains("<tr><td>delta</td><td>4</td></tr>"));
        assertFalse(html, html.contains("beta"));
        assertFalse(html, html.contains("epsilon"));
        assertTrue("page 1 and previous go to offset 0: " + html, html.contains("_goto(0)\">1</a>"));
        assertTrue("page 3 and next go to offset 4: " + html, html.contains("_goto(4)\">3</a>"));
        // The current page is written as a plain cell rather than a link.
        assertTrue("the current page is no link: " + html, html.contains("<td>2</td>"));
        assertTrue("pagination takes the descriptor's default alignment: " + html,
                   html.contains("<td align=\"CENTER\">"));
        assertTrue("the script's URL leaves this page's offset to the one it goes to: " + html,
                   html.contains("\"" + DIR + "paged.tbl?pageUpdate=true&offset=\" + offset"));
    }

    @Test
    public void csvHasOneLinePerRowAndQuotesACellHoldingTheDivider() throws Exception
    {
        ServerReply reply = get("sales.tbl", "type", "csv");
        String csv = text(reply);
        assertTrue(reply.getMimeType(), reply.getMimeType().startsWith("text/csv"));
        assertTrue(csv, csv.startsWith("Name,Amount\n"));
        // CURRENCY turns 1234.5 into $1,234.50. That value holds the comma divider, so it is
        // quoted, while $5.00 is not.
        assertTrue(csv, csv.contains("\nalpha,\"$1,234.50\"\n"));
        assertTrue(csv, csv.contains("\nepsilon,$5.00\n"));
        csv = text(get("paged.tbl", "type", "csv"));
        // paged.tbl sets no format, so its amounts stay raw, and CSV ignores its page size.
        assertTrue("a paginated table exports all its rows: " + csv, csv.contains("\nalpha,1234.5\n") && csv.contains("\nepsilon,5"));
    }

    @Test
    public void htmlCellsCarryTheStylesOfTheirClassInTheTableStyleSheet() throws Exception
    {
        String html = text(get("styled.tbl"));
        // tableResolveStyles copies the hot rules into each cell's style attribute and drops the
        // class attribute.
        assertTrue(html, html.contains("<td>alpha</td><td style=\"color: red; font-weight: bold; \">1234.5</td>"));
        assertFalse(html, html.contains("class="));
    }

    @Test
    public void foIsAPageHoldingTheTable() throws Exception
    {
        String fo = text(get("styled.tbl", "type", "fo"));
        // With no page size set, the FO page is 8.5in by 11in.
        assertTrue(fo, fo.contains("<fo:simple-page-master master-name=\"first\" \npage-height=\"11in\" page-width=\"8.5in\""));
        assertTrue(fo, fo.contains("<fo:table id=\"ncsdefaulttableid\"><fo:table-column></fo:table-column><fo:table-column></fo:table-column><fo:table-header>"));
        // The CSS properties become attributes of the cell's fo:block.
        assertTrue("the class's styles reach the cell's block: " + fo,
                   fo.contains("<fo:block color=\"red\" font-weight=\"bold\">1234.5</fo:block>"));
        assertTrue(fo, fo.endsWith("</fo:table-body></fo:table></fo:block>\n</fo:flow>\n</fo:page-sequence>\n</fo:root>"));
    }

    @Test
    public void pdfIsRenderedFromTheTablesFO() throws Exception
    {
        ServerReply reply = get("sales.tbl", "type", "pdf");
        byte[] pdf = reply.getContent();
        assertEquals("application/pdf", reply.getMimeType());
        // The first five bytes hold the PDF signature.
        assertEquals("%PDF-", new String(pdf, 0, 5, "ISO-8859-1"));
        String page = pageText(pdf);
        assertTrue(page, page.contains("epsilon"));
        // The currency format also reaches the PDF's cells.
        assertTrue(page, page.contains("$1,234.50"));
    }

    /** The text shown by the PDF's page content streams (FOP compresses them with Flate). */
    private static String pageText(byte[] pdf) throws Exception
    {
        // ISO-8859-1 maps each byte to one character, so an index found in raw is the same offset
        // in pdf.
        String raw = new String(pdf, "ISO-8859-1");
        StringBuilder text = new StringBuilder();
        // Each "stream\n" keyword marks the start of the stream data; adding 7 skips the keyword
        // and its newline.
        for (int at = raw.indexOf("stream\n"); at != -1; at = raw.indexOf("stream\n", at + 1))
        {
            Inflater inflater = new Inflater();
            inflater.setInput(pdf, at + 7, pdf.length - at - 7);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            try
            {
                // Inflate until it gives no more bytes, which happens once the stream ends or the
                // input runs out.
                for (int n; (n = inflater.inflate(buffer)) > 0; )
                    out.write(buffer, 0, n);
            }
            catch (Exception notFlate)
            {
                // A stream that is not Flate data makes inflate throw, and that stream is skipped.
                continue;
            }
            String ops = out.toString("ISO-8859-1");
            // strings shown by Tj or in TJ arrays: (text)
            for (int open = ops.indexOf('('); open != -1; open = ops.indexOf('(', open + 1))
                text.append(ops, open + 1, ops.indexOf(')', open)).append(open > 0 && ops.charAt(open - 1) == ']' ? " " : "");
        }
        return text.toString();
    }

    @Test
    public void assgtWrapsTheTableInAServerGeneratedTable() throws Exception
    {
        ServerReply reply = get("sales.tbl", "assgt", "true");
        assertTrue(reply.getMimeType(), reply.getMimeType().startsWith("text/xml"));
        ServerGeneratedTable table = ServerGeneratedTable.loadFromXML(reply.getContent());
        assertEquals(ServerGeneratedTable.ERROR_SUCCESS, table.getErrorType());
        String html = new String(table.getTableData(), "UTF-8");
        // Inside the wrapper, the currency cell is right-aligned with an inline style.
        assertTrue(html, html.contains("<tr><td>alpha</td><td style=\"text-align:right;\">$1,234.50</td></tr>"));
    }

    // ---- rules and error paths

    @Test
    public void aColumnFormatIsAppliedPrintfStyleToEachCell() throws Exception
    {
        // The sample project's table is used, with formats given in the request. INTEGER then
        // "%04d units" turns 10 into "0010 units", and "[%-3s]" pads 25 to "[25 ]".
        String table = text(ServerFixture.reply("/projects/sample/sample.tbl", "columnNames", "COLUMN_0 COLUMN_1 COLUMN_2",
            "COLUMN_1FormatType", "INTEGER", "COLUMN_1Format", "%04d units", "COLUMN_2Format", "[%-3s]"));
        assertTrue(table, table.contains("0010 units"));
        assertTrue(table, table.contains("0040 units"));
        assertTrue(table, table.contains("[25 ]"));
    }

    @Test
    public void aTableOfColumnNamesAloneIsMarkedNoData() throws Exception
    {
        ServerGeneratedTable table =
            ServerGeneratedTable.loadFromXML(get("header.tbl", "assgt", "true").getContent());
        // Only the header row is present, so the table is marked as having no data, yet the header
        // is still rendered.
        assertEquals(ServerGeneratedTable.ERROR_NO_DATA, table.getErrorType());
        assertTrue(new String(table.getTableData(), "UTF-8").contains("<td>Name</td>"));
    }

    @Test
    public void aFailedTableIsAnsweredWithItsReasonAndReleasesItsReadLockOnce() throws Exception
    {
        try
        {
            get("nosource.tbl");
            fail("a table without a data source is refused");
        }
        catch (Exception e)
        {
            // The refusal carries the table's own reason after "Table not generated:".
            assertTrue(e.getMessage(),
                       e.getMessage().contains("Table not generated:<br/>No tableDataSource defined in this table file"));
        }

        // a reader now holding the resource still keeps a writer out
        final Resource resource = ServerReplyUtil.getResource(DIR + "nosource.tbl");
        // The test holds the read lock itself and then starts a writer that must wait for it.
        resource.acquireReadLock();
        final CountDownLatch written = new CountDownLatch(1);
        Thread writer = new Thread()
        {
            public void run()
            {
                resource.acquireWriteLock();
                written.countDown();
                resource.releaseWriteLock();
            }
        };
        writer.start();
        // The writer should still be blocked after 500 ms. If it gets in, the read lock did not
        // keep it out.
        boolean writerGotIn = written.await(500, TimeUnit.MILLISECONDS);
        // The read lock is released only after the wait, so the writer can finish; the join is
        // bounded at 5000 ms in case it never does.
        resource.releaseReadLock();
        writer.join(5000);
        assertFalse("the write lock was granted while a reader held the resource", writerGotIn);
    }
}
