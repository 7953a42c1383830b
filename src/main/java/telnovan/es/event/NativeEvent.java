package telnovan.es.event;

import telnovan.es.db.EventRecord;
import telnovan.es.db.InternalUserDatabase;
import telnovan.es.server.AgentContext;

/**
 * This class contains the logic needed to handle and process native events.
 */
public class NativeEvent extends Event {

    /** This performs the particular logic for the given event subclass. */
    public void doWork(EventRecord eventRecord, AgentContext ac) {
        // Failures are dropped silently. The event is re-added every tick while
        // AutoRefreshNativeUserListing is "true", which is the default.
        try {
            (new InternalUserDatabase()).refreshNativeUserListing();
        } catch (Exception x) {
        }
    }
}
