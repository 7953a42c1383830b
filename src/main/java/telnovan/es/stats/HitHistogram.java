/*
 * Counts hits on chart and table requests and keeps rolling series of those counts per minute,
 * hour and day. All counters and bin vectors are static and shared by every instance. The first
 * instance constructed sets them up and starts a daemon ticker thread. Request callbacks only bump
 * three running counters under their locks. Once a minute the ticker closes the minute counter
 * into a new bin, and every 60th and 1440th minute it does the same for hours and days, each time
 * dropping the oldest bin. retrieveData turns the series chosen by the FrameOfReference parameter
 * into label and count rows.
 */
package telnovan.es.stats;

import telnovan.es.plugin.NDSPlugInAdapter;
import telnovan.es.server.EventManager;
import telnovan.es.server.RequestObserver;
import telnovan.es.util.ProjectUtil;
import telnovan.es.util.Reply;
import telnovan.es.util.Request;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

import branorel.util.NFDebug;

/** This custom PlugIn counts hits on chart and table objects
 *  for several frames of reference: minutes over an hour,
 *  hours over a day, and days over a month.
 *
 *  It registers with the EventManager for request events.
 *  Objects that want this information should use the "FrameOfReference" parameter
 *  to restrict the data they get back. Options are:
 *  <ul>
 *  <li> (none) -- returns past 60 minutes</li>
 *  <li> hour -- returns past 24 hours</li>
 *  <li> day --  returns past 30 days</li>
 * </ul>
 */
public class HitHistogram extends NDSPlugInAdapter implements RequestObserver, Runnable {

  /**
   * Guards init so that the bins, formats and ticker thread are created once for the class, not
   * once per instance.
   */
  private static boolean initialized = false;

  /**
   * Each vector holds TimeBinElements oldest first. Appending and removing the head in one
   * synchronized block keeps its length fixed.
   */
  private static Vector minuteBins = null;
  private static Vector hourBins = null;
  private static Vector dayBins = null;

  private static SimpleDateFormat minuteFormat = null;

  private static SimpleDateFormat hourFormat = null;

  private static SimpleDateFormat dayFormat = null;

  // hits counted since the last tick of each frame.
  private static int minuteHits = 0;
  private static Object minuteLock = new Object();
  private static int hourHits = 0;
  private static Object hourLock = new Object();
  private static int dayHits = 0;
  private static Object dayLock = new Object();

  /**
   * Count ticker passes so that hours close every 60 minutes and days every 24 hours. Only the
   * ticker thread changes these, under tickLock.
   */
  private static int minuteTicks = 0;
  private static int hourTicks = 0;
  private static Object tickLock = new Object();

  /** Create an empty HitHistogram
    * @param name NDS entity name
    */
  public HitHistogram(String name) {
    super(name);

    // configure callbacks.
    init();

  }

    // run the initializer once and only once.
    private synchronized void init() {
      if(initialized) return;
      initialized = true;

      minuteBins = new Vector();
      hourBins = new Vector();
      dayBins = new Vector();

      // Label formats: hour and minute for minutes, hour alone for hours, day of month for days.
      minuteFormat = new SimpleDateFormat("HH:mm");
	  hourFormat = new SimpleDateFormat("HH");
	  dayFormat = new SimpleDateFormat("d");

      // pre-populate 'minuteBins' with data for the minutes in the past hour.
      Calendar endTimes = Calendar.getInstance();
      endTimes.add(Calendar.HOUR, -1);

      // Sixty zero-hit bins stamped from 59 minutes ago to now, so the minute series is full from
      // the start.
      for(int i=59; i >= 0; i--) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, -i);
        TimeBinElement element = new TimeBinElement(cal, 0);
        minuteBins.addElement(element);
      }

      // pre-populate hourBins with the hours in the past day:
      endTimes = Calendar.getInstance();
      endTimes.add(Calendar.HOUR, -1);

      // Twenty-four zero-hit bins stamped from 24 hours ago through 1 hour ago. retrieveData later
      // trims this to 23 and adds the running hour.
      for(int i=23; i >= 0; i--) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.HOUR, -(i+1));
        TimeBinElement element = new TimeBinElement(cal, 0);
        hourBins.addElement(element);
      }

      // pre-populate dayBins with the days in the past month:
      endTimes = Calendar.getInstance();
      endTimes.add(Calendar.DAY_OF_MONTH, -1);

      // Thirty zero-hit bins for the past 30 days, ending yesterday.
      for(int i=29; i >= 0; i--) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -(i+1));
        TimeBinElement element = new TimeBinElement(cal, 0);
        dayBins.addElement(element);
      }

      // arrange to snag hits.
      EventManager.addRequestObserver(this);
      // to handle explicit getData calls.
      EventManager.addInternalRequestObserver(this);


	  // A daemon thread never keeps the JVM from exiting. It starts only after the bins exist,
	  // because each tick appends to them.
	  Thread t = new Thread(this);
	  t.setDaemon(true);
	  t.start();
    }

	/** This PlugIn delivers text/plain, always.
	  */
	@Override
  	public String getContentType(URL url, Hashtable parameters, Hashtable options) {
      return "text/plain";
    }

  /** Counts requests for chart and table objects outside of /Admin.
    */
  @Override
  public void requestRead(Request request) {

    // Both tests look at the URL's file part, which includes any query string. /Admin paths are
    // excluded by the separate path test.
    if(ProjectUtil.isChartName(request.getURL().getFile()) ||
       ProjectUtil.isTableName(request.getURL().getFile())) {

      if(!request.getURL().getPath().startsWith("/Admin")) {
        // Every counted hit bumps all three counters; the ticker decides when each one is closed.
        tickMinute(request);
        tickHour(request);
        tickDay(request);
      }
    }

  }

    /** Ignored.
      */
    @Override
    public void requestCompleted(Request request, Reply reply) {
    }

    /** With a request, counts one hit; without one (from the ticker), closes
      * the current minute into a new bin.
      * @param request Request context, or NULL if called by the ticker
      */
    private void tickMinute(Request request) {

    	// A non-null request only increments the running count, keeping the request path short. A
    	// null request is the ticker closing the minute.
    	if(request != null) {
    		// from a viewer
      		synchronized(minuteLock) {
    		minuteHits++;
    		}
    	} else {
    		if(minuteBins == null) {
    			debug("in addToMinute - not initialized");
  				return;
  			}


    	    // The bin is stamped with the time the minute closes.
    	    Calendar minute = Calendar.getInstance();

		  	TimeBinElement element = null;

        	// Reading and resetting under minuteLock means a hit that arrives meanwhile is counted
        	// in either this bin or the next, never lost.
        	synchronized(minuteLock) {
		    	element = new TimeBinElement(minute, minuteHits);
		    	minuteHits = 0;
		  	}

		  	// Adding and removing together keeps the vector's size constant, and retrieveData
		  	// locks on the same vector.
		  	synchronized(minuteBins) {
		    	minuteBins.addElement(element);
		    	minuteBins.removeElementAt(0);
		  	}
		}

    }

    private void tickHour(Request request) {

      if(request != null) {
      	synchronized(hourLock) {
	    hourHits++;
        }
      } else {
		if(hourBins == null) {
  			debug("in addToHour - not initialized");
  			return;
  		}

  	    Calendar hour = Calendar.getInstance();
  	    // Stamped one hour back so that the label names the hour that just ended.
  	    hour.add(Calendar.HOUR, -1);
  		TimeBinElement element = null;

  		synchronized(hourLock) {
  			element = new TimeBinElement(hour, hourHits);
  			hourHits = 0;
		}

		synchronized(hourBins) {
	    	hourBins.addElement(element);
	    	hourBins.removeElementAt(0);
	  	}
      }
    }

    private void tickDay(Request request) {

      if(request != null) {
      	synchronized(dayLock) {
	    	dayHits++;
    	}
      } else {
        if(dayBins == null) {
  			debug("in addToDay - not initialized");
  			return;
  		}

  	    Calendar day = Calendar.getInstance();
  	    // Likewise stamped with the previous day, the day just counted.
  	    day.add(Calendar.DAY_OF_MONTH, -1);
  		TimeBinElement element = null;

  		synchronized(dayLock) {
  			element = new TimeBinElement(day, dayHits);
  			dayHits = 0;
		}

		synchronized(dayBins) {
	    	dayBins.addElement(element);
	    	dayBins.removeElementAt(0);
	  	}
      }
    }



  	/** Return the data representing this object as the results of invoking the application.
  	  * @param url HttpQuery source
  	  * @param parameters An explicit set of parameters used to look up the system item to return.
  	  * @param options An explicit set of options used to further qualify the system item.
	  * @return array of objects suitable used for databinding.
	  */
	@Override
	public synchronized Object[][] retrieveData(URL url, Hashtable parameters, Hashtable options) {
	  // Null parameters, a missing FrameOfReference, or any value other than hour or day give the
	  // minute series.
	  String frame=null;
	  if(null != parameters)
	    frame = (String)parameters.get("FrameOfReference");

      if("hour".equals(frame)) {
	    if(hourBins == null) {
    	  debug("trying to get data, but not initialized");
 	      return null;
  	    }

	  	int count = 0;
	  	Object[][] data = null;
	  	synchronized(hourBins) {
	  		// trim to the frame size.
	  		while((count=hourBins.size()) > 23)
	  			hourBins.removeElementAt(0);

    	    // After trimming to 23 closed hours, one extra row holds the current hour's label and
    	    // its hits so far, giving 24 rows in all.
    	    data = new Object[count+1][2];
    	    for(int i=0; i < count; i++) {
				TimeBinElement element = (TimeBinElement)hourBins.elementAt(i);
				data[i][0] = hourFormat.format((element.time.getTime()));
				data[i][1] = new Integer(element.hits);
	    	}
	    }

	    Calendar hour = Calendar.getInstance();
	    data[count][0] = hourFormat.format(hour.getTime());
	    synchronized(hourLock) {
	    	data[count][1] = new Integer(hourHits);
		}

	    return data;
	  } else if("day".equals(frame)) {
	    if(dayBins == null) {
    	  debug("trying to get data, but not initialized");
 	      return null;
  	    }

	  	int count = 0;
	  	Object[][] data = null;
	  	synchronized(dayBins) {
	  		// trim to the frame size.
	  		while((count=dayBins.size()) > 29)
	  			dayBins.removeElementAt(0);

    	    // Likewise 29 closed days plus today's running count make 30 rows.
    	    data = new Object[count+1][2];
    	    for(int i=0; i < count; i++) {
				TimeBinElement element = (TimeBinElement)dayBins.elementAt(i);
				data[i][0] = dayFormat.format((element.time.getTime()));
				data[i][1] = new Integer(element.hits);
	    	}
	    }

	    Calendar day = Calendar.getInstance();
	    data[count][0] = dayFormat.format(day.getTime());
	    synchronized(dayLock) {
	    	data[count][1] = new Integer(dayHits);
		}

	    return data;
	  } else {
	    // default to minute.
	    if(minuteBins == null) {
    	  debug("trying to get data, but not initialized");
 	      return null;
  	    }

	  	Object[][] data;

	  	synchronized(minuteBins) {
	  		// trim to the frame size.
	  		while(minuteBins.size() > 60)
	  			minuteBins.removeElementAt(0);

        	// The minute series has no running row; it returns up to 60 closed minutes.
        	data = new Object[minuteBins.size()][2];
        	for(int i=0; i < minuteBins.size(); i++) {
				TimeBinElement element = (TimeBinElement)minuteBins.elementAt(i);
				data[i][0] = minuteFormat.format((element.time.getTime()));
				data[i][1] = new Integer(element.hits);
	    	}
	    }
	    return data;
	  }

	} // retrieveData


	/** Little helper.
	  */
	@Override
  	protected String getParam(Hashtable parameters, Hashtable  options, String name) {
    	// parameters must be non-null, and options must be too whenever the name is missing from
    	// parameters.
    	String retValue = (String)parameters.get(name);
    	if(retValue == null) {
      		retValue = (String)options.get(name);
    	}
    	return retValue;
	}


	// Debug method.
	@Override
	protected void debug(String msg) {
		// put it through the normal facilities.
		NFDebug.print(4L, "HitHistogram: " + msg);
	}

	/** Scheduler. Runs once a minute.
	  */
	@Override
	public void run() {
		// run forever
		while(true) {
			try {
				// An interrupted sleep is only logged, and the minute is then closed early anyway.
				Thread.sleep(60000);
			} catch(Exception ex) {
				System.out.println("sleep failed" + ex);
			}

			tickMinute(null);
			// After 60 passes minuteTicks resets and an hour closes. The 24th hour close resets
			// hourTicks and closes a day, so a day closes every 1440 minutes.
			synchronized(tickLock) {
			minuteTicks++;
			if(minuteTicks > 59) {
				minuteTicks = 0;
				tickHour(null);
				hourTicks++;
				if(hourTicks > 23) {
					hourTicks = 0;
					tickDay(null);
				}
			}
			}
		}
	}

}
