/*
 * Expands placeholders in text from a Hashtable. The whole Reader is read into one buffer first,
 * then scanned once from left to right into a second buffer. A substituted value is copied as it
 * is and is never scanned again for placeholders.
 */
package branorel.util;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Substitutes values of a table into text.
 */
public class NFKeyFilter
{
    /**
     * Reads the text and replaces each "$(KEY)" with the table's value for KEY, and each "$word"
     * (letters, digits, '_') with the value for the key "$word", as the server's html pages use
     * them (e.g. "$title"). Names not in the table are left as they are.
     */
    public static StringBuffer filterReader(Reader in, Hashtable table)
        throws IOException
    {
        StringBuffer text = new StringBuffer();
        char[] chunk = new char[4096];
        int n;
        while ((n = in.read(chunk)) != -1)
            text.append(chunk, 0, n);

        StringBuffer out = new StringBuffer(text.length());
        int len = text.length();
        int i = 0;
        while (i < len) {
            char c = text.charAt(i);
            // The '$' falls through and is copied as text in three cases: it is the last
            // character, its name is missing, or its name is not in the table. Scanning then
            // resumes at the next character.
            if (c == '$' && i + 1 < len) {
                if (text.charAt(i + 1) == '(') {
                    int end = text.indexOf(")", i + 2);
                    if (end != -1) {
                        // The "$(KEY)" form looks up KEY alone, while the bare form looks up the
                        // name with its '$'. With "title" mapped to Home and "$title" to Start,
                        // "$(title) $title" gives "Home Start".
                        Object value = table.get(text.substring(i + 2, end));
                        if (value != null) {
                            out.append(value);
                            i = end + 1;
                            continue;
                        }
                    }
                } else {
                    int end = i + 1;
                    while (end < len && (Character.isLetterOrDigit(text.charAt(end)) ||
                                         text.charAt(end) == '_'))
                        end++;
                    if (end > i + 1) {
                        Object value = table.get(text.substring(i, end));
                        if (value != null) {
                            out.append(value);
                            i = end;
                            continue;
                        }
                    }
                }
            }
            out.append(c);
            i++;
        }
        return out;
    }
}
