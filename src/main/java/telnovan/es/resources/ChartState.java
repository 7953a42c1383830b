/*
 * Tracks a set of NFLoadParams objects until each one reports that its initial parameters loaded,
 * or until any one reports a failure, and then wakes a thread waiting on this object's monitor. A
 * caller adds each object through addLoadParams and registers this object as its observer. The
 * callbacks initialParamsLoaded and initialParamsLoadFailure then shrink the list or record the
 * error, and set notified before calling notify. All state is guarded by the object's own lock,
 * which is also the monitor a waiter must wait on.
 */
package telnovan.es.resources;

import java.util.Vector;

import branorel.util.NFInitialParamsLoadedObserver;
import branorel.util.NFLoadParams;

/**
 * Tracks the loading of NFLoadParams objects and notifies waiting threads
 * when all of them are loaded or one of them fails.
 *
 * @see NFInitialParamsLoadedObserver
 */
public class ChartState implements NFInitialParamsLoadedObserver {
    ////////////////
    // Attributes //
    ////////////////

    // Logic attributes
    protected boolean checkForComplete;
    /**
     * Set true in the same locked step that calls notify, so it already reads true when a woken
     * waiter gets the lock back; resetErrors leaves it unchanged.
     */
    protected boolean notified;
    /**
     * Held as a private copy: both the setter and the getter build a new String, so callers never
     * share the stored instance.
     */
    protected String erroredOutMessage;

    // Loading attributes
    protected Vector lps = new Vector();
    /**
     * Set only by initialParamsLoadFailure for a tracked object and cleared only by resetErrors.
     */
    protected boolean erroredOut = false;



    ///////////////
    // Functions //
    ///////////////

    /**
     * Initializes an empty ChartState object.
     *
     */
    public ChartState() {
        setCheckForComplete(true);
        setNotified(false);
        setErroredOutMessage(null);
    }


    /**
     * Returns the flag that indicates whether the ChartState should or should
     * not check for completion.
     *
     * @return false if the ChartState should never check for completion, true
     *     otherwise.
     */
    public synchronized boolean getCheckForComplete() {
        return checkForComplete;
    }


    /**
     * Sets the flag that indicates whether the ChartState should or should
     * not check for completion.
     *
     * @param checkForComplete false if the ChartState should never check for
     *     completion, true otherwise. Defaults to true when a new ChartState
     *     object is created.
     *
     * @see #ChartState
     */
    public synchronized void setCheckForComplete(boolean checkForComplete) {
        this.checkForComplete = checkForComplete;
    }


    /**
     * Returns the flag that indicates whether waiting threads have been
     * notified.
     *
     * @return true if waiting threads have been notified, false otherwise.
     */
    public synchronized boolean getNotified() {
        return notified;
    }


    /**
     * Sets the flag that indicates whether waiting threads have been
     * notified.
     *
     * @param notified true if waiting threads have been notified, false
     *     otherwise. Defaults to false when a new ChartState object is
     *     created, and set to true when loading finishes or an error occurs.
     *
     * @see #ChartState
     */
    public synchronized void setNotified(boolean notified) {
        this.notified = notified;
    }


    /**
     * Returns the string representating the error message that occurred
     * during the loading process.
     *
     * @return the error message.
     */
    public synchronized String getErroredOutMessage() {
        String str;

        if (erroredOutMessage == null) {
            str = null;
        }
        else {
            str = new String(erroredOutMessage);
        }

        return str;
    }


    /**
     * Sets the error message that occurred during the loading process.
     *
     * @param str the error message, or null if no message is needed.
     *     Defaults to null when a new ChartState object is created, or set
     *     to a non-null value when an error occurs.
     *
     * @see #ChartState
     */
    public synchronized void setErroredOutMessage(String str) {
        if (str == null) {
            erroredOutMessage = null;
        }
        else {
            erroredOutMessage = new String(str);
        }
    }


    /**
     * Adds the given NFLoadParams object to the list of objects that need
     * to be loaded. The ChartState object must be registered to the
     * NFLoadParams object as observer of the loading event.
     *
     * @param lp the NFLoadParams object to wait for.
     */
    public synchronized void addLoadParams(NFLoadParams lp) {
        // Vector keeps duplicates, so an object added twice stays tracked until it has reported
        // loaded twice, because each report removes only one occurrence.
        lps.addElement(lp);
    }


    /**
     * Removes the given NFLoadParams object from the list of objects that
     * need to be loaded.
     *
     * @param obj the object that is being loaded.
     *
     * @see NFLoadParams#initialParamsLoaded
     * @see #addLoadParams
     */
    public synchronized void initialParamsLoaded(Object obj) {
        // Callbacks from other kinds of objects are ignored, and so are reports from NFLoadParams
        // objects that are not in the list.
        if (! (obj instanceof NFLoadParams)) {
            return;
        }

        NFLoadParams lp = (NFLoadParams) obj;

        if (lps.contains(lp)) {
            lps.removeElement(lp);

            // getCheckForComplete is also synchronized, but the lock is re-entrant, so this call
            // does not block. With the flag false the list still shrinks, but success never wakes
            // a thread.
            if (getCheckForComplete()) {
                // if the ChartState waits for the loading process to
                // finish then test whether no objects are left in the
                // list and if this is the case then notify other threads
                // that the loading process is finished

                if (isLoadingFinished()) {
                    setNotified(true);
                    // notify must run while this object's lock is held, which the synchronized
                    // method ensures; it wakes only one waiting thread, so a second waiter on the
                    // same object stays asleep.
                    notify();
                }
            }
        }
    }


    /**
     * Stops loading, sets this ChartState object as an 'error occurred'
     * object, and notifies other threads that load process has finished.
     *
     * @param obj the object that is being loaded.
     * @param message the error message describing the reason why
     *     initialParamsLoad() failed.
     *
     * @see NFLoadParams#initialParamsLoadFailure
     * @see #addLoadParams
     */
    public synchronized void initialParamsLoadFailure(Object obj,
                                                      String message) {
        if (! (obj instanceof NFLoadParams)) {
            return;
        }

        NFLoadParams lp = (NFLoadParams) obj;

        // A failure does not remove the object from the list, so isLoadingFinished stays false
        // after an error; this path wakes the waiter whatever checkForComplete is set to.
        if (lps.contains(lp)) {
            erroredOut = true;
            setErroredOutMessage(message);
            setNotified(true);
            notify();
        }
    }


    /**
     * Removes this ChartState object from the list of observers of all of
     * the NFLoadParams objects that this ChartState object is waiting for.
     */
    public synchronized void removeInitialParamsLoadedObservers() {
        // Unregisters from each tracked object, then clears the list, so any later callback finds
        // nothing and is ignored.
        for (int i = 0; i < lps.size(); i++) {
            NFLoadParams lp = (NFLoadParams) lps.elementAt(i);

            lp.removeInitialParamsLoadedObserver(this);
        }

        lps.removeAllElements();
    }


    /**
     * Checks if the loading process is finished, i.e. true if lps is empty.
     *
     * @return true if loading finished, false otherwise.
     */
    public synchronized boolean isLoadingFinished() {
        // Also true for a new ChartState before any object is added.
        return (lps.size() == 0);
    }


    /**
     * Returns the flag that indicates whether an error occurred during the
     * loading process.
     *
     * @return true if an error occurred, false otherwise.
     */
    public synchronized boolean errorOccured() {
        return erroredOut;
    }


    /**
     * Sets all of the error-relating attributes to their default values.
     *
     * @see #ChartState
     */
    public synchronized void resetErrors() {
        // notified keeps its value here; only setNotified changes it back.
        erroredOut = false;
        setErroredOutMessage(null);
    }

}
