/*
 * Builds a complete MIME message in memory, then sends it in one SMTP session. The public methods
 * write the common headers with writeHeaders and add their own content headers and parts through
 * writeContent. They hand the finished text to send, which runs HELO, MAIL FROM, RCPT TO and DATA
 * in that order, each checked by expect. The only state is the host and port set through setHost
 * and read by each send.
 */
package branorel.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sends mail to an SMTP server over a plain socket (RFC 5321), one message per connection.
 * <p>
 * The host is "name" (port 25) or "name:port". A message goes from one sender to one recipient;
 * its body parts are written with the given content transfer encoding: "base64" content is
 * already base64 text and is broken into lines of 76 characters, other content is sent as text
 * lines. A reply of the server that refuses a step ends the session with an IOException that
 * holds the reply.
 */
public class NFSmtpClient
{
    public static final int DEFAULT_PORT = 25;

    /** The time (ms) to wait for the server to connect or reply. */
    protected static final int TIMEOUT = 60000;

    protected String host = "localhost";
    protected int port = DEFAULT_PORT;

    /** Sets the mail server, as "name" or "name:port". */
    public void setHost(String host)
    {
        // Only a single colon separates a port, so "mail:2525" gives host "mail" and port 2525. A
        // name with several colons, or one starting with ':', is taken whole with port 25. A port
        // that is not a number throws NumberFormatException.
        int colon = host.lastIndexOf(':');
        if (colon > 0 && host.indexOf(':') == colon) {
            this.host = host.substring(0, colon).trim();
            this.port = Integer.parseInt(host.substring(colon + 1).trim());
        } else {
            this.host = host.trim();
            this.port = DEFAULT_PORT;
        }
    }

    /** Sends a plain text message. */
    public void sendMsg(String from, String to, String subject, String body)
        throws IOException
    {
        sendMsg(from, to, subject, body, "7bit", "text/plain; charset=us-ascii", null);
    }

    /**
     * Sends a message of the given content type and transfer encoding (e.g. an html page, "7bit",
     * "text/html"); baseUrl, if not null, is sent as the Content-Location the relative links of
     * the content are resolved against.
     */
    public void sendMsg(String from, String to, String subject, String body,
                        String encoding, String contentType, String baseUrl)
        throws IOException
    {
        StringBuffer msg = new StringBuffer();
        writeHeaders(msg, from, to, subject);
        msg.append("Content-Type: ").append(contentType).append("\r\n");
        msg.append("Content-Transfer-Encoding: ").append(encoding).append("\r\n");
        if (baseUrl != null)
            msg.append("Content-Location: ").append(baseUrl).append("\r\n");
        // The empty line separates the headers from the body; without it the first body line would
        // be read as a header.
        msg.append("\r\n");
        writeContent(msg, body, encoding);
        send(from, to, msg);
    }

    /**
     * Sends a message of two parts (multipart/mixed): a text and a second text.
     */
    public void sendMsgWithAttachment(String from, String to, String subject,
                                      String encoding1, String contentType1, String body1,
                                      String encoding2, String contentType2, String body2)
        throws IOException
    {
        sendMsgWithAttachment(from, to, subject, encoding1, contentType1, body1,
                              encoding2, contentType2, null, null, body2);
    }

    /**
     * Sends a message of two parts (multipart/mixed): a text and an attachment with the given
     * file name and description (each may be null).
     */
    public void sendMsgWithAttachment(String from, String to, String subject,
                                      String encoding1, String contentType1, String body1,
                                      String encoding2, String contentType2,
                                      String fileName, String description, String body2)
        throws IOException
    {
        // The boundary is built from the current time in milliseconds and this object's identity
        // hash, both in hex.
        String boundary = "----=_Part_" + Long.toHexString(System.currentTimeMillis()) +
                          "_" + Integer.toHexString(System.identityHashCode(this));
        StringBuffer msg = new StringBuffer();
        writeHeaders(msg, from, to, subject);
        msg.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n");
        msg.append("\r\n");
        msg.append("This is a multi-part message in MIME format.\r\n");

        // Each part opens with "--" and the boundary on a line of its own, and the closing line
        // adds "--" after the boundary as well. MIME readers skip the preamble text before the
        // first boundary.
        msg.append("--").append(boundary).append("\r\n");
        msg.append("Content-Type: ").append(contentType1).append("\r\n");
        msg.append("Content-Transfer-Encoding: ").append(encoding1).append("\r\n");
        msg.append("\r\n");
        writeContent(msg, body1, encoding1);

        msg.append("--").append(boundary).append("\r\n");
        msg.append("Content-Type: ").append(contentType2);
        // A null fileName leaves out both the name parameter and the Content-Disposition header,
        // and a null description leaves out Content-Description.
        if (fileName != null)
            msg.append("; name=\"").append(fileName).append('"');
        msg.append("\r\n");
        msg.append("Content-Transfer-Encoding: ").append(encoding2).append("\r\n");
        if (description != null)
            msg.append("Content-Description: ").append(description).append("\r\n");
        if (fileName != null)
            msg.append("Content-Disposition: attachment; filename=\"").append(fileName)
               .append("\"\r\n");
        msg.append("\r\n");
        writeContent(msg, body2, encoding2);

        msg.append("--").append(boundary).append("--\r\n");
        send(from, to, msg);
    }

    // the headers every message has
    private static void writeHeaders(StringBuffer msg, String from, String to, String subject)
    {
        // Locale.US keeps day and month names in English as mail Date headers expect, whatever the
        // default locale. Z writes the zone as a numeric offset.
        SimpleDateFormat df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);
        msg.append("Date: ").append(df.format(new Date())).append("\r\n");
        msg.append("From: ").append(from).append("\r\n");
        msg.append("To: ").append(to).append("\r\n");
        msg.append("Subject: ").append(subject == null ? "" : subject).append("\r\n");
        msg.append("MIME-Version: 1.0\r\n");
    }

    // the content of a part as CRLF lines: base64 text in lines of 76, other text line by line
    private static void writeContent(StringBuffer msg, String content, String encoding)
    {
        // Null content becomes an empty part. Base64 content first has every whitespace character
        // removed, so its own line breaks are dropped. It is then cut into lines of at most 76
        // characters, the MIME limit for encoded lines.
        if (content == null)
            content = "";
        if ("base64".equalsIgnoreCase(encoding)) {
            StringBuffer b64 = new StringBuffer();
            for (int i = 0; i < content.length(); i++) {
                char c = content.charAt(i);
                if (!Character.isWhitespace(c))
                    b64.append(c);
            }
            for (int i = 0; i < b64.length(); i += 76)
                msg.append(b64.substring(i, Math.min(b64.length(), i + 76))).append("\r\n");
        } else {
            // Text is split at each '\n', and a '\r' right before it is dropped; every line then
            // gets CRLF. "a\nb\r\n" gives "a" and "b", each ending in CRLF. A final newline adds
            // no empty line, and empty content gives no lines at all.
            int i = 0;
            while (i < content.length()) {
                int nl = content.indexOf('\n', i);
                int end = nl == -1 ? content.length() : nl;
                int next = nl == -1 ? content.length() : nl + 1;
                if (end > i && content.charAt(end - 1) == '\r')
                    end--;
                msg.append(content, i, end).append("\r\n");
                i = next;
            }
        }
    }

    // one SMTP session that sends the message
    private void send(String from, String to, StringBuffer msg) throws IOException
    {
        // Connecting and every read wait at most TIMEOUT; a read that runs out throws an
        // IOException. That exception reaches the caller after the finally block has closed the
        // socket.
        Socket socket = new Socket();
        try {
            socket.connect(new java.net.InetSocketAddress(host, port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            BufferedReader in = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
            OutputStream out = socket.getOutputStream();

            // The server greeting must be read before the first command is sent.
            expect(in, 220);
            String localHost;
            try {
                // If the local name cannot be found, "localhost" is used for HELO.
                localHost = InetAddress.getLocalHost().getHostName();
            } catch (IOException e) {
                localHost = "localhost";
            }
            command(out, in, "HELO " + localHost, 250);
            command(out, in, "MAIL FROM:<" + address(from) + ">", 250);
            command(out, in, "RCPT TO:<" + address(to) + ">", 250);
            command(out, in, "DATA", 354);

            // dot-stuffing: a line starting with '.' gets another '.'
            StringBuffer data = new StringBuffer(msg.length() + 16);
            // Every line of msg ends in CRLF, so the loop walks it line by line. A leading '.' is
            // doubled so the server does not take the line for the end of the data; ".x" goes out
            // as "..x". The final ".\r\n" is the real end marker.
            int i = 0;
            while (i < msg.length()) {
                int end = msg.indexOf("\r\n", i);
                if (end == -1)
                    end = msg.length();
                if (msg.charAt(i) == '.')
                    data.append('.');
                data.append(msg, i, end).append("\r\n");
                i = end + 2;
            }
            data.append(".\r\n");
            out.write(data.toString().getBytes("UTF-8"));
            out.flush();
            // The server sends one reply for the whole message after the end marker, and QUIT
            // follows only when it is 250.
            expect(in, 250);

            command(out, in, "QUIT", 221);
        } finally {
            try { socket.close(); } catch (IOException e) {}
        }
    }

    // the bare address of "Name <addr>" or "addr"
    private static String address(String s)
    {
        // A null address gives an empty one. When a '<' is followed by a '>', only the trimmed
        // text between them is kept, so "Name <addr>" gives "addr". Otherwise the whole string is
        // used, trimmed.
        if (s == null)
            return "";
        int lt = s.indexOf('<');
        int gt = s.indexOf('>', lt + 1);
        if (lt != -1 && gt != -1)
            return s.substring(lt + 1, gt).trim();
        return s.trim();
    }

    private static void command(OutputStream out, BufferedReader in, String cmd, int code)
        throws IOException
    {
        // Each command is one CRLF-terminated line, flushed so it leaves the stream before expect
        // blocks on the reply.
        out.write((cmd + "\r\n").getBytes("ISO-8859-1"));
        out.flush();
        expect(in, code);
    }

    // reads a (multi-line) reply and checks its code
    private static void expect(BufferedReader in, int code) throws IOException
    {
        // In a multi-line reply, every line but the last has '-' after the three-digit code.
        // "250-hello" followed by "250 OK" is joined into one text, and the code 250 is read from
        // the last line. A last line that does not start with digits gives -1 and fails the check.
        StringBuffer reply = new StringBuffer();
        String line;
        do {
            line = in.readLine();
            if (line == null)
                throw new IOException("SMTP: connection closed" +
                                      (reply.length() > 0 ? " after: " + reply : ""));
            if (reply.length() > 0)
                reply.append(' ');
            reply.append(line);
        } while (line.length() > 3 && line.charAt(3) == '-');
        int got;
        try {
            got = Integer.parseInt(line.substring(0, Math.min(3, line.length())));
        } catch (NumberFormatException e) {
            got = -1;
        }
        // 251 (user not local, will forward) accepts a recipient as 250 does
        if (got != code && !(code == 250 && got == 251))
            throw new IOException("SMTP: " + reply);
    }
}
