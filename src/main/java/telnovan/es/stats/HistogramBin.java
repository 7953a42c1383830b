/*
 * Holds one bin's counts: a running total that only grows, plus the times of recent events, which
 * are dropped once they fall outside the time slice. Histogram reads the total directly, the
 * current-slice count through getSlice, and a per-slice average through getAverage, which measures
 * from the bin's creation.
 */
package telnovan.es.stats;

import java.util.Vector;

import branorel.util.NFDate;
import branorel.util.NFTimeUnit;

// ---------------------------------------------------------------------------------------------
//   HistogramBin
// ---------------------------------------------------------------------------------------------

/** Class to store a Bin of statistical information: the total count of events,
  * and the times of the events within the current time slice.
  */
class HistogramBin {

  /** The amount of time that this histogram is counting events for.
    */
  protected NFTimeUnit timeSlice = new NFTimeUnit(0,0,0,0,0,0);

  /** The total number of events. */
  protected int count = 0;

  /** List of the times of the events within the current time slice. */
  protected Vector times = new Vector();

  /** The start date for the Bin (which is the creation date).
    */
  protected NFDate dtStart;


  /** Create an empty HistogramBin
    */
  public HistogramBin() {
    dtStart = currentDate();
  }

  /** Returns a HistogramBin representing a new sample starting at current date.
    */
  public HistogramBin(int count) {
    this();
    // The given count is taken as events already seen, but no times are recorded for them, so they
    // never show in getSlice.
    this.count = count;
  }


  /** Get the total count.
    */
  public int getCount() {
	return count;
  }

  /** Get the average, delimited by the elapsed time during which this bin was collected
    * relative to the current time over the current TimeSlice.
    * @return The average, or 0 if no time has elapsed.
    */
  public int getAverage() {
    int average = 0;
    int elapsedSlices;
    NFDate now = currentDate();

    // Elapsed milliseconds become seconds divided by the slice length, rounded up so that a partly
    // finished slice counts as whole. At 25 seconds into a 10-second slice that gives 3 slices, so
    // a count of 9 averages 3, and a count of 10 also averages 3 through integer division.
    elapsedSlices = (int)Math.ceil((now.getTime()-dtStart.getTime())/1000.0/timeSlice.getSeconds());

    // With zero elapsed slices, right at creation, the method returns 0 instead of dividing.
    if(elapsedSlices != 0) {
      average = count/elapsedSlices;
    }

    return average;
  }



  /** Get the value for just the time slice.
    * Returns the number of elements in the times Vector. First trims beyond the current slice.
    * @return The number of hits in the slice.
    */
  public int getSlice() {
	// Trimming against the present drops times that expired since the last increment, so an idle
	// bin's slice count decays to 0.
	trimTimes(currentDate());
    return times.size();
  }

  /** Bump the counter and sample at this current time.
    */
  public void increment() {
	count++;
	NFDate now = currentDate();
	times.addElement(now);
	// Trimming on every increment keeps times limited to the events within one slice.
	trimTimes(now);
  }

  /** Set the slice that this bin builds statistics by.
    */
  public void setTimeSlice(NFTimeUnit timeSlice) {
	this.timeSlice = timeSlice;
	// The old times were measured against the previous slice, so they are cleared, while count and
	// dtStart are kept.
	times.removeAllElements();
  }

  /** Only removes the elements from the beginning of the Vector
    * whose slice ends before the current time.
    * @param curTime The current time.
    */
  private void trimTimes(NFDate curTime) {
    // either the Vector or TimeUnit will be empty.
    if((timeSlice.getSeconds() == 0) || (times.size() == 0))
      return;

	// times is in insertion order, oldest first, so trimming stops at the first time whose slice
	// end, that time plus timeSlice, is not before curTime.
	NFDate ref = (NFDate)times.elementAt(0);
	NFDate end = timeSlice.addToDate(ref);
	while(end.before(curTime)) {
		times.removeElementAt(0);
	    if(times.size() == 0) {
	      // out of elements.
	      return;
	    } else {
	      ref = (NFDate)times.elementAt(0);
	      end = timeSlice.addToDate(ref);
	    }
	}

  }

  /** Returns the current date. */
  private NFDate currentDate() {
    return new NFDate(System.currentTimeMillis());
  }
}
