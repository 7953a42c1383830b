package EDU.dranovik.cs.dl.util.concurrent;

/**
 * A lock that is acquired and released as a whole.
 */
public interface Sync {
  /** Waits until the lock is available and takes it. */
  public void acquire() throws InterruptedException;
  /** Gives the lock back. */
  public void release();
}
