package branorel.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.IllegalFormatException;

/**
 * Utility functions: file URLs, printf-style formatting, parameter numbers.
 */
public class NFUtil
{
    /** Whether a fast floor is used in computations; set from the server configuration. */
    protected static boolean useFastFloor = false;

    public static void setUseFastFloor(boolean b)
    {
        useFastFloor = b;
    }

    /**
     * Returns the URL of a name that is either a URL ("http:...", "file:...") or a local file
     * path; a path ending in a separator gives a URL ending in '/'.
     */
    public static URL getFileURL(String name) throws MalformedURLException
    {
        // isURL tells a scheme apart from a drive letter, so "C:\data" is treated as a path while
        // "file:/data" goes straight to new URL.
        if (isURL(name))
            return new URL(name);
        boolean dir = name.endsWith(File.separator) || name.endsWith("/");
        // Separators become '/' and a leading '/' is added where missing, so "C:\a" turns into
        // "/C:/a". The trailing '/' is added back because getAbsolutePath drops it, and a URL
        // ending in '/' makes relative names resolve inside the directory.
        String path = new File(name).getAbsolutePath().replace(File.separatorChar, '/');
        if (!path.startsWith("/"))
            path = "/" + path;
        if (dir && !path.endsWith("/"))
            path += "/";
        return new URL("file", "", path);
    }

    /**
     * Returns the URL of a name relative to a base URL (a URL or a name is taken as it is).
     */
    public static URL getFileURL(String name, String base) throws MalformedURLException
    {
        if (base == null || isURL(name))
            return getFileURL(name);
        // The base is made a URL first, and the name, with its separators turned into '/', is
        // resolved against it. A base without a trailing separator therefore resolves next to its
        // last segment, not inside it.
        return new URL(getFileURL(base), name.replace(File.separatorChar, '/'));
    }

    // whether s starts with a URL scheme of two or more letters (one letter is a drive)
    private static boolean isURL(String s)
    {
        int colon = s.indexOf(':');
        // A colon at index 1 follows a drive letter such as "C:", and a colon at index 0 has no
        // scheme before it.
        if (colon < 2)
            return false;
        for (int i = 0; i < colon; i++) {
            char c = s.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.'))
                return false;
        }
        return Character.isLetter(s.charAt(0));
    }

    /**
     * Formats one value in C printf style: %d %i %u %o %x %X take the value as a whole number,
     * %f %e %E %g %G as a floating point number, %s as text and %c as a character, with flags,
     * width and precision as in C (e.g. "%8.2f", "%-5d", "%05d"); "%%" is a percent sign. Every
     * conversion formats the same value. A null value gives empty text, a value that does not
     * fit its conversion gives its text. Never returns null.
     */
    public static String sprintf(String format, Object value)
    {
        if (format == null)
            return value == null ? "" : value.toString();
        StringBuffer out = new StringBuffer();
        int len = format.length();
        int i = 0;
        while (i < len) {
            char c = format.charAt(i);
            if (c != '%') {
                out.append(c);
                i++;
                continue;
            }
            // start marks the '%', so an unfinished or unknown conversion can be copied back as
            // written.
            int start = i++;
            if (i < len && format.charAt(i) == '%') {
                out.append('%');
                i++;
                continue;
            }
            int f = i;
            while (i < len && "-+ 0#,".indexOf(format.charAt(i)) != -1)
                i++;
            String flags = format.substring(f, i);
            int w = i;
            while (i < len && Character.isDigit(format.charAt(i)))
                i++;
            String width = format.substring(w, i);
            String precision = "";
            if (i < len && format.charAt(i) == '.') {
                int p = i++;
                while (i < len && Character.isDigit(format.charAt(i)))
                    i++;
                precision = format.substring(p, i);
                // A bare '.' means precision zero in C, but Formatter needs digits after it, so it
                // becomes ".0".
                if (precision.length() == 1)
                    precision = ".0";
            }
            // C length modifiers such as the l in "%ld" are skipped, because Formatter has none;
            // the value's type comes from the conversion instead.
            while (i < len && "hlLqjzt".indexOf(format.charAt(i)) != -1)
                i++;
            if (i >= len) {
                // an unfinished conversion is kept as text
                out.append(format.substring(start));
                break;
            }
            char conv = format.charAt(i++);
            out.append(convert(flags, width, precision, conv, value,
                               format.substring(start, i)));
        }
        return out.toString();
    }

    // one conversion of the value
    private static String convert(String flags, String width, String precision, char conv,
                                  Object value, String text)
    {
        // C's %i and %u have no Formatter equivalent and go out as %d. For "%8.2f" with 3.14159
        // the flags are empty, the width is 8 and the precision is .2, so the result is "
        // 3.14". Precision is left off the integer and character conversions because Formatter
        // rejects it there.
        String spec = "%" + flags(flags, width, conv) + width;
        try {
            switch (conv) {
            case 'd': case 'i': case 'u':
                if (value == null) return "";
                return String.format(spec + "d", Long.valueOf(toLong(value)));
            case 'o': case 'x': case 'X':
                if (value == null) return "";
                return String.format(spec + conv, Long.valueOf(toLong(value)));
            case 'f': case 'e': case 'E': case 'g': case 'G':
                if (value == null) return "";
                return String.format(spec + precision + conv, Double.valueOf(toDouble(value)));
            case 's':
                return String.format(spec + precision + "s",
                                     value == null ? "" : value.toString());
            case 'c':
                if (value == null) return "";
                String s = value.toString();
                return s.length() == 0 ? "" : String.format(spec + "c",
                                                            Character.valueOf(s.charAt(0)));
            default:
                // not a conversion: kept as text
                return text;
            }
        } catch (IllegalFormatException e) {
            return value == null ? "" : value.toString();
        } catch (NumberFormatException e) {
            return value.toString();
        }
    }

    // the C flags that apply to the conversion, in the form java.util.Formatter takes them
    private static String flags(String flags, String width, char conv)
    {
        // Formatter throws on flags that C would ignore, so each conversion keeps only the flags
        // Formatter accepts for it. For example, '#' is dropped for %d and %g, and ',' for %e. A
        // flag given twice is kept once, since Formatter also rejects duplicates.
        String allowed;
        switch (conv) {
        case 'd': case 'i': case 'u': allowed = "-+ 0,"; break;
        case 'o': case 'x': case 'X': allowed = "-#0"; break;
        case 'f':                     allowed = "-+ 0#,"; break;
        case 'e': case 'E':           allowed = "-+ 0#"; break;
        case 'g': case 'G':           allowed = "-+ 0,"; break;
        default:                      allowed = "-"; break;
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < flags.length(); i++) {
            char c = flags.charAt(i);
            if (allowed.indexOf(c) == -1 || buf.indexOf(String.valueOf(c)) != -1)
                continue;
            // as in C: no width, no padding; '-' overrides '0'; '+' overrides ' '
            if ((c == '-' || c == '0') && width.length() == 0)
                continue;
            if ((c == '0' && flags.indexOf('-') != -1) || (c == ' ' && flags.indexOf('+') != -1))
                continue;
            buf.append(c);
        }
        return buf.toString();
    }

    private static long toLong(Object value)
    {
        if (value instanceof Number)
            return ((Number)value).longValue();
        // Strings go through Double.parseDouble, so "12.7" is accepted and truncated toward zero
        // to 12.
        return (long)Double.parseDouble(value.toString().trim());
    }

    private static double toDouble(Object value)
    {
        if (value instanceof Number)
            return ((Number)value).doubleValue();
        return Double.parseDouble(value.toString().trim());
    }

    /**
     * Returns a chart parameter value as an int: the default for null, a Number's int value, or
     * the number a String holds.
     * @exception NFParamException when the value is no number
     */
    public static int getNumber(Object value, int defaultValue) throws NFParamException
    {
        if (value == null)
            return defaultValue;
        if (value instanceof Number)
            return ((Number)value).intValue();
        try {
            // A decimal string is truncated, as in toLong, so "2.9" gives 2. A value too large for
            // int is clamped by the cast from double.
            return (int)Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            throw new NFParamException("Not a number: " + value);
        }
    }
}
