package telnovan.es.resources;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import telnovan.es.ServerFixture;
import telnovan.es.server.ServerReplyUtil;
import telnovan.es.util.StringUtil;

public class DirectoryResourceTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        ServerFixture.setUp();
    }

    @Test
    public void browseListsTheEntriesAsSortedResourceItems() throws Exception
    {
        String reply = StringUtil.newString(ServerReplyUtil.getServerReply(
            "BROWSE", "/projects/sample", null, null, null, null).getContent());
        String[] lines = reply.split("\r\n");
        assertEquals("Status: OK", lines[0]);
        assertEquals("RecordCount: " + (lines.length - 2), lines[1]);
        assertTrue(lines[2].startsWith("Item: mimeType=\"text/csv\" url=\"/projects/sample/data.csv\" name=\"data.csv\""));
        long size = new File(ServerFixture.SHIPPED, "root/projects/sample/data.csv").length();
        assertTrue(lines[2].endsWith(" size=\"" + size + "\" sizeSuffix=\"Bytes\""));
        String[] names = new String[lines.length - 2];
        for (int i = 2; i < lines.length; i++)
            names[i - 2] = lines[i].replaceAll(".* name=\"([^\"]*)\".*", "$1");
        String[] sorted = names.clone();
        Arrays.sort(sorted);
        assertArrayEquals(sorted, names);
    }
}
