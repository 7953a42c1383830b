package EDU.dranovik.cs.dl.util.concurrent;

/**
 * A read/write lock in which writers come first: a reader waits while a writer holds the lock
 * or while any writer waits for it; a writer waits while the lock is held at all. The holder of
 * the write lock may turn it into a read lock (transitionWriterToReader) without another writer
 * getting in between; it then releases the read lock as usual.
 */
public class TransitionalWriterPreferenceReadWriteLock {
  protected long activeReaders_ = 0;
  protected boolean activeWriter_ = false;
  protected long waitingWriters_ = 0;

  protected final Sync readerLock_ = new Sync() {
    public void acquire() throws InterruptedException {
      if (Thread.interrupted()) throw new InterruptedException();
      synchronized (TransitionalWriterPreferenceReadWriteLock.this) {
        while (activeWriter_ || waitingWriters_ > 0)
          TransitionalWriterPreferenceReadWriteLock.this.wait();
        ++activeReaders_;
      }
    }
    public void release() {
      synchronized (TransitionalWriterPreferenceReadWriteLock.this) {
        if (--activeReaders_ == 0)
          TransitionalWriterPreferenceReadWriteLock.this.notifyAll();
      }
    }
  };

  protected final Sync writerLock_ = new Sync() {
    public void acquire() throws InterruptedException {
      if (Thread.interrupted()) throw new InterruptedException();
      synchronized (TransitionalWriterPreferenceReadWriteLock.this) {
        ++waitingWriters_;
        try {
          while (activeWriter_ || activeReaders_ > 0)
            TransitionalWriterPreferenceReadWriteLock.this.wait();
        } finally {
          // a writer that gives up waiting may be all that held the readers back
          if (--waitingWriters_ == 0 && !activeWriter_)
            TransitionalWriterPreferenceReadWriteLock.this.notifyAll();
        }
        activeWriter_ = true;
      }
    }
    public void release() {
      synchronized (TransitionalWriterPreferenceReadWriteLock.this) {
        activeWriter_ = false;
        TransitionalWriterPreferenceReadWriteLock.this.notifyAll();
      }
    }
  };

  public Sync readLock() { return readerLock_; }
  public Sync writeLock() { return writerLock_; }

  /**
   * Turns the write lock held by the caller into a read lock in one step. Other readers may then
   * join unless a writer is waiting; waiting writers go on waiting until all readers release.
   */
  public synchronized void transitionWriterToReader() {
    activeWriter_ = false;
    ++activeReaders_;
    notifyAll();
  }
}
