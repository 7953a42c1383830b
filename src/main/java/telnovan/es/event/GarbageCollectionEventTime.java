package telnovan.es.event;

/**
 * This class contains the time information needed by the GarbageCollection
 * event handler to decide when to restart the server.
 */
class GarbageCollectionEventTime {
    /**
     * loadGcTimes only creates hour 0-23 and minute 0-59. The setters do no range checks.
     */
    private int hour = -1;
    private int minute = -1;

    public GarbageCollectionEventTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int getHour() {
        return hour;

    }

    public int getMinute() {
        return minute;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;

    }

}
