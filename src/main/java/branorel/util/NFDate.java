/*
 * Formats a date by scanning a %-code pattern once. Plain characters are copied, and each code is
 * replaced with a zero-padded Calendar field read in the default time zone. The one-argument
 * format formats this instance through the two-argument form.
 */
package branorel.util;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A Date that formats itself with %-codes:
 * <pre>
 *   %Y  year, 4 digits          %y  year, 2 digits
 *   %M  month, 01-12            %N  month name, short ("Dec")
 *   %D  day of month, 01-31
 *   %h  hour, 00-23             %m  minute, 00-59        %s  second, 00-59
 *   %L  long form "%M/%D/%Y %h:%m:%s", which java.util.Date(String) reads back
 *   %%  a percent sign
 * </pre>
 * Any other character after '%' is written as it is, with its '%'. E.g. "%D %N %Y" gives
 * "14 Dec 2026" and "%h:%m:%s" gives "19:54:24".
 */
public class NFDate extends Date
{
    /**
     * Month abbreviations come from the US locale, so %N is English whatever the default locale
     * is. Index 0 is January, matching Calendar.MONTH.
     */
    private static final String[] MONTHS =
        new DateFormatSymbols(Locale.US).getShortMonths();

    public NFDate()
    {
        super();
    }

    public NFDate(long time)
    {
        super(time);
    }

    /** Formats this date. */
    public String format(String fmt)
    {
        return format(fmt, this);
    }

    /** Formats the given date (in the local time zone). */
    public String format(String fmt, Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < fmt.length(); i++) {
            char c = fmt.charAt(i);
            // A '%' that is the last character has no code after it and is copied as it is, so
            // "%Y%" ends in a literal '%'.
            if (c != '%' || i + 1 >= fmt.length()) {
                buf.append(c);
                continue;
            }
            // The pre-increment consumes the code character, so the loop resumes after it.
            char code = fmt.charAt(++i);
            switch (code) {
            case 'Y': append(buf, cal.get(Calendar.YEAR), 4); break;
            // The year modulo 100 is padded, so 2005 gives "05".
            case 'y': append(buf, cal.get(Calendar.YEAR) % 100, 2); break;
            case 'M': append(buf, cal.get(Calendar.MONTH) + 1, 2); break;
            case 'N': buf.append(MONTHS[cal.get(Calendar.MONTH)]); break;
            case 'D': append(buf, cal.get(Calendar.DAY_OF_MONTH), 2); break;
            case 'h': append(buf, cal.get(Calendar.HOUR_OF_DAY), 2); break;
            case 'm': append(buf, cal.get(Calendar.MINUTE), 2); break;
            case 's': append(buf, cal.get(Calendar.SECOND), 2); break;
            // %L calls this method again on the same date, so its fields agree with the other
            // codes.
            case 'L': buf.append(format("%M/%D/%Y %h:%m:%s", date)); break;
            case '%': buf.append('%'); break;
            default:  buf.append('%').append(code); break;
            }
        }
        return buf.toString();
    }

    // appends n with leading zeros to at least the given number of digits
    private static void append(StringBuffer buf, int n, int digits)
    {
        String s = String.valueOf(n);
        // This only pads and never truncates: n=7 with digits=2 gives "07", and a five-digit year
        // stays five digits.
        for (int i = s.length(); i < digits; i++)
            buf.append('0');
        buf.append(s);
    }
}
