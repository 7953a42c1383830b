/*
 * Pairs a hit count with the time that labels its bin. HitHistogram creates these and reads both
 * package-private fields directly.
 */
package telnovan.es.stats;

import java.util.Calendar;

// ---------------------------------------------------------------------------------------------
//   TimeBinElement
// ---------------------------------------------------------------------------------------------
// Used internally: the number of hits counted for one time bin.
class TimeBinElement {
    int hits;
    Calendar time;		// timestamp implied.

    public TimeBinElement(Calendar time, int hits) {
      this.hits = hits;
      this.time = time;
    }
}
