/*
 * Extends the writer-preference read/write lock with one extra step: the thread holding the write
 * lock can hand itself a read lock. It clears the writer and counts a reader under the lock's
 * monitor, so no writer can get in between.
 */
package EDU.oswego.cs.dl.util.concurrent;

/**
 * The library's writer-preference read/write lock, whose write lock holder may turn it into a
 * read lock (transitionWriterToReader) without another writer getting in between; it then
 * releases the read lock as usual.
 */
public class TransitionalWriterPreferenceReadWriteLock extends WriterPreferenceReadWriteLock {
  /**
   * Turns the write lock held by the caller into a read lock in one step. Other readers may then
   * join unless a writer is waiting; waiting writers go on waiting until all readers release.
   */
  public void transitionWriterToReader() {
    Signaller readers = null;
    synchronized (this) {
      activeWriter_ = null;
      ++activeReaders_;
      if (waitingReaders_ > 0 && allowReader())
        readers = readerLock_;
    }
    // Waiting readers are signalled only after the monitor on this lock has been released. The
    // signaller is picked only when readers are waiting and allowReader agrees, so no wake-up
    // happens while a writer has preference.
    if (readers != null)
      readers.signalWaiters();
  }
}
