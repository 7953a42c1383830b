/*
 * Drives the EJB connector and the data cache connector against a BranoRelServerEJB found through
 * JNDI. The in-process context factory is named in java.naming.factory.initial, and the old value
 * of that property is put back after each test. One test reads a project file and round-trips a
 * data cache entry through the bean; the other removes the factory property so that no bean can be
 * found.
 */
package branorel.server.api;

import static org.junit.Assert.*;

import java.util.Hashtable;

import javax.naming.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import telnovan.es.ServerFixture;
import telnovan.es.util.ServerReply;

/**
 * The EJB connector looking up BranoRelServerEJB through JNDI (the in-process naming stand-in,
 * selected with java.naming.factory.initial) for a server reply and the data cache; without a
 * naming provider every call comes back empty.
 */
public class BranoRelServerEJBConnectorTest
{
    private String factory;

    @Before
    public void selectTheInProcessNaming() throws Exception
    {
        ServerFixture.setUp();
        // setProperty returns the previous value, which is kept so that restoreTheNaming can put
        // it back.
        factory = System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "branorel.server.ejb.InProcessContextFactory");
    }

    @After
    public void restoreTheNaming()
    {
        // A property that was absent before is removed again rather than left set.
        if (factory == null)
            System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        else
            System.setProperty(Context.INITIAL_CONTEXT_FACTORY, factory);
    }

    @Test
    public void getsAServerReplyAndUsesTheDataCacheThroughTheBean() throws Exception
    {
        ServerFixture.project("outside", "ejb.txt", "through the bean");

        BranoRelServerEJBConnector connector = new BranoRelServerEJBConnector();
        ServerReply reply = connector.getServerReply("/projects/outside/ejb.txt", new Hashtable(), null);
        assertEquals("through the bean", new String(reply.getContent(), "UTF-8"));
        // Only the prefix is checked, so a charset suffix on the type is allowed.
        assertTrue(reply.getMimeType(), reply.getMimeType().startsWith("text/plain"));

        DataCacheConnector cache = new DataCacheConnector();
        Object[][] data = {{"Region", "Sales"}, {"North", 10}};
        // The last argument, 60, is the entry's lifetime passed to the cache.
        cache.putEmbeddedDataCacheEntry("outsideEjb", data, 60);
        assertArrayEquals(data, cache.getEmbeddedDataCacheEntry("outsideEjb", false));
        // In-process, the bean's cache and the local one are the same, so the entry put through
        // the bean is visible locally.
        assertArrayEquals("the local cache is the one the bean filled", data, cache.getLocalDataCacheEntry("outsideEjb", false));
        cache.removeEmbeddedDataCacheEntry("outsideEjb");
        assertNull(cache.getEmbeddedDataCacheEntry("outsideEjb", false));
    }

    @Test
    public void answersNullWhenTheServerRefusesOrNoBeanIsFound() throws Exception
    {
        BranoRelServerEJBConnector connector = new BranoRelServerEJBConnector();
        assertNull("the bean's error is only logged", connector.getServerReply("/projects/outside/missing.txt", null, null));

        // Clearing the factory leaves no naming provider for the following lookups.
        System.clearProperty(Context.INITIAL_CONTEXT_FACTORY);
        assertNull(connector.getEncoding());
        assertNull(connector.getDataCacheEntry("outsideEjb", Boolean.FALSE));
        // The put must quietly have no effect rather than throw, and nothing reaches the local
        // cache.
        connector.putDataCacheEntry("outsideNoBean", new Object[][] {{"a"}}, 60);
        assertNull(new DataCacheConnector().getLocalDataCacheEntry("outsideNoBean", false));
    }
}
