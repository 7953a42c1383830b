/*
 * Sends the DATACACHE operations over HTTP. It fills a cache entry by querying with a cacheKey and
 * default data, reads that entry back as XML, then removes one entry or all of them. It also
 * checks that put refuses missing parameters. get turns each reply into "status body" text, so an
 * empty 204 reply reads "204 ".
 */
package telnovan.es.resources;

import static org.junit.Assert.*;

import java.net.HttpURLConnection;
import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.Test;

import telnovan.es.ServerFixture;

public class DataCacheResourceJobTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        // Starts the HTTP server, since every request here goes over a real connection.
        ServerFixture.start();
    }

    /** Answers "status body" for the path, over HTTP as the administrator. */
    static String get(String path) throws Exception
    {
        HttpURLConnection connection = ServerFixture.open("GET", path, "Admin:admin");
        return connection.getResponseCode() + " " + ServerFixture.body(connection);
    }

    static String query(String resource, String key, String data) throws Exception
    {
        // The data holds commas and newlines, so it is URL-encoded. The entry lives for 600
        // seconds, long enough for the test to read it back.
        return get(resource + "?cacheKey=" + key + "&cacheLifeSpan=600&defaultData=" + URLEncoder.encode(data, "UTF-8"));
    }

    @Test
    public void theFallbackQueryFillsTheCacheThatGetServesAndRemoveEmpties() throws Exception
    {
        // Querying DATACACHE.nds with a new key stores the default data under that key and answers
        // the rows.
        assertEquals("200 (\"Region\",\"Sales\"),(\"East\",\"7\")", query("/DATACACHE.nds", "resA-1", "Region,Sales\nEast,7"));

        String entry = get("/DATACACHE?operation=get&cachekey=resA-1");
        assertTrue(entry, entry.startsWith("200 <?xml"));
        // The entry is written as one r per row holding one c per cell, with the cell value in v.
        assertTrue(entry, entry.contains("<nds><data><r><c v=\"Region\"/><c v=\"Sales\"/></r><r><c v=\"East\"/><c v=\"7\"/></r></data></nds>"));

        assertEquals("204 ", get("/DATACACHE?operation=remove&cachekey=resA-1"));
        // After remove, get finds nothing and answers an empty 204 rather than an error.
        assertEquals("204 ", get("/DATACACHE?operation=get&cachekey=resA-1"));
    }

    @Test
    public void removeAllEmptiesEveryEntry() throws Exception
    {
        // Plain /DATACACHE with a cacheKey fills an entry in the same way as DATACACHE.nds.
        query("/DATACACHE", "resA-2", "A\n1");
        query("/DATACACHE", "resA-3", "B\n2");
        assertTrue(get("/DATACACHE?operation=get&cachekey=resA-2").startsWith("200 "));

        assertEquals("204 ", get("/DATACACHE?operation=removeAll"));
        assertEquals("204 ", get("/DATACACHE?operation=get&cachekey=resA-2"));
        assertEquals("204 ", get("/DATACACHE?operation=get&cachekey=resA-3"));
    }

    @Test
    public void putNeedsItsParametersAndStoresNothingWithoutALicenceForXmlData() throws Exception
    {
        // The cachekey is checked first, and then the ncxml data.
        assertTrue(get("/DATACACHE?operation=put&ncxml=x&lifespan=60").contains("Invalid cacheKey."));
        assertTrue(get("/DATACACHE?operation=put&cachekey=resA-4&lifespan=60").contains("Invalid data."));

        String ncxml = "<?xml version=\"1.0\"?><nds><data><r><c v=\"A\"/></r></data></nds>";
        String stored = get("/DATACACHE?operation=put&cachekey=resA-4&lifespan=60&ncxml=" + URLEncoder.encode(ncxml, "UTF-8"));
        assertTrue(stored, stored.startsWith("500 ") && stored.contains("Unable to store data."));
        // The failed put leaves no entry behind.
        assertEquals("204 ", get("/DATACACHE?operation=get&cachekey=resA-4"));
    }
}
