/*
 * Runs an update on the wrapped RNG, and orders commands by the value that RNG's get returned when
 * each command was built.
 */
package EDU.oswego.cs.dl.util.concurrent.misc;

import java.io.Serializable;

class UpdateCommand implements Runnable, Serializable, Comparable {
  final long cmpVal;
  private final RNG obj_;
  public UpdateCommand(RNG obj) { obj_ = obj; cmpVal = obj.get(); }
  public void run() { obj_.update(); }
  public int compareTo(Object oth) {
    UpdateCommand other = (UpdateCommand)oth;
    if (cmpVal < other.cmpVal) return -1;
    else if (cmpVal > other.cmpVal) return 1;
    else return 0;
  }
}
