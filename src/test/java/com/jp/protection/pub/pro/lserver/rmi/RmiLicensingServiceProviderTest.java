/*
 * Checks that RmiLicensingServiceProvider, given no address, throws IllegalStateException instead
 * of creating a licensing service, and leaves its remote server field null.
 */
package com.jp.protection.pub.pro.lserver.rmi;

import static org.junit.Assert.*;

import org.junit.Test;

public class RmiLicensingServiceProviderTest
{
    /** Without a licensing server address the provider opens no service and looks nothing up. */
    @Test
    public void noServiceWithoutAddress()
    {
        RmiLicensingServiceProvider provider = new RmiLicensingServiceProvider();
        try {
            // The IllegalStateException is the expected outcome; any other exception fails the
            // test.
            provider.createLicensingService(null);
            fail("a service was created without an address");
        } catch (IllegalStateException expected) {
        }
        assertNull(provider.fRemoteLicensingServer);
    }
}
