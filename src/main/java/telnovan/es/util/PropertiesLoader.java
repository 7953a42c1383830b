/*
 * Reads properties text through java.util.Properties into a temporary table, then copies every
 * entry into the caller's map with put. Parsing, escapes and line continuations therefore follow
 * Properties, while key handling follows the target map. The String overload decides whether it
 * was given the text itself or a file name, and in the second case opens, reads and closes the
 * file.
 */
package telnovan.es.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

/**
** Loads properties text ("name=value" or "name:value" lines, as read by
** java.util.Properties) from a Reader into any Map, such as a Properties,
** a CaseInsensitiveProperties or a TreeMap. Each entry is stored through the
** map's own put, so the target's key handling applies.
**/
public class PropertiesLoader
{
    /**
    ** Adds the properties read from the reader to the map, replacing
    ** entries of the same name.
    **/
    public static void load(Map map, Reader reader) throws IOException
    {
        // Parsing into a fresh Properties, which has no defaults, means propertyNames lists
        // exactly the keys that were read.
        Properties parsed = new Properties();
        parsed.load(reader);
        for (Enumeration e = parsed.propertyNames(); e.hasMoreElements(); )
        {
            String key = (String) e.nextElement();
            // A later value replaces an earlier one for the same key in the target. The reader is
            // not closed here; it stays the caller's.
            map.put(key, parsed.getProperty(key));
        }
    }

    /**
    ** Adds properties to the given table. A String holding a line break is
    ** the properties text itself; any other String is the name of a
    ** properties file, read in the encoding StringUtil uses.
    **/
    public static void load(Properties properties, String source) throws IOException
    {
        // Any line break marks the string as text, e.g. "a=1\nb=2"; a single line such as "a=1"
        // has none and is opened as a file name.
        if (source.indexOf('\n') >= 0 || source.indexOf('\r') >= 0)
        {
            load(properties, new StringReader(source));
            return;
        }
        String encoding = StringUtil.getEncoding();
        FileInputStream in = new FileInputStream(source);
        try
        {
            // Without an encoding from StringUtil, the platform's default charset is used.
            load(properties, (encoding == null) ? new InputStreamReader(in)
                                                : new InputStreamReader(in, encoding));
        }
        finally
        {
            // The file is closed even when parsing throws.
            in.close();
        }
    }
}
