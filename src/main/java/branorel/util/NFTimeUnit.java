/*
 * Holds a span as separate calendar fields and reads it in two ways. getSeconds gives an
 * approximate length in seconds, and addToDate gives an exact date by adding each field through
 * Calendar.
 */
package branorel.util;

import java.util.Calendar;
import java.util.Date;

/**
 * A span of time in calendar units, e.g. new NFTimeUnit(0,0,0,0,0,10) is ten seconds.
 */
public class NFTimeUnit
{
    protected int years;
    protected int months;
    protected int days;
    protected int hours;
    protected int minutes;
    protected int seconds;

    public NFTimeUnit(int years, int months, int days,
                      int hours, int minutes, int seconds)
    {
        this.years = years;
        this.months = months;
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * Returns the length in seconds, counting a year as 365 days and a month as 30 days.
     */
    public long getSeconds()
    {
        // The long literals make every product long, so large spans do not overflow int. One day
        // and one hour gives (1*24+1)*60*60 = 90000.
        return ((((years * 365L + months * 30L + days) * 24L + hours) * 60L + minutes) * 60L)
               + seconds;
    }

    /**
     * Returns the date this span after the given date, adding each calendar unit.
     */
    public NFDate addToDate(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Units are added from the largest down. Calendar clamps the day of the month, so one
        // month added to January 31 gives the last day of February.
        cal.add(Calendar.YEAR, years);
        cal.add(Calendar.MONTH, months);
        cal.add(Calendar.DAY_OF_MONTH, days);
        cal.add(Calendar.HOUR_OF_DAY, hours);
        cal.add(Calendar.MINUTE, minutes);
        cal.add(Calendar.SECOND, seconds);
        return new NFDate(cal.getTimeInMillis());
    }
}
