/*
 * Counts events into bins and serves the counts as an HTML table or as CDL-style data text. There
 * are two kinds of bins. A fixed series covers minimum to maximum in steps of binSize and is
 * filled by increment(int). Otherwise bins are created one per key by increment(Object), which
 * requestRead feeds with each request URL. Each bin is a HistogramBin that keeps a running total
 * and the event times inside its time slice, so getYValues and getYStrings can report the
 * current-slice, average or total count per bin. getData and getContentType read the output, mode,
 * param and rate options to choose the format and the statistic.
 */
package telnovan.es.stats;

import telnovan.es.main.Main;
import telnovan.es.plugin.NDSPlugIn;
import telnovan.es.resources.MimeTypeTable;
import telnovan.es.server.EventManager;
import telnovan.es.server.RequestObserver;
import telnovan.es.util.Reply;
import telnovan.es.util.Request;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import branorel.util.NFTimeUnit;

/** Simple Histogram implementation.
  * Can be used by applications that want to capture a time series
  * distribution where the data points have a value that needs to be correlated to a certain range.
  * <p>
  * The key ingredients are:
  * <ul>
  * <li> The timeUnit -- by default, statistics are kept for a 10-second sample</li>
  * <li> The bin range -- the maximum and minimum values that sample points may have</li>
  * </ul>
  * When values are counted by key (e.g. the URL of each request read), bins are
  * allocated on demand, one for each key.
  */
public class Histogram extends NDSPlugIn implements RequestObserver {

	/** STATISTIC = INSTANTANEOUS */
	public static final int INSTANTANEOUS = 0;

	/** STATISTIC = AVERAGE */
	public static final int AVERAGE = 1;

	/** STATISTIC = CUMULATIVE */
	public static final int CUMULATIVE = 2;

	/** Map containing the bins */
	protected Hashtable binTable = new Hashtable();

	/** Vector containing the bins */
	protected Vector binVector = new Vector();

	/** Vector containing the object keys */
	protected Vector objVector = new Vector();

	/** Width of the value range covered by each bin. */
	protected int binSize = 1;

	/** The starting range for the histogram */
	protected int minimum = 0;

	/** The ending range for the histogram */
	protected int maximum = 0;

	/** The timeSlice used with this histogram. */
	protected NFTimeUnit timeSlice = new NFTimeUnit(0, 0, 0, 0, 0, 0);


	/** This plugin delivers text/plain by default. */
	protected static final String defaultMimeType = "text/plain";


	/**
	 * Named modes for the histogram statistic.
	 * @see #INSTANTANEOUS
	 * @see #AVERAGE
	 * @see #CUMULATIVE
	 */
	protected static Hashtable modes = new Hashtable();
	static {
	  // Each mode is stored both ways, name to Integer and Integer to name, so one table serves
	  // lookups in either direction. resolveMode uses the name-to-number direction, and names must
	  // match exactly, case included.
	  modes.put("INSTANTANEOUS", new Integer(INSTANTANEOUS));
	  modes.put(new Integer(INSTANTANEOUS), "INSTANTANEOUS");
	  modes.put("AVERAGE", new Integer(AVERAGE));
	  modes.put(new Integer(AVERAGE), "AVERAGE");
	  modes.put("CUMULATIVE", new Integer(CUMULATIVE));
	  modes.put(new Integer(CUMULATIVE), "CUMULATIVE");
	}


	/** Create a default Histogram.
	  * <b>NOTE:</b> The minimum and maximum are set to zero, and the binSize to one.
	  * @param name NDS entity name
	  */
	public Histogram(String name) {
		// The 10-second slice is set while binVector is still empty, so it is only recorded in
		// timeSlice and handed to bins that increment(Object) creates later.
		super(name);
	    setTimeSlice(new NFTimeUnit(0,0,0,0,0,10));

		// configure callbacks.
		EventManager.addRequestObserver(this);
	}

	/** Create a Histogram
	  * @param name   NDS entity name
	  * @param minimum The smallest value that is stored by this Histogram.
	  * @param maximum The largest value that can be stored by this Historgram.
	  * @param binSize The number of valid values stored in each bin.
	  */
	public Histogram(String name, int minimum, int maximum, int binSize) {
	  // The delegated constructor also registers this object as a request observer. rebuildBins
	  // then creates (maximum-minimum)/binSize fresh bins, which keep HistogramBin's zero-length
	  // slice until setTimeSlice is called again.
	  this(name);
	  this.minimum = minimum;
	  this.maximum = maximum;
	  // A non-positive size falls back to 1, because rebuildBins and increment(int) divide by
	  // binSize.
	  if(binSize > 0)
	    this.binSize = binSize;
	  else
	    this.binSize = 1;
	  rebuildBins();
	}


	/** Record an event, and "bump" the number of events represented by the named 'value'
	  * @param value
	  */
	public void increment(int value) {
	  // Walks the upper bin edges minimum+binSize, minimum+2*binSize and so on while value exceeds
	  // the edge, with the index capped at the last bin. Values at or below the first edge land in
	  // bin 0, and values above the range land in the last bin. With minimum 0, maximum 100 and
	  // binSize 10: value 10 gives index 0, value 11 gives 1, and value 500 stops at 9.
	  int index = 0;
	  for(int i=minimum+binSize; index < (maximum-minimum)/binSize-1 && value > i; i+= binSize) {
	    index++;
	  }
	  // Requires binVector to hold at least index+1 bins, which is the case whenever
	  // (maximum-minimum)/binSize is at least one.
	  HistogramBin target = (HistogramBin)binVector.elementAt(index);
	  target.increment();
	  fireUpdated();		// trigger updates.
	}


	/** Count an event for the given key, creating its bin on first use. */
	public void increment(Object key) {
	  // Keys are matched through binTable by equals and hashCode. binVector and objVector grow in
	  // step, so the bin at position i belongs to the key at position i, which is what lets the X
	  // and Y query methods line labels up with counts.
	  HistogramBin target = (HistogramBin)binTable.get(key);
	  if(target == null) {
	    // A new bin starts with a total of 1 for this first event but with no recorded time, so
	    // the first event shows in the cumulative and average counts but not in the current slice.
	    target = new HistogramBin(1);
	    // Bins made here pick up the current slice, unlike the bins built by rebuildBins.
	    target.setTimeSlice(timeSlice);
	    binTable.put(key, target);
	    binVector.addElement(target);
	    objVector.addElement(key);
	  } else {
	    target.increment();
	  }
	  fireUpdated();		// trigger updates.
	}

	/** RequestObserver callback.
	  */
	  // we don't care who sent it.
	@Override
	public void requestRead(Request request) {
	  // only histograms counted by key take request URLs
	  if(binVector.size() == objVector.size())
	    increment(request.getURL());
	}

	/** RequestObserver callback.
	  */
	@Override
	public void requestCompleted(Request request, Reply reply) {
	}

	/** Set the bin size. Implies a rebuild of the bins.
	  */
	public void setBinSize(int binSize) {
	  // The value must be positive, because rebuildBins divides by it.
	  this.binSize = binSize;
	  // Rebuilding replaces every bin with an empty one, so all counts collected so far are lost.
	  rebuildBins();
	}

	/** Set the minimum.
	  */
	public void setMinimum(int minimum) {
	  this.minimum = minimum;
	  // As with setBinSize, every count is lost when the bins are rebuilt.
	  rebuildBins();
	}

	/** Set the maximum.
	  */
	public void setMaximum(int maximum) {
	  this.maximum = maximum;
	  rebuildBins();
	}

	/** Set the TimeUnit (e.g. sample period) that this Histogram will use.
	  */
	public void setTimeSlice(NFTimeUnit timeSlice) {
	  // Stored first so that bins created afterwards by increment(Object) use it too.
	  this.timeSlice = timeSlice;

	  // set all of these bins to this timeSlice
	  for(int i=0; i < binVector.size(); i++) {
	    HistogramBin bin = (HistogramBin)binVector.elementAt(i);
	    // HistogramBin.setTimeSlice clears each bin's recorded times, so current-slice counts
	    // restart from zero while the totals are kept.
	    bin.setTimeSlice(timeSlice);
	  }
	}

	/** Create buckets for the bins.
	  */
	private void rebuildBins() {
	  int numBins;
	  // Integer division drops a partial last step: minimum 0, maximum 95 and binSize 10 give 9
	  // bins.
	  numBins = (maximum-minimum)/binSize;
	  // Only binVector is reset; binTable and objVector are left as they were.
	  binVector.removeAllElements();
	  for(int i=0; i < numBins; i++) {
	    binVector.addElement(new HistogramBin());
	  }
	}

	// ---------------------------------------------------------------------------------------------------------
	// vector query functions
	// ---------------------------------------------------------------------------------------------------------

	/** Returns the ranges that are relevant for the X axis coordinates.
	  */
	public synchronized Vector getXValues() {
	  Vector X = new Vector();
      // A non-empty key list means the histogram counts by key, so the labels are the keys'
      // toString values in first-seen order. Otherwise each label is a bin's lower bound, for
      // example 0, 10, ..., 90 for minimum 0, maximum 100 and binSize 10.
      if(objVector.size() > 0) {
      	for(int i=0; i < objVector.size(); i++) {
      		X.addElement(objVector.elementAt(i).toString());
      	}
      } else {
		for(int i=minimum; i < maximum; i+=binSize) {
        	X.addElement(new Integer(i));
      	}
      }
	  return X;
	}

	/** Returns the value for the Y coordinate for the given statistic.
	  * Allows for different average or slice amounts to be returned.
	  */
	public synchronized Vector getYValues(int statistic) {
      Vector Y = new Vector();

      // Produces one value per bin in binVector order. An unknown statistic yields an empty
      // Vector, which the builders treat as no data.
      for(int i=0; i < binVector.size(); i++) {
	    HistogramBin bin = (HistogramBin)binVector.elementAt(i);
	    switch(statistic) {
        case INSTANTANEOUS:
	      // getSlice trims expired times first, so this value is the count within the last slice
	      // as of now.
	      Y.addElement(new Integer(bin.getSlice()));
	      break;
	    case AVERAGE:
	      Y.addElement(new Integer(bin.getAverage()));
	      break;
	    case CUMULATIVE:
	      Y.addElement(new Integer(bin.getCount()));
	      break;
	    default:
	      // don't bother adding values.
	    }
	  }
	  return Y;
	}

	/** Returns the ranges that are relevant for the X axis coordinates, as strings.
	  */
	public synchronized Vector getXStrings() {
	  Vector X = new Vector();
      // Gives the same labels as getXValues, but range labels are Strings here, so buildHtml can
      // cast every element to String.
      if(objVector.size() > 0) {
      	for(int i=0; i < objVector.size(); i++) {
      		X.addElement(objVector.elementAt(i).toString());
      	}
      } else {
		for(int i=minimum; i < maximum; i+=binSize) {
        	X.addElement(String.valueOf(i));
      	}
      }
	  return X;
	}

	/** Returns the value for the Y coordinate for the given statistic, as strings.
	  * Allows for different average or slice amounts to be returned.
	  */
	public synchronized Vector getYStrings(int statistic) {
      Vector Y = new Vector();

      // Mirrors getYValues but with String values, for the text and HTML builders.
      for(int i=0; i < binVector.size(); i++) {
	    HistogramBin bin = (HistogramBin)binVector.elementAt(i);
	    switch(statistic) {
        case INSTANTANEOUS:
	      Y.addElement(String.valueOf(bin.getSlice()));
	      break;
	    case AVERAGE:
	      Y.addElement(String.valueOf(bin.getAverage()));
	      break;
	    case CUMULATIVE:
	      Y.addElement(String.valueOf(bin.getCount()));
	      break;
	    default:
	      // don't bother adding values.
	    }
	  }
	  return Y;
	}

   /** Debugging method.
     */
   public void dump() {
     getXValues();
     getYValues(CUMULATIVE);
   }


  	/** Return the content-type of the object, as a MIME type.
  	  * The "output" option is checked. Recognized values are <b>html</b>, <b>data</b> or <b>cdl</b>
  	  * (in any case); otherwise text/plain is returned.
  	  * @param url HttpQuery source
  	  * @param parameters An explicit set of parameters used to look up the system item to return.
  	  * @param options An explicit set of options used to further qualify the system item.
	  */
	@Override
	public String getContentType(URL url, Hashtable parameters, Hashtable options) {
      String output;
      // The option value is assigned inside the condition. A null options table or a missing
      // output entry goes straight to the default.
      if((options != null) && (null != (output=(String)options.get("output")))) {
      	// Matching is case-insensitive, and DATA and CDL both map to the MIME type registered for
      	// cdl.
      	if (output.equalsIgnoreCase("HTML"))
			return MimeTypeTable.getMimeType(Main.m_agentContext,"html");
        else if (output.equalsIgnoreCase("DATA") || output.equalsIgnoreCase("CDL"))
			return MimeTypeTable.getMimeType(Main.m_agentContext,"cdl");
      }

      // Any unrecognized output value also ends here, while getData returns data text for it.
      return defaultMimeType;
	}



  	/** Return the data representing this object. This can be HTML or CDL.
  	  * @param url HttpQuery source
  	  * @param parameters An explicit set of parameters used to look up the system item to return.
  	  * @param options An explicit set of options used to further qualify the system item.
	  */
	@Override
	public byte[] getData(URL url, Hashtable parameters, Hashtable options) {
      String output;
      // Only HTML output requires options to be present, which buildHtml relies on when it reads
      // the rate option.
      if((options != null) && (null != (output=(String)options.get("output")))) {
      	if (output.equalsIgnoreCase("HTML"))
          return buildHtml(url, parameters, options).getBytes();
        else if (output.equalsIgnoreCase("DATA") || output.equalsIgnoreCase("CDL"))
          return buildDataText(url, parameters, options).getBytes();
      }

      // Without an output option, or with an unrecognized one, the data text is produced, while
      // getContentType reports text/plain for it.
      return buildDataText(url, parameters, options).getBytes();
	}


  /** Convenience method to get the mode from the "mode" parameter of the URL query. */
  private Number getMode(URL url, Hashtable parameters) {
    // Returns null when parameters is null, has no mode entry, or names a mode not in the table.
    // The lookup is exact, so mode=average finds nothing.
    String nominalMode;
    Number numericMode = null;

    if(parameters != null) {
      if((nominalMode = (String)parameters.get("mode")) != null) {
        // The cast holds because string keys in modes always map to Integer values.
        numericMode = (Number)modes.get(nominalMode);
      }
    }
    return numericMode;
  }


  /** Convenience method to compute the desired mode.
    * First mode=<i>string</i> is looked for in the parameters, then in the
    * options. If found, the equivalent numeric mode is looked up from the
    * Hashtable of modes. Defaults to CUMULATIVE.
    */
  private int resolveMode(URL url, Hashtable parameters, Hashtable options) {
    String nominalMode;
    // Parameters win over options. Parameters mode=AVERAGE gives 1 whatever the options say. If
    // the parameters yield nothing, options mode=INSTANTANEOUS gives 0. With neither, CUMULATIVE
    // (2) stays.
    int numericMode = CUMULATIVE;
    Number theNumber;

    if( (theNumber = getMode(url, parameters)) == null) {
      if(options != null) {
        if((nominalMode = (String)options.get("mode")) != null) {
          if((theNumber = (Number)modes.get(nominalMode)) != null) {
            numericMode = theNumber.intValue();
          }
        }
      }
    } else {
      numericMode = theNumber.intValue();
    }

    return numericMode;
  }



	/** Return the data as CDL text (a data set and its bar labels).
	  */
	private String buildDataText(URL url, Hashtable parameters, Hashtable options) {
      // for now, arrays of numbers.
      StringBuffer output = new StringBuffer();

      Vector x = getXStrings();
      // resolveMode can only return 0, 1 or 2, so the values always come from one of the three
      // statistics.
      int mode = resolveMode(url, parameters, options);
      Vector y = getYStrings(mode);
      String param;

      // The param option names the data-set line, defaulting to DataSet1.
      if(options == null)
        param = null;
      else
        param = (String)options.get("param");
      if(param == null)
        param = "DataSet1";


      // Output looks like DataSet1 = 0,1,2; on one line and BarLabels = "0","10","20"; on the
      // next. With no bins the first line is DataSet1 = ; and the label line is left out.
      output.append(param + " = ");
      if(y.size() > 0) {
        for(int i=0; i < y.size(); i++) {
          if(i>0)
            output.append(",");
          output.append(y.elementAt(i));
        }
      }
      output.append(";\n");

      if(x.size() > 0) {
        output.append("BarLabels = ");
        for(int i=0; i < x.size(); i++) {
          if(i>0)
            output.append(",");
          output.append("\"");
          output.append(x.elementAt(i));
          output.append("\"");
        }
        output.append(";\n");
      }
	  return output.toString();
	}

	/** Return HTML suitable for delivering to a browser.
	  */
	private String buildHtml(URL url, Hashtable parameters, Hashtable options) {

	  StringBuffer output = new StringBuffer();
      Vector x, y;
      String bar, val;
      int mode = resolveMode(url, parameters, options);

      x = getXStrings();
      y = getYStrings(mode);

      output.append("<html>\n");
      // options is non-null here, because getData only calls this method after finding the output
      // option in it.
      String rate = (String)options.get("rate");
      int refresh = 0;

	  // A missing or non-numeric rate leaves refresh at 0, so no refresh tag is written; rate=30
	  // makes the browser reload the page every 30 seconds.
	  try {
        refresh = Integer.parseInt(rate);
	  } catch(Exception ex) {
	  }

      if(refresh != 0)
        output.append("<META http-equiv=\"refresh\" content=\"" + refresh + "\">\n");

	  output.append("<title>Named Dataset - " + this.name + "</title>\n");
	  output.append("<body bgcolor=white text=black link=blue vlink=red>\n");
	  output.append("<center>\n");
	  output.append("<h2>" + this.name + " PlugIn</h2>\n");

	  output.append("<p>\n");
	  output.append("<table border=1 cellpadding=5>\n");

	  // Empty labels or values, for example in a keyed histogram before its first request, give a
	  // single red row instead of the table.
	  if((x.size() == 0) || (y.size() == 0)) {
		output.append("<tr>\n<td colspan=2 bgcolor=red>\nNo Statistics Available!\n</td>\n</tr>\n");
	  } else {
		  output.append("<tr>\n");					// Use <td colspan=2> to center
		  output.append("<td>\nThread #</td>\n");
		  output.append("<td>\n");
			// Only modes 0 to 2 reach this point, since any other mode leaves y empty and takes
			// the branch above.
			switch(mode) {
		case INSTANTANEOUS:
		  output.append("Current # of Requests\n");
		  break;
		case AVERAGE:
		  output.append("Average # of Requests\n");
		  break;
		case CUMULATIVE:
		  output.append("Total # of Requests\n");
		  break;
		}
		output.append("</td>\n");
		output.append("</tr>\n");

      	// Each row pairs label i with value i, relying on the label and value vectors having equal
      	// length.
      	for(int i=0; i < x.size(); i++) {
	  		bar = (String)x.elementAt(i);
	  		val = (String)y.elementAt(i);
			output.append("<tr>\n");
			output.append("<td bgcolor=lightsteelblue align=center>\n");
			// labels may be request URLs, so they are escaped
			output.append(escapeHtml(bar));
			output.append("</td>\n");
			output.append("<td align=right>\n");
			// Values are digits from String.valueOf, so they are written without escaping.
			output.append(val);
			output.append("</td>\n");
			output.append("</tr>\n");
      	}
	  }

	  output.append("</center>\n");
	  output.append("</table>\n");
	  output.append("</body>\n");
	  output.append("</html>\n");

	  return output.toString();
	}

	/** Escape the characters that have a meaning in HTML. */
	private static String escapeHtml(String text) {
	  // A null label comes back as null, which StringBuffer.append writes as the text null.
	  if(text == null)
	    return null;
	  StringBuffer escaped = new StringBuffer();
	  for(int i=0; i < text.length(); i++) {
	    char c = text.charAt(i);
	    // Covers the five characters that are special in HTML text and attributes, so a URL label
	    // such as /a?x=1&y=2 becomes /a?x=1&amp;y=2.
	    switch(c) {
	    case '&':
	      escaped.append("&amp;");
	      break;
	    case '<':
	      escaped.append("&lt;");
	      break;
	    case '>':
	      escaped.append("&gt;");
	      break;
	    case '"':
	      escaped.append("&quot;");
	      break;
	    case '\'':
	      escaped.append("&#39;");
	      break;
	    default:
	      escaped.append(c);
	    }
	  }
	  return escaped.toString();
	}

	/** trivial test */
	public static void main(String args[]) {
	  // Ten bins of width 10 over the range 0 to 100.
	  Histogram h = new Histogram("test", 0, 100, 10);
	  // Set after construction so that this slice reaches the ten bins that rebuildBins created.
	  h.setTimeSlice(new NFTimeUnit(0,0,0,0,1,0));

	  // Bin k receives k events. For i=20 the values 21 and 22 both fall in bin 2, and for i=90
	  // the values 91 to 99 all fall in bin 9, so the totals run 0, 1, ..., 9.
	  for(int i=0; i < 100; i+=10) {
	    for(int j=0; j < i/10; j++) {
	      h.increment(i+1+j);
	    }
	  }
	  h.dump();

	  try {
	  	Thread.currentThread().sleep(20000);
	  } catch(Exception ex) {}


	}

}
