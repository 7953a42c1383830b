/*
 * Describes one scheduled event: an id, a scheme, month, day, weekday, hour and minute values that
 * may hold the EVERY (-1) or UNUSED (-99) markers, optional start and stop calendars, an action
 * name and a nested action record. The two factories pick the scheme and set the field it does not
 * use to UNUSED. The constructor copies the calendars and the data record. The time and URL taken
 * from the id are computed on first request and cached in transient fields, as is one shared date
 * formatter.
 */
package telnovan.es.db;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class EventRecord implements RecordInterface, Serializable {
//
//  STATIC
//

  static final long serialVersionUID=10L;

//
//  ATTRIBUTES
//
 
  private String              m_id 		= null;
  /**
   * This formatter is static and shared by every record; getFormatter() creates it lazily.
   */
  protected static transient SimpleDateFormat m_sdf 		= null;
  protected static transient String           DATE_FORMAT  = "MM/dd/yyyy";
  /**
   * These cache the results of getTime() and getURL(). Because they are transient, a deserialized
   * record recomputes them from m_id.
   */
  protected transient Date               m_time = null;
  protected transient String             m_url 		= null;
  public String	m_scheme = null;
  public Integer 	m_month 	= null;
  public Integer 	m_day 	    = null;
  public Integer  m_weekday	= null;
  public Integer 	m_hour 		= null;
  public Integer 	m_minute 	= null;
  public Calendar 	m_startDate = null;
  public Calendar 	m_stopDate 	= null;
  public String 	m_action 	= null;
  public RecordInterface 		m_data 		= null;

//
//  STATIC ATTRIBUTES
//

  public final static transient int EVERY 					    = -1;
  public final static transient int UNUSED = -99;
 
  public final static transient String MonthDayHourMinute       = "MDHM";
  public final static transient String MonthWeekdayHourMinute   = "MWHM";

//
//  CONSTRUCTORS
//

  public EventRecord(
                     String id,
                     String scheme,
                     int month,
                     int day,
                     int weekday,
                     int hour, 
                     int minute,
                     Calendar startDate, 
                     Calendar stopDate, 
					 String action, 
                     RecordInterface data)
  {	
    // id, scheme and action must be non-null, because new String(null) throws
    // NullPointerException. The int arguments are boxed and may hold real values or the EVERY and
    // UNUSED markers.
    m_id = new String(id);
    m_scheme = new String(scheme);
    m_month = new Integer(month);
    m_day = new Integer(day);
    m_weekday = new Integer(weekday);
    m_hour = new Integer(hour);
    m_minute = new Integer(minute);
    //
    // Do deep copy of calendar dates, as client can modify them.
    //
    if (startDate != null) {
      m_startDate = (Calendar)startDate.clone();
    }
    if (stopDate != null) {
      m_stopDate = (Calendar)stopDate.clone();
    }
    m_action = new String(action);
    if (data != null) {
      // The record keeps data.dup() rather than data itself; null data stays null.
      m_data = data.dup();
    }
  }

  /**
   * Sets the scheme to MDHM and the weekday to UNUSED. For example, month 3, day 15, 09:30 gives a
   * weekday of -99.
   */
  public static EventRecord createMonthDayHourMinuteEventRecord(String id, int month, int day,
  	int hour, int minute, Calendar startDate, Calendar stopDate, String action, RecordInterface data)
  {
      return new EventRecord( id, MonthDayHourMinute,   
                              month, day, UNUSED, 
                              hour, minute, 
                              startDate, stopDate, action, 
                              data );
  }

  public static EventRecord createMonthWeekdayHourMinuteEventRecord(String id, 
  	int month, int weekday, int hour, int minute, Calendar startDate,
  	Calendar stopDate, String action, RecordInterface data)
  {
      // Sets the scheme to MWHM and the day to UNUSED.
      return new EventRecord( id, MonthWeekdayHourMinute,   
                              month, UNUSED, weekday, 
                              hour, minute,
                              startDate, stopDate, action, 
                              data );
  }
  
//
//  RECORD INTERFACE
//

  public String getPrimaryKey() {
    return new String(m_id);
  }

  public RecordInterface dup() {
    // The Integer fields are unboxed into the int parameters. The constructor then clones the
    // calendars and calls dup() on m_data again.
    return new EventRecord(m_id,      m_scheme,
                            m_month,  m_day,      m_weekday,
                            m_hour,   m_minute,
                            m_startDate,      m_stopDate,
                            m_action, 
                              m_data
                          );
  }

//
//  METHODS
//
 
  public String toString() {
    // create string buffer.
    StringBuffer sb = new StringBuffer();

    // encode record.
    sb.append("[Id]"); sb.append("\n");
    sb.append(m_id); sb.append("\n");
    sb.append("[Scheme]"); sb.append("\n");
    sb.append(m_scheme); sb.append("\n");
    sb.append("[Month]"); sb.append("\n");
    sb.append(m_month.toString()); sb.append("\n");
    sb.append("[Day]"); sb.append("\n");
    sb.append(m_day.toString()); sb.append("\n");
    sb.append("[Weekday]"); sb.append("\n");
    sb.append(m_weekday.toString()); sb.append("\n");
    sb.append("[Hour]"); sb.append("\n");
    sb.append(m_hour.toString()); sb.append("\n");
    sb.append("[Minute]"); sb.append("\n");
    sb.append(m_minute.toString()); sb.append("\n");
    sb.append("[StartDate]"); sb.append("\n");
    // A null date leaves its section header without a value line.
    if (m_startDate != null)
    {
      sb.append(m_startDate.getTime().toString()); sb.append("\n");
    }
    sb.append("[StopDate]"); sb.append("\n");
    if (m_stopDate != null)
    {
      sb.append(m_stopDate.getTime().toString()); sb.append("\n");
    }
    sb.append("[Action]"); sb.append("\n");
    sb.append(m_action); sb.append("\n");
    sb.append("[Data]"); sb.append("\n");
    if (m_data != null) {
      sb.append(m_data.toString());
    }
  
    // return string representation.
    return sb.toString();
  }

//
//  GETTERS
//

  public String getId() {
    return m_id;
  }

  public String getScheme() {
    return m_scheme;
  }

  public Integer getMonth() {
    return m_month;
  }

  public Integer getDay() {
    return m_day;
  }

  public Integer getWeekday() {
    return m_weekday;
  }
  
  public Integer getHour() {
    return m_hour;
  }
  
  public Integer getMinute() {
  return m_minute;
  }

  public Calendar getStartDate() {
    return m_startDate;
  }
  
  public Calendar getStopDate() {
   return m_stopDate;
  }
  
  public String getAction() {
  return m_action;
  }
  
  public RecordInterface getData() {
    return m_data;
  }

  /**
   * Returns an empty string when getTime() yields null, which happens when the id prefix is not a
   * number.
   */
  public String getFormattedTime() {
    String time = "";
    if (null != getTime()) {
      time = getFormatter().format(getTime());
    }
    return time;
  }

  /**
   * m_startDate must be non-null, or this throws NullPointerException. The same holds for
   * getFormattedStopDate with m_stopDate.
   */
  public String getFormattedStartDate() {
    return getFormatter().format(m_startDate.getTime());
  }

  public String getFormattedStopDate() 
  {
    return getFormatter().format(m_stopDate.getTime());
  }

  /** Returns the SimpleDateFormat
   */
  protected SimpleDateFormat getFormatter()
  {
    if (m_sdf == null)
    {
      m_sdf = new SimpleDateFormat(DATE_FORMAT);
    }
    return m_sdf;
  }

  /** Returns the time encoded in the id before the first "/"
   */
  public Date getTime()
  {
    if( null == m_time )
    {
		// The id must contain "/", because indexOf returns -1 otherwise and substring(0, -1)
		// throws StringIndexOutOfBoundsException. For the id "1000/foo/foo.cdl" the prefix is
		// "1000", which is read as milliseconds since the epoch.
		String timeStr = m_id.substring(0,m_id.indexOf("/"));
    try
    {
      // A prefix that is not a number leaves m_time null, so this returns null and the prefix is
      // parsed again on every later call.
      m_time = new Date(Long.parseLong(timeStr));
    }
    catch( NumberFormatException x )
    {
    }
    }
      return m_time;
  }

  /** Returns the url for this event
   */
  public String getURL()
  {
    if( null == m_url )
    {
		// The result keeps the first "/" itself: the id "1000/foo/foo.cdl" yields "/foo/foo.cdl".
		// An id with no "/" makes substring(-1, length) throw.
		m_url = m_id.substring(m_id.indexOf("/"), m_id.length());
    }
    return m_url;
  }
}
