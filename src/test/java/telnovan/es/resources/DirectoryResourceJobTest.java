package telnovan.es.resources;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.junit.BeforeClass;
import org.junit.Test;

import telnovan.es.ServerFixture;
import telnovan.es.main.Main;
import telnovan.es.server.ServerReplyUtil;
import telnovan.es.util.StringUtil;

public class DirectoryResourceJobTest
{
    static final String ADMIN = "Admin:admin";

    @BeforeClass
    public static void setUp() throws Exception
    {
        File root = new File(ServerFixture.setUp(), "root/projects");
        for (String name : new String[] {"resA-dir/b.txt", "resA-dir/sub/c.txt", "resA-hidden/d.txt"})
        {
            File file = new File(root, name);
            file.getParentFile().mkdirs();
            try (FileWriter out = new FileWriter(file))
            {
                out.write(name);
            }
        }
    }

    static String body(HttpURLConnection connection) throws Exception
    {
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; in != null && (b = in.read()) != -1; )
            out.write(b);
        return out.toString("UTF-8");
    }

    @Test
    public void getListsTheFolderAsAnHtmlTableWithFoldersFirst() throws Exception
    {
        HttpURLConnection listing = ServerFixture.open("GET", "/projects/resA-dir", ADMIN);
        assertEquals(200, listing.getResponseCode());
        assertEquals("text/html", listing.getContentType().split(";")[0]);
        String html = body(listing);
        assertTrue(html, html.contains("<caption>Directory Listing for /projects/resA-dir/<br>Up To <a href=\"/projects/\">/projects/</a></caption>"));
        int sub = html.indexOf("<tr><td><a href=\"/projects/resA-dir/sub/\">sub/</a></td><td></td>");
        int file = html.indexOf("<tr><td><a href=\"/projects/resA-dir/b.txt\">b.txt</a></td><td>0.1 KB</td>");
        assertTrue(html, sub != -1 && file > sub);
    }

    @Test
    public void browseWritesOneResourceItemPerEntry() throws Exception
    {
        String reply = StringUtil.newString(ServerReplyUtil.getServerReply(
            "BROWSE", "/projects/resA-dir", null, null, null, null).getContent());
        String[] lines = reply.split("\r\n");
        assertEquals("RecordCount: 2", lines[1]);
        assertTrue(lines[2], lines[2].startsWith("Item: mimeType=\"application/x-navidir\" url=\"/projects/resA-dir/sub\" name=\"sub\""));
        assertTrue(lines[2], lines[2].endsWith(" size=\"1\" sizeSuffix=\"Items\""));
        assertTrue(lines[3], lines[3].startsWith("Item: mimeType=\"text/plain\" url=\"/projects/resA-dir/b.txt\" name=\"b.txt\""));
    }

    @Test
    public void withListingDisallowedOnlyInternalRequestsList() throws Exception
    {
        Main.m_agentContext.setProperty("AllowDirectoryListing", "false");
        try
        {
            HttpURLConnection refused = ServerFixture.open("GET", "/projects/resA-hidden", ADMIN);
            assertEquals(403, refused.getResponseCode());
            assertTrue(body(refused).contains("Directory Listing Denied"));
            String internal = StringUtil.newString(ServerReplyUtil.getServerReply("/projects/resA-hidden").getContent());
            assertTrue(internal, internal.contains("d.txt</a>"));
        }
        finally
        {
            Main.m_agentContext.remove("AllowDirectoryListing");
        }
    }
}
