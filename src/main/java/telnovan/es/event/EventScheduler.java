/*
 * Runs the scheduling loop on its own thread, waking at each whole-minute boundary. Each cycle it
 * reads every stored event record, adds the system events, and starts a fresh Event subclass
 * thread for each record due in that minute, with the class found by the record's action name. It
 * then runs the garbage-collection check inline. The clock fields are static, so they are shared
 * by every instance.
 */
package telnovan.es.event;

import telnovan.es.db.EventAction;
import telnovan.es.db.EventRecord;
import telnovan.es.db.ServerDatabase;
import telnovan.es.server.AgentContext;
import telnovan.es.util.License;
import telnovan.es.util.ServerShutdown;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import branorel.util.NFDebug;

/**
 * This thread schedules various system events as well as user defined events.
 */
public class EventScheduler extends Thread {

	private static long intervalMillis = 60000L;
	/**
	 * -1 marks that no minute has been scheduled yet, which makes nextRunTime round up to the next
	 * boundary.
	 */
	private static long lastScheduledTime = -1L;
	private static Date currentDate = new Date();
	private static Calendar calendar = Calendar.getInstance();
	/**
	 * Passed -1 (the EVERY wildcard) for the first two fields and 0 and 1 for the others; it is
	 * added to the events only in evaluation mode.
	 */
	private static EventRecord licenseEventRecord = EventRecord
			.createMonthDayHourMinuteEventRecord("LicenseEvent", -1, -1, 0, 1,
					null, null, "LICENSE", null);
	private static EventRecord nativeEventRecord = EventRecord
			.createMonthDayHourMinuteEventRecord("NativeEvent", EventRecord.EVERY, EventRecord.EVERY, 0, 2,
					null, null, "NATIVE", null);
	private static EventRecord garbageCollectionEventRecord = EventRecord
			.createMonthDayHourMinuteEventRecord("GarbageCollectionEvent", EventRecord.EVERY,
					EventRecord.EVERY, EventRecord.EVERY, EventRecord.EVERY, null, null,
					"GARBAGECOLLECTION", null);
	/**
	 * One instance is kept and its doWork is called directly, without process, so it runs on this
	 * thread.
	 */
	private static Event garbageCollectionEvent = (Event) new GarbageCollectionEvent();
	private AgentContext agentContext = null;

	public EventScheduler(AgentContext ac) {
		agentContext = ac;
	}

	/**
	 * This method is the main entry point, the repetitive work is performed in
	 * this thread.
	 */
	public void run() {

		log("started");

		// The returned boundary, not the actual wake time, is what events are matched against, so
		// a late wake-up still matches the intended minute.
		long currentTime = nextRunTime();

		while (true) {
			this.currentDate.setTime(currentTime);
			this.calendar.setTime(this.currentDate);
			log("searching events, time: " + this.currentDate.toString());

			// The event records are read again on every cycle, so records added between minutes
			// are seen on the next boundary.
			Vector events = ServerDatabase.getEventDatabase().selectAllRecords();

			addSystemEvents(events);

			for (int i = 0; i < events.size(); i++) {
				EventRecord eventRecord = (EventRecord) events.elementAt(i);
				if (isDue(eventRecord, this.calendar)) {
					String action = eventRecord.m_action;
					String eventClass = EventAction.getClass(action);
					if (eventClass == null) {
						log("event error: " + eventRecord.getPrimaryKey()
								+ ", no class found for action " + action);
						continue;
					}
					Event event = null;
					try {
						// A new instance is made for each firing because an Event is a Thread, and
						// a thread can be started only once.
						event = (Event) (Class.forName(eventClass)
								.newInstance());
					} catch (Exception x) {
						log("event error: " + eventRecord.getPrimaryKey()
								+ ", class " + eventClass
								+ " could not be loaded");
						// Failing to load the license handler's class shuts down the server.
						if (action.equals("LICENSE")) {
							ServerShutdown.shutdown();
							System.exit(0);
						}
						continue;
					}
					log("processing event: " + eventRecord.getPrimaryKey());
					// process starts the event's thread and returns at once, so slow events do not
					// hold up the loop.
					event.process(eventRecord, this.agentContext);
				}
			}

			// This runs on this thread after dispatch; its doWork first sleeps five seconds, which
			// counts against the current minute.
			runGarbageCollection();

			currentTime = nextRunTime();
		}

	}

	private void log(String s) {
		NFDebug.print(4L, "EventScheduler: " + s);
	}

	/**
	 * Example: a first call at 125000 ms rounds up to 180000 and sleeps 55000. A later call at
	 * 200000 with last 180000 gives 240000. A call at 250000 is over a minute late, so it rounds
	 * up to 300000 and the minute at 240000 is never matched.
	 */
	private long nextRunTime() {

		long currentTime = System.currentTimeMillis();
		long nextTime = -1L;

		if (lastScheduledTime != -1L) {
			if ((currentTime - lastScheduledTime) > intervalMillis) {
				log("run time error: time to process events exceeded one minute");
				nextTime = (currentTime / intervalMillis) * intervalMillis;
				if (nextTime != currentTime)
					nextTime += intervalMillis;
			} else {
				nextTime = lastScheduledTime + intervalMillis;
			}
		} else {
			nextTime = (currentTime / intervalMillis) * intervalMillis;
			if (nextTime != currentTime)
				nextTime += intervalMillis;
		}

		sleepFor(nextTime - currentTime);
		lastScheduledTime = nextTime;
		return nextTime;
	}

	/**
	 * An interrupt only logs and returns early, so the loop runs with the scheduled time before
	 * that time has arrived.
	 */
	private void sleepFor(long delta) {
		try {
			Thread.sleep(delta);
		} catch (InterruptedException x) {
			log("sleep interrupted error");
		}
	}

	private void addSystemEvents(Vector events) {
		if (License.isEvaluation(null)) {
			events.addElement(this.licenseEventRecord);
		}
		// The native listing refresh is added unless the property is set to something other than
		// "true", which is its default.
		if (agentContext.getProperty("AutoRefreshNativeUserListing", "true")
				.equalsIgnoreCase("true")) {
			events.addElement(this.nativeEventRecord);
		}
	}

	/**
	 * Start and stop dates bound the window first; then each field must equal the calendar value
	 * or be EVERY. Example: an MWHM record with weekday 2, hour 9 and minute 30 matches every
	 * Monday at 09:30 in any month.
	 */
	private boolean isDue(EventRecord event, Calendar calendar) {
		if (!event.m_scheme.equals("MDHM")
				&& !event.m_scheme.equals("MWHM"))
			return false;
		if (event.m_startDate != null) {
			if (calendar.before(event.m_startDate))
				return false;
		}
		if (event.m_stopDate != null) {
			if (event.m_stopDate.before(calendar))
				return false;
		}
		if (event.m_scheme.equals("MDHM")) {
			// EVERY (-1) is a wildcard. MONTH is zero-based (January is 0), DAY_OF_WEEK runs from 1
			// (Sunday) to 7, and HOUR_OF_DAY runs from 0 to 23.
			if (event.m_month == EventRecord.EVERY || event.m_month == calendar.get(calendar.MONTH)) {
				if (event.m_day == EventRecord.EVERY || event.m_day == calendar.get(calendar.DAY_OF_MONTH)) {
					if (event.m_hour == EventRecord.EVERY || event.m_hour == calendar.get(calendar.HOUR_OF_DAY)) {
						if (event.m_minute == EventRecord.EVERY || event.m_minute == calendar.get(calendar.MINUTE)) {
							return true;
						}
					}
				}
			}
		} else if (event.m_scheme.equals("MWHM")) {
			if (event.m_month == EventRecord.EVERY || event.m_month == calendar.get(calendar.MONTH)) {
				if (event.m_weekday == EventRecord.EVERY || event.m_weekday == calendar.get(calendar.DAY_OF_WEEK)) {
					if (event.m_hour == EventRecord.EVERY || event.m_hour == calendar.get(calendar.HOUR_OF_DAY)) {
						if (event.m_minute == EventRecord.EVERY || event.m_minute == calendar.get(calendar.MINUTE)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Runs only when the property is set; the handler parses the times itself and compares them
	 * with the wall clock.
	 */
	private void runGarbageCollection() {
		if (agentContext.getProperty("GarbageCollection") != null) {
			garbageCollectionEvent.doWork(garbageCollectionEventRecord,
					agentContext);
		}
	}

}
