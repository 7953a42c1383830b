/*
 * Checks that a failed chart is answered with the detailed message page, filled in with the
 * request's error.
 */
package telnovan.es.resources;

import static org.junit.Assert.*;


import org.junit.Test;

import telnovan.es.ServerFixture;
import telnovan.es.server.ServerReplyUtil;

/**
 * Values substituted into a server page by NFKeyFilter. Main's own use (the configuration with
 * $(KEY) items) is reached only behind its first blank hidden key, so this takes HttpResource's
 * use: a chart that cannot be drawn answers with html/DetailedMessage.html, filled in with the
 * error and with the ServerName of conf/server.xml.
 */
public class ServerPageFilterTest
{
    @Test
    public void aChartErrorFillsTheDetailedMessagePage() throws Exception
    {
        // The chart has a size but no ChartType, so rendering it as a PNG must fail.
        ServerFixture.project("dbkit-pages", "untyped.cdl", "ChartSize = (200, 100);\n");
        try
        {
            ServerReplyUtil.getServerReply("/projects/dbkit-pages/untyped.cdl?type=png");
            fail("a chart without a type is an error");
        }
        catch (Exception e)
        {
            // The error page arrives as the exception's message.
            String page = e.getMessage();
            assertTrue(page, page.contains("<head><title>500 Internal Server Error</title></head>"));
            assertTrue(page, page.contains("<p>Could not create PNG for Chart: /projects/dbkit-pages/untyped.cdl</p>"));
            assertTrue(page, page.contains("<pre>No ChartType parameter found in the chart template.</pre>"));
            assertTrue(page, page.contains("<small>BranoRelServer "));
            // No "$" left means every key in the page was substituted.
            assertFalse(page, page.contains("$"));
        }
    }
}
