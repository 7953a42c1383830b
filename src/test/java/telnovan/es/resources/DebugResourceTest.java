/*
 * Switches named debug flags on and off through the DEBUG resource and checks the log. A file load
 * made while the http flag was on appears in showlog, and one made after it was turned off does
 * not. Log output is enabled at the start and always disabled in finally, so later tests do not
 * write to the log.
 */
package telnovan.es.resources;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;

import org.junit.BeforeClass;
import org.junit.Test;

import branorel.util.NFDebug;
import telnovan.es.ServerFixture;

public class DebugResourceTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        ServerFixture.project("resA-debug", "on.txt", "on", "off.txt", "off");
    }

    static String get(String path) throws Exception
    {
        HttpURLConnection connection = ServerFixture.open("GET", path, "Admin:admin");
        // Every DEBUG action and file request here must answer 200; the helper fails the test on
        // any other status.
        assertEquals(200, connection.getResponseCode());
        return ServerFixture.body(connection);
    }

    @Test
    public void namedFlagsTurnOnAndOffAndShowlogShowsWhatTheyWroteToTheLog() throws Exception
    {
        assertTrue(get("/DEBUG?action=enablelog").contains("Log File Output:<a href=\"DEBUG?action=disablelog\">ON</a>"));
        try
        {
            String page = get("/DEBUG?action=seton&flags=http");
            // Checks NFDebug directly as well as the page, so the flag is known to be set in the
            // process and not only shown.
            assertTrue(NFDebug.enabled(64L));
            assertFalse(NFDebug.enabled(8L));
            assertTrue(page, page.contains("DEBUG?action=setoff&flags=http\">ON"));
            // The page links each flag to its opposite action: http now offers setoff, jdbc still
            // offers seton.
            assertTrue(page, page.contains("DEBUG?action=seton&flags=jdbc\">OFF"));
            get("/projects/resA-debug/on.txt");

            // "HTTP" in upper case turns off the flag set as "http", so flag names are matched
            // regardless of case.
            page = get("/DEBUG?action=setoff&flags=HTTP");
            assertFalse(NFDebug.enabled(64L));
            assertTrue(page, page.contains("DEBUG?action=seton&flags=http\">OFF"));
            get("/projects/resA-debug/off.txt");

            String log = get("/DEBUG?action=showlog");
            assertTrue(log, log.contains("FileResource: LOADING FILE: /projects/resA-debug/on.txt"));
            // off.txt was loaded after the flag went off, so nothing about it reaches the log.
            assertFalse(log, log.contains("off.txt"));
        }
        finally
        {
            get("/DEBUG?action=disablelog");
        }
    }
}
