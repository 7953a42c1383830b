package telnovan.es.event;

import telnovan.es.db.EventRecord;
import telnovan.es.server.AgentContext;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class contains the logic forcing a server restart to simulate garbage
 * collection.
 */
public class GarbageCollectionEvent extends Event {
    private static Vector gcTimes = new Vector();
    private static boolean initialized = false;

    /** This performs the particular logic for the given event subclass. */
    public void doWork(EventRecord eventRecord, AgentContext ac) {
        // Wait in order to avoid having the server restart more than once.
        try {
            // This runs on the scheduler thread, so the pause also delays the scheduler. The check
            // below uses the wall clock after the pause.
            Thread.sleep(5000);
        } catch (InterruptedException ie) {
        }
        // Load the times on first use, then
        // check if it's time to restart the server.
        loadGcTimes(ac);
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < gcTimes.size(); i++) {
            GarbageCollectionEventTime gt =
                    (GarbageCollectionEventTime) gcTimes.elementAt(i);
            if (cal.get(Calendar.HOUR_OF_DAY) == gt.getHour() &&
                    cal.get(Calendar.MINUTE) == gt.getMinute()) {
                // Ends the whole JVM with status 0 at a configured hour and minute.
                System.exit(0);
            }
        }
    }

    /**
     * Parsed once per JVM; later property changes are ignored. For example, "2:30, 14:05" gives
     * two times. Entries not in two parts, non-numeric, or out of range are skipped.
     */
    private static synchronized void loadGcTimes(AgentContext ac) {
        if (initialized) return;
        String gc = ac.getProperty("GarbageCollection");
        if (gc != null) {
            StringTokenizer st = new StringTokenizer(gc, ",");
            // An empty value or one made only of commas has no tokens.
            if (st.countTokens() == 0) gc = null;
            if (gc != null) {
                while (st.hasMoreTokens()) {
                    String s = st.nextToken().trim();
                    StringTokenizer s1 = new StringTokenizer(s, ":");
                    if (s1.countTokens() == 2) {
                        String hour = s1.nextToken().trim();
                        String minute = s1.nextToken().trim();
                        // -1 lets a part that fails to parse be rejected by the range check.
                        int hh = -1, mm = -1;
                        try {
                            hh = Integer.parseInt(hour);
                        } catch (NumberFormatException nfe) {
                        }
                        try {
                            mm = Integer.parseInt(minute);
                        } catch (NumberFormatException nfe) {
                        }
                        if (hh < 0 || hh > 23 || mm < 0 || mm > 59) continue;
                        GarbageCollectionEventTime gt =
                                new GarbageCollectionEventTime(hh, mm);
                        gcTimes.addElement(gt);
                    }
                }
            }
        }
        initialized = true;
    }

}
