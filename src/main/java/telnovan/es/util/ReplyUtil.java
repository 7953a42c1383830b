package telnovan.es.util;

import java.net.URL;
import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;

/** Helpers for building standard replies. */
public class ReplyUtil {

    /** Used to determine if transaction parameters for replies should include
     * some directives aimed at an automated application versus a human-friendly
     * description of things such as HTTP status codes.
     * @return true if the request parameter is not null and the value of the
     * "user-agent" header starts with "netchartsserver".
     * @param request the request object to examine
     */
    public static boolean isProgrammaticRequest(Request request) {
        if (request == null || request.getUserAgent() == null) {
            return false;
        }

        // Only the header side is lower-cased; the prefix is already lower case, so the match
        // ignores case.
        return request.getUserAgent().toLowerCase().
            startsWith("netchartsserver");
    }

    public static boolean createPlainReply(Reply reply) {
        // Plain text versus HTML is decided by the flag stored in the reply, not by the request.
        return reply.isProgrammatic();
    }

    public static void createReplyMessage(Reply reply,
                                          int status,
                                          String message) {
        reply.setStatus(status);
        reply.setContentType("text/html");
        reply.setContentLength(message.length());
        reply.setContent(message);
    }

    public static void createReplyPage(Reply reply,
                                       int status,
                                       String message) {
        createReplyPage(reply, status, statusLine(status), message);
    }

    public static void createReplyPage(Reply reply,
                                       int status,
                                       String statusText,
                                       String message)
    {
        StringBuffer buf = new StringBuffer();
        // A plain reply is the status text, a newline, then the message. The content type is not
        // set here, so it keeps whatever the reply already had.
        if(createPlainReply(reply)) {
            buf.append(statusText);
            buf.append("\n");
            buf.append(message);
        } else {
            buf.append("<html><body bgcolor=white text=black>\n");
            buf.append("<h2>" + statusText + "</h2>\n");
            // The message is inserted without escaping; notFound and notImplemented escape the
            // URLs they embed through URLUtil.encodeWithHTMLElements.
            buf.append(message + "\n");
            buf.append("</body></html>");
            reply.setContentType("text/html");
        }
        reply.setStatus(status);
        reply.setContent(buf.toString());
    }

    public static void notModified(Reply reply) {
        reply.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
    }

    public static void notFound(Reply reply, URL url)
    {
        notFound(reply, url.toExternalForm());
    }

    public static void notFound(Reply reply, String url)
    {
        int status = HttpServletResponse.SC_NOT_FOUND;
        String message = null;
        if(createPlainReply(reply)) {
            // The plain variant embeds the URL as is, since no HTML is rendered.
            message = "The URL \"" + url + "\" that you requested was not found";
        } else {
            message = "The URL <b>" + URLUtil.encodeWithHTMLElements(url)
                + "</b> that you requested was not found";
        }

        createReplyPage(reply, status, message);
    }

    public static void serviceUnavailable(Reply reply)
    {
        createReplyPage(reply, HttpServletResponse.SC_SERVICE_UNAVAILABLE,
                        "The maximum number of concurrent connections has been exceeded");
    }

    public static void serviceUnavailable(Reply reply, String mimeType)
    {
        createReplyPage(reply, HttpServletResponse.SC_SERVICE_UNAVAILABLE,
                        "This copy of the @PRODNAME@ is not licensed for the output type \""
                        + mimeType + "\"");
    }

    public static void notImplemented(Reply reply, String meth, URL url) {
        int status = HttpServletResponse.SC_NOT_IMPLEMENTED;
        String message = null;
        if(createPlainReply(reply)) {
            message = "The method \"" + meth
                + "\" is not implemented for the URL \"" + url + "\"";
        } else {
            message = "The method <b>" + meth
                + "</b> is not implemented for the URL <b>" +
                URLUtil.encodeWithHTMLElements(url.toString()) +  "</b>";
        }

        createReplyPage(reply, status, message);
    }

    public static void internalServerError(Reply reply, String message) {
        createReplyPage(reply,
                        HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                        message);
    }

    public static void internalServerError(Reply reply, Exception e) {
        int status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        // The exception message is formatted for HTML before being placed in the page; the stack
        // trace goes to standard error.
        String message = StringUtil.formatForHtml(e.getMessage());
        e.printStackTrace();
        createReplyPage(reply, status, message);
    }

    /** Returns the status code followed by its standard reason phrase. */
    private static String statusLine(int status) {
        // For example, status 404 becomes "404 " followed by what HTTP.getStandardReason returns
        // for 404.
        return String.valueOf(status) + " " + HTTP.getStandardReason(status);
    }

    /** Return a hashtable that has been stored away in the reply, or null
     * if one has not been set.
     * @see #setVarHashtable
     */
    public static Hashtable getVarHashtable(Reply reply, String key) {
        // Throws ClassCastException if the state stored under the key is not a Hashtable.
        return (Hashtable)reply.getState(key);
    }

    /** Store a hashtable into the reply for later use.
     * @see #getVarHashtable
     */
    public static void setVarHashtable(Reply reply,
                                       String key,
                                       Hashtable valueTable)
    {
        reply.setState(key, valueTable);
    }

}
