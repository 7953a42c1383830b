/*
 * Keeps a global bit mask of enabled debug categories and writes messages to up to two sinks. set
 * and clear parse names into bits using the options table. print(mask, msg) tests the mask first.
 * print(msg) adds an optional NFDate time stamp and writes the line to printStream and
 * printWriter, either of which may be null.
 */
package branorel.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Debug output, switched on by flags.
 * <p>
 * Each message is written to printStream (the console unless set to null) and to printWriter
 * (none unless set, e.g. the log file of telnovan.es.util.Debug). print(flags, msg) writes only
 * when one of the flags is enabled; print(msg) always writes.
 * <p>
 * The flags have names (see getOptions) for set and clear, which take a list of names separated
 * by commas or blanks, in any case; "ALL" stands for every flag.
 */
public class NFDebug
{
    public static PrintStream printStream = System.out;
    public static PrintWriter printWriter = null;

    /** The enabled flags. */
    protected static long flags = 0L;

    /** %-codes of NFDate for the time stamp in front of each message; null or "" for none. */
    protected static String dateFormat = null;

    /** Flag name to flag (Long). */
    protected static Hashtable options = new Hashtable();
    static {
        // Each flag is a single bit, so flags combine with | and one mask can test several
        // categories at once.
        options.put("SERVER",   Long.valueOf(4L));
        options.put("JDBC",     Long.valueOf(8L));
        options.put("HTTP",     Long.valueOf(64L));
        options.put("CACHE",    Long.valueOf(32768L));
        options.put("REPLY",    Long.valueOf(131072L));
        options.put("SECURITY", Long.valueOf(524288L));
        options.put("NDS",      Long.valueOf(1048576L));
    }

    /** Returns the table of flag names (upper case) to flags (Long). */
    public static Hashtable getOptions()
    {
        return options;
    }

    /** Enables the named flags. */
    public static synchronized void set(String names)
    {
        flags |= parse(names);
    }

    /** Disables the named flags. */
    public static synchronized void clear(String names)
    {
        // Clearing "ALL" ands with ~(-1L), which is 0, so every flag goes off.
        flags &= ~parse(names);
    }

    /** Returns true when any of the given flags is enabled. */
    public static boolean enabled(long mask)
    {
        return (flags & mask) != 0;
    }

    /** Sets the time stamp format (NFDate %-codes) of the messages. */
    public static void setDateFormat(String format)
    {
        dateFormat = format;
    }

    /** Writes the message when any of the given flags is enabled. */
    public static void print(long mask, String msg)
    {
        if (enabled(mask))
            print(msg);
    }

    /** Writes the message. */
    public static synchronized void print(String msg)
    {
        String line = msg;
        // A time stamp is added only for a non-empty format, and each message formats a new NFDate
        // at the moment it is printed.
        if (dateFormat != null && dateFormat.length() > 0)
            line = new NFDate().format(dateFormat) + " " + msg;
        // Each sink is read into a local once, so another thread setting the field to null between
        // the test and the call cannot cause a null dereference.
        PrintStream ps = printStream;
        if (ps != null)
            ps.println(line);
        PrintWriter pw = printWriter;
        if (pw != null)
            pw.println(line);
    }

    // the flags of a list of names; unknown names count for nothing
    private static long parse(String names)
    {
        long mask = 0L;
        if (names == null)
            return mask;
        // Commas, blanks and tabs all separate names, and runs of them give no empty tokens. For
        // example, "jdbc, http" gives 8 | 64 = 72.
        StringTokenizer st = new StringTokenizer(names, ", \t");
        while (st.hasMoreTokens()) {
            String name = st.nextToken().toUpperCase();
            if (name.equals("ALL")) {
                // ALL sets all 64 bits, including bits that no named flag uses.
                mask = -1L;
            } else {
                Long flag = (Long)options.get(name);
                if (flag != null)
                    mask |= flag.longValue();
            }
        }
        return mask;
    }
}
