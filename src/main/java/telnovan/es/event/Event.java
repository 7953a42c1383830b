package telnovan.es.event;

import telnovan.es.db.EventRecord;
import telnovan.es.server.AgentContext;

/**
 * This class contains the logic needed to handle and process scheduler events.
 */
public class Event extends Thread {
    protected EventRecord m_eventRecord = null;
    protected AgentContext m_ac = null;

    /**
     * Each call starts this thread, so doWork runs asynchronously. A Thread can start only once,
     * so every run needs a new instance.
     */
    public final void process(EventRecord eventRecord, AgentContext ac) {
        m_eventRecord = eventRecord;
        m_ac = ac;
        start();
    }

    public final void run() {
        doWork(m_eventRecord, m_ac);
    }

    /** This performs the particular logic for the given event subclass. */
    public void doWork(EventRecord eventRecord, AgentContext ac) {
        // Subclasses override this. The base event does nothing.
        return;
    }

    // -------------------------------------------------------+
    // static methods for the partial implementation |
    // ========================================================
    public static EventRecord createEventRecord() {
        return null;
    }

}
