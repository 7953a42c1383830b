/*
 * Reads and writes the quoted-token form shared by table files and CDL strings. loadTable pulls
 * entries through nextEntry, which trims each line, skips blank and comment lines and takes the
 * first two tokens. nextToken reads one bare or quoted token and moves a shared position past it.
 * doEscapes is the writing side of the same quoting. The internationalization switch is static, so
 * it affects every caller.
 */
package branorel.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tokens of CDL strings and of table files.
 * <p>
 * A table file has one entry per line: a key and a value separated by blanks, e.g.
 * <pre>
 *   # Resource.conf: URL pattern, Resource class
 *   *.cdl    telnovan.es.resources.ChartResource
 *   # MimeType.conf: extension, MIME type
 *   png      image/png
 * </pre>
 * A token holding blanks is written in double quotes, with the escapes of doEscapes. Empty lines
 * and lines starting with '#' are skipped, and so are lines without a value.
 */
public class NFToken
{
    /** When false, characters outside ASCII are written as \\uXXXX escapes. */
    protected static boolean supportInternationalization = true;

    public static void setSupportInternationalization(boolean b)
    {
        supportInternationalization = b;
    }

    /**
     * Appends s to buf as the inside of a double-quoted string: '"' and '\' get a backslash,
     * newline, carriage return and tab are written as \n, \r and \t. Characters outside ASCII
     * are written as \\uXXXX when unicodeEscapes is true or internationalization support is off.
     */
    public static void doEscapes(String s, StringBuffer buf, boolean unicodeEscapes)
    {
        if (s == null)
            return;
        boolean escapeAll = unicodeEscapes || !supportInternationalization;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '"':  buf.append("\\\""); break;
            case '\\': buf.append("\\\\"); break;
            case '\n': buf.append("\\n"); break;
            case '\r': buf.append("\\r"); break;
            case '\t': buf.append("\\t"); break;
            default:
                if (c > 0x7e && escapeAll) {
                    String hex = Integer.toHexString(c);
                    buf.append("\\u");
                    for (int k = hex.length(); k < 4; k++)
                        buf.append('0');
                    buf.append(hex);
                } else {
                    buf.append(c);
                }
            }
        }
    }

    /** Reads a table file (UTF-8) into the Vector as NFKeyValue entries, in file order. */
    public static void loadTable(Vector table, InputStream in) throws IOException
    {
        // The stream is decoded as UTF-8 and is not closed here. Entries are added after whatever
        // the Vector already holds.
        BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String[] entry;
        while ((entry = nextEntry(br)) != null)
            table.addElement(new NFKeyValue(entry[0], entry[1]));
    }

    /** Reads a table text into the Hashtable; a later entry replaces an earlier one. */
    public static void loadTable(Hashtable table, String text) throws IOException
    {
        BufferedReader br = new BufferedReader(new StringReader(text));
        String[] entry;
        while ((entry = nextEntry(br)) != null)
            table.put(entry[0], entry[1]);
    }

    // the key and value of the next entry, or null at the end
    private static String[] nextEntry(BufferedReader br) throws IOException
    {
        String line;
        while ((line = br.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#"))
                continue;
            // pos is a one-element array so that nextToken can move the position where the second
            // call starts. A line without a second token is skipped, and tokens after the second
            // are ignored: "png image/png extra" gives png and image/png.
            int[] pos = new int[1];
            String key = nextToken(line, pos);
            String value = nextToken(line, pos);
            if (key != null && value != null)
                return new String[] { key, value };
        }
        return null;
    }

    // the token at pos[0] (blanks before it skipped); pos[0] is moved past it
    private static String nextToken(String line, int[] pos)
    {
        int i = pos[0];
        while (i < line.length() && Character.isWhitespace(line.charAt(i)))
            i++;
        if (i >= line.length())
            return null;
        StringBuffer tok = new StringBuffer();
        if (line.charAt(i) == '"') {
            i++;
            while (i < line.length() && line.charAt(i) != '"') {
                char c = line.charAt(i++);
                if (c == '\\' && i < line.length()) {
                    c = line.charAt(i++);
                    switch (c) {
                    case 'n': c = '\n'; break;
                    case 'r': c = '\r'; break;
                    case 't': c = '\t'; break;
                    case 'u':
                        // With fewer than four characters left, the 'u' is kept and the characters
                        // after it are read as ordinary text.
                        if (i + 4 <= line.length()) {
                            try {
                                c = (char)Integer.parseInt(line.substring(i, i + 4), 16);
                                i += 4;
                            } catch (NumberFormatException e) {
                                // not an escape: keep the 'u'
                            }
                        }
                        break;
                    default: break;
                    }
                }
                tok.append(c);
            }
            // Without a closing quote this steps past the end of the line. If the key is
            // unterminated, no value can follow and the line is skipped; an unterminated value
            // still counts.
            i++; // closing quote
        } else {
            while (i < line.length() && !Character.isWhitespace(line.charAt(i)))
                tok.append(line.charAt(i++));
        }
        pos[0] = i;
        return tok.toString();
    }
}
