/*
 * Maps an HTTP status code to its reason phrase through commons-httpclient's HttpStatus.
 */
package telnovan.es.util;

import org.apache.commons.httpclient.HttpStatus;

/**
** HTTP protocol constants.
**/
public class HTTP
{
    /**
    ** Returns the standard reason phrase of a status code, such as "Not Found"
    ** for 404, or an empty string for a code that has none.
    **/
    public static String getStandardReason(int status)
    {
        String reason = HttpStatus.getStatusText(status);
        // HttpStatus returns null for a code it does not know; that becomes "", so callers never
        // receive null.
        return (reason == null) ? "" : reason;
    }
}
