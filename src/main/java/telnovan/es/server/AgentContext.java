package telnovan.es.server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Server properties with trimmed values, a time zone and
 * a short time stamp format.
 */
 
public class AgentContext extends Properties
{
  public TimeZone tz = TimeZone.getDefault();
  public SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
  public Runtime runtime = Runtime.getRuntime();
  
  public AgentContext()
  {
    super();
    
    updateTimeZone();
  }
  
  public AgentContext(Properties defaults)
  {
    super(defaults);
    
    updateTimeZone();
  }
  
  private void updateTimeZone()
  {
    // Field initializers have run by now, so df exists; time stamps use the default zone captured
    // at construction.
    df.setTimeZone(tz);
  }

  @Override
  public String getProperty(String key)
  {
    String s = super.getProperty(key);

    // Values are trimmed, including those found through the defaults table; null means the key is
    // absent.
    if (s != null)
      s=s.trim();
      
    return s;
  }

  @Override
  public String getProperty(String key,String defaultValue)
  {
    String s = super.getProperty(key,defaultValue);

    // Both overloads trim, so a supplied default value comes back trimmed as well.
    if (s != null)
      s=s.trim();
      
    return s;
  }
  
  /**
   * Get current time in milliseconds since Jan 1, 1970,
   * truncated to the whole second.
   */
   
  public long getCurrentTime()
  {
    long time = System.currentTimeMillis();
    
    // Drops the milliseconds, e.g. 1234567 becomes 1234000.
    return ((time/1000)*1000);
  }
  
  /**
   * Short time stamp.
   */
   
  public String getTimeStamp()
  {
    return df.format(new Date());
  }
}
