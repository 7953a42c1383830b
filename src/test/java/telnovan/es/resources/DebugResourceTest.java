package telnovan.es.resources;

import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

import branorel.util.NFDebug;
import telnovan.es.ServerFixture;
import telnovan.es.server.ServerReplyUtil;
import telnovan.es.util.StringUtil;

public class DebugResourceTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        ServerFixture.setUp();
    }

    static String debugPage(String action, String flags) throws Exception
    {
        Hashtable params = new Hashtable();
        params.put("action", action);
        params.put("flags", flags);
        return StringUtil.newString(ServerReplyUtil.getServerReply("/DEBUG", params).getContent());
    }

    @Test
    public void turnsANamedDebugFlagOnAndOff() throws Exception
    {
        String page = debugPage("seton", "http");
        assertTrue(NFDebug.enabled(64L));
        assertFalse(NFDebug.enabled(8L));
        assertTrue(page.contains("DEBUG?action=setoff&flags=http\">ON"));
        assertTrue(page.contains("DEBUG?action=seton&flags=jdbc\">OFF"));

        page = debugPage("setoff", "HTTP");
        assertFalse(NFDebug.enabled(64L));
        assertTrue(page.contains("DEBUG?action=seton&flags=http\">OFF"));
    }
}
