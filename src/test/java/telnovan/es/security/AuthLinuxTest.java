/*
 * Switches ServerDatabase's native login policy by class name to AuthLinux for host localhost,
 * checks that it refuses root, lists no native users and still lets the local admin in, then
 * restores the base AuthPolicy.
 */
package telnovan.es.security;

import static org.junit.Assert.*;

import org.junit.Test;

import telnovan.es.ServerFixture;
import telnovan.es.db.ServerDatabase;

/**
 * The native login policy loaded by name, as the server configures it, on the stand-in native
 * library: it refuses every user and lists none, while local users still sign in by password.
 */
public class AuthLinuxTest
{
    @Test
    public void theNativeLoginRefusesEveryUserAndListsNone() throws Exception
    {
        ServerFixture.setUp();
        // The policy is set through a static call, so the reset in finally keeps it out of later
        // tests even when an assertion here fails.
        try
        {
            ServerDatabase.setNativeAuthPolicy("telnovan.es.security.AuthLinux", "localhost");
            assertFalse(ServerDatabase.authenticateUser("root", "root"));
            assertEquals(0, ServerDatabase.getNativeUserListing().size());
            assertTrue("a local user is not asked of the native policy", ServerDatabase.authenticateAdmin("admin"));
        }
        finally
        {
            // the base policy, which answers as no native policy does
            ServerDatabase.setNativeAuthPolicy(AuthPolicy.class.getName(), "");
        }
    }
}
