package EDU.dranovik.cs.dl.util.concurrent.misc;

import java.io.Serializable;

/**
 * A shared pseudo-random number: get() reads the current value, update() moves it on.
 */
public class RNG implements Serializable {
  private long current_;

  public RNG() { current_ = System.currentTimeMillis() | 1; }

  public synchronized long get() { return current_; }

  /** Advances the value with a xorshift step. */
  public synchronized void update() {
    long x = current_;
    x ^= x << 13;
    x ^= x >>> 7;
    x ^= x << 17;
    current_ = x;
  }
}
