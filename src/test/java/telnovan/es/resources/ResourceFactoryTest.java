/*
 * Checks which Resource class ResourceFactory builds for a URL. Patterns are tried in order and
 * matched case-sensitively; a URL that no pattern matches falls back to the file or directory
 * default. A path that climbs out of the root gets no resource at all.
 */
package telnovan.es.resources;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import telnovan.es.ServerFixture;
import telnovan.es.main.Main;
import telnovan.es.server.ServerReplyUtil;

public class ResourceFactoryTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        ServerFixture.setUp();
    }

    static Class classFor(String url)
    {
        // Only the class of the new resource matters here; the second argument is passed as null.
        return ResourceFactory.newResource(Main.m_agentContext, null, url).getClass();
    }

    @Test
    public void theFirstCaseSensitivelyMatchingResourceConfPatternChoosesTheClassInsideTheRoot() throws Exception
    {
        assertEquals(ChartResource.class, classFor("/projects/sample/sample.cdl"));
        assertEquals(TextTableResource.class, classFor("/projects/sample/sample.tbl"));
        // "/DATACACHE.nds" stands before "*.nds"
        assertEquals(DataCacheResource.class, classFor("/DATACACHE.nds"));
        assertEquals(NDSResource.class, classFor("/projects/sample/other.nds"));
        assertEquals(DebugResource.class, classFor("/DEBUG"));
        // no pattern: the file and directory defaults
        assertEquals(FileResource.class, classFor("/projects/sample/data.csv"));
        assertEquals(DirectoryResource.class, classFor("/projects/sample"));
        // "A.CDL" in upper case does not match the .cdl pattern, so it is served as a plain file.
        assertEquals(FileResource.class, classFor("/projects/sample/A.CDL"));
        // The ".." segments climb above the root, so no resource is made.
        assertNull("no path out of the root", ServerReplyUtil.getResource("/projects/../../conf/server.xml"));
    }
}
