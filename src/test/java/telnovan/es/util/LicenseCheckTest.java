/*
 * Runs the license check against the fixture directory, which holds no valid license. Before the
 * check runs, the /LICENSE resource answers with a 500 that says the license is missing. After a
 * failed check the license counts as expired and even an ordinary table request fails with a
 * license error. These tests share static state in License, so tearDown resets it after each one
 * so that neither test depends on the other's order.
 */
package telnovan.es.util;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;

import telnovan.es.ServerFixture;
import telnovan.es.server.ServerReplyUtil;

public class LicenseCheckTest
{
    @Test
    public void beforeTheCheckTheLicenseResourceReportsThatThereIsNone() throws Exception
    {
        ServerFixture.setUp();
        try
        {
            // getServerReply reports a failed reply by throwing, and the message carries the HTTP
            // status line and the reason text.
            ServerReplyUtil.getServerReply("/LICENSE");
            fail("answered a licence");
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("500 Internal Server Error"));
            assertTrue(e.getMessage(), e.getMessage().contains("License is missing"));
        }
    }

    @Test
    public void theCheckRefusesAndThenEveryRequestGetsLicenseError() throws Exception
    {
        File dir = ServerFixture.setUp();
        // With no valid license in the fixture directory, the check returns an Info that is not
        // valid and leaves License in the expired state.
        branorel.common.license.License.Info info = License.check(null, dir, false);
        assertFalse(info.isValid());
        assertTrue(License.isExpired(null));
        try
        {
            ServerReplyUtil.getServerReply("/projects/sample/sample.tbl");
            fail("answered without a licence");
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage(), e.getMessage().contains("License Error"));
        }
    }

    /**
     * Puts back the state behind Main's first blank hidden key, where the check has not run, for
     * the other tests.
     */
    @After
    public void tearDown() throws Exception
    {
        // The fields are private statics, so reflection reaches them and null serves as the
        // receiver. If either field is renamed, getDeclaredField throws and every test in this
        // class fails in tearDown.
        Field expired = License.class.getDeclaredField("expired");
        expired.setAccessible(true);
        expired.setBoolean(null, false);
        Field info = License.class.getDeclaredField("info");
        info.setAccessible(true);
        info.set(null, null);
    }
}
