/*
 * Checks the writer preference of TransitionalWriterPreferenceReadWriteLock by starting threads
 * that each acquire a lock, record their name and release it. awaitBlocked waits until a thread is
 * parked in the lock, which lets each test set up an exact queue before the main thread lets go.
 * The shared order list then shows who got in and in what sequence.
 */
package EDU.oswego.cs.dl.util.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TransitionalWriterPreferenceReadWriteLockTest {

    private final TransitionalWriterPreferenceReadWriteLock lock = new TransitionalWriterPreferenceReadWriteLock();
    /**
     * Synchronized because the started threads add to it concurrently.
     */
    private final List<String> order = Collections.synchronizedList(new ArrayList<String>());

    private Thread start(final Sync sync, final String name) {
        Thread t = new Thread() {
            public void run() {
                try {
                    // An interrupted thread returns without recording its name, so it never shows
                    // up in order.
                    sync.acquire();
                } catch (InterruptedException e) {
                    return;
                }
                order.add(name);
                sync.release();
            }
        };
        t.start();
        return t;
    }

    private static void awaitBlocked(Thread t) throws InterruptedException {
        // Polls every 5 ms and fails after 5 seconds; only the WAITING state counts as blocked.
        long deadline = System.currentTimeMillis() + 5000;
        while (t.getState() != Thread.State.WAITING) {
            if (System.currentTimeMillis() > deadline) fail(t + " never blocked");
            Thread.sleep(5);
        }
    }

    @Test
    public void waitingWriterGoesBeforeNewReaders() throws Exception {
        // The main thread holds a read lock, so the writer started next has to queue.
        lock.readLock().acquire();
        Thread writer = start(lock.writeLock(), "writer");
        awaitBlocked(writer);
        // only a reader holds the lock, yet a new reader waits behind the writer
        Thread reader = start(lock.readLock(), "reader");
        awaitBlocked(reader);
        assertEquals(0, order.size());

        // Releasing the only read hold must let the waiting writer in first, and the reader only
        // after it.
        lock.readLock().release();
        writer.join(5000);
        reader.join(5000);
        // The joins have timeouts, so a thread that never finished shows up here as a missing
        // name.
        assertEquals(Arrays.asList("writer", "reader"), order);
    }

    @Test
    public void transitionToReaderLetsNoWriterIn() throws Exception {
        // The main thread holds the write lock, so the second writer parks.
        lock.writeLock().acquire();
        Thread writer = start(lock.writeLock(), "writer");
        awaitBlocked(writer);

        // The main thread's write hold becomes a read hold; the 100 ms sleep gives the waiting
        // writer a chance to wake before it is checked again.
        lock.transitionWriterToReader();
        Thread.sleep(100);
        awaitBlocked(writer);
        // No writer ran while the main thread held the lock, even in read mode.
        assertEquals(0, order.size());

        // The main thread now owns a read hold, and releasing it is what lets the writer in.
        lock.readLock().release();
        writer.join(5000);
        assertEquals(Arrays.asList("writer"), order);
    }
}
