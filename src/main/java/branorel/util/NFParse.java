/*
 * Holds one static switch, so a single value is shared by every user of the class.
 */
package branorel.util;

/**
 * Settings of value parsing.
 */
public class NFParse
{
    /** Whether dates are parsed with the default date format. */
    protected static boolean parseDefaultDateFormat = false;

    public static void setParseDefaultDateFormat(boolean b)
    {
        parseDefaultDateFormat = b;
    }
}
