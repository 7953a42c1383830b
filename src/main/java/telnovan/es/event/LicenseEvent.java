package telnovan.es.event;

import telnovan.es.db.EventRecord;
import telnovan.es.server.AgentContext;
import telnovan.es.util.License;

/**
 * This class contains the logic needed to handle and process license events.
 */
public class LicenseEvent extends Event {

    /** This performs the particular logic for the given event subclass. */
    public void doWork(EventRecord eventRecord, AgentContext ac) {
        // Added by the scheduler each tick only in evaluation mode. It runs on its own thread.
        License.computeExpired(null);
    }
}
