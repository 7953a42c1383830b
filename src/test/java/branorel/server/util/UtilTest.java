/*
 * Checks that Util turns a parameter table into a URL-encoded query string, leaving out excepted
 * keys, both on its own after a '?' and appended with '&' to a URL that already has a query.
 */
package branorel.server.util;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class UtilTest
{
    @Test
    public void aQueryStringFromUnencodedParametersIsEncodedAndLeavesTheExceptedOnesOut() throws Exception
    {
        Hashtable params = new Hashtable();
        // Only one entry survives the exception list, so the expected strings do not depend on
        // Hashtable iteration order; the space becomes '+' while '&' and '=' in the value are
        // percent-encoded.
        params.put("a b", "x&y=z");
        params.put("skip", "1");
        Vector except = new Vector();
        except.add("skip");
        assertEquals("?a+b=x%26y%3Dz", Util.createQueryString(params, except));
        assertEquals("page.jsp?p=1&a+b=x%26y%3Dz", Util.appendToQueryString(params, except, "page.jsp?p=1"));
    }
}
