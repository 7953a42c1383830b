/*
 * Lists project folders three ways. GET over HTTP answers an HTML table; the BROWSE method answers
 * CRLF-separated Status, RecordCount and Item lines. With AllowDirectoryListing false, HTTP
 * requests are refused while internal requests still list. Both ways put folders before files. Two
 * projects are used so that the refused listing does not affect the other tests.
 */
package telnovan.es.resources;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;

import org.junit.BeforeClass;
import org.junit.Test;

import telnovan.es.ServerFixture;
import telnovan.es.main.Main;
import telnovan.es.server.ServerReplyUtil;
import telnovan.es.util.StringUtil;

public class DirectoryResourceTest
{
    static final String ADMIN = "Admin:admin";

    @BeforeClass
    public static void setUp() throws Exception
    {
        // b.txt holds its own path text, 14 bytes, which BROWSE reports as 14 Bytes and the HTML
        // as 0.1 KB.
        ServerFixture.project("resA-dir", "b.txt", "resA-dir/b.txt", "sub/c.txt", "c");
        ServerFixture.project("resA-hidden", "d.txt", "d");
    }

    @Test
    public void getListsTheFolderAsAnHtmlTableWithFoldersFirst() throws Exception
    {
        HttpURLConnection listing = ServerFixture.open("GET", "/projects/resA-dir", ADMIN);
        assertEquals(200, listing.getResponseCode());
        assertEquals("text/html", listing.getContentType().split(";")[0]);
        String html = ServerFixture.body(listing);
        assertTrue(html, html.contains("<caption>Directory Listing for /projects/resA-dir/<br>Up To <a href=\"/projects/\">/projects/</a></caption>"));
        // A folder row has an empty size cell, and its link ends with "/".
        int sub = html.indexOf("<tr><td><a href=\"/projects/resA-dir/sub/\">sub/</a></td><td></td>");
        int file = html.indexOf("<tr><td><a href=\"/projects/resA-dir/b.txt\">b.txt</a></td><td>0.1 KB</td>");
        // Both rows must be present, and the folder's row must come before the file's.
        assertTrue(html, sub != -1 && file > sub);
    }

    @Test
    public void browseWritesOneResourceItemPerEntryFoldersFirst() throws Exception
    {
        String reply = StringUtil.newString(ServerReplyUtil.getServerReply(
            "BROWSE", "/projects/resA-dir", null, null, null, null).getContent());
        String[] lines = reply.split("\r\n");
        assertEquals("Status: OK", lines[0]);
        assertEquals("RecordCount: 2", lines[1]);
        assertTrue(lines[2], lines[2].startsWith("Item: mimeType=\"application/x-navidir\" url=\"/projects/resA-dir/sub\" name=\"sub\""));
        // A folder's size counts its entries, and sub holds only c.txt.
        assertTrue(lines[2], lines[2].endsWith(" size=\"1\" sizeSuffix=\"Items\""));
        assertTrue(lines[3], lines[3].startsWith("Item: mimeType=\"text/plain\" url=\"/projects/resA-dir/b.txt\" name=\"b.txt\""));
        assertTrue(lines[3], lines[3].endsWith(" size=\"14\" sizeSuffix=\"Bytes\""));
    }

    @Test
    public void withListingDisallowedOnlyInternalRequestsList() throws Exception
    {
        // The property is set on the shared agent context, so finally removes it to let the other
        // tests list again.
        Main.m_agentContext.setProperty("AllowDirectoryListing", "false");
        try
        {
            HttpURLConnection refused = ServerFixture.open("GET", "/projects/resA-hidden", ADMIN);
            assertEquals(403, refused.getResponseCode());
            assertTrue(ServerFixture.body(refused).contains("Directory Listing Denied"));
            // The same folder still lists when asked through ServerReplyUtil, so the rule only
            // refuses HTTP requests.
            String internal = StringUtil.newString(ServerReplyUtil.getServerReply("/projects/resA-hidden").getContent());
            assertTrue(internal, internal.contains("d.txt</a>"));
        }
        finally
        {
            Main.m_agentContext.remove("AllowDirectoryListing");
        }
    }
}
