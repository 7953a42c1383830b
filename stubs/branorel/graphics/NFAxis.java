// Stand-in of the chart engine: an axis, here only its choice of a scale step.
package branorel.graphics;

public class NFAxis {

  protected String side;

  public NFAxis (String side) {
    this.side = side;
  }

  /** An axis on the given side (Left, Right, Top, Bottom) with default settings. */
  public static NFAxis defaultAxis (String side) {
    return new NFAxis (side);
  }

  /**
   * A step of 1, 2 or 5 times a power of ten that parts the range from min
   * to max into at most ten steps.
   */
  public double reasonableStep (double min, double max) {
    double range = Math.abs (max - min);
    if (range == 0 || Double.isNaN (range) || Double.isInfinite (range)) {
      range = Math.abs (max) > 0 && !Double.isInfinite (max) ? Math.abs (max) : 1;
    }
    double power = Math.pow (10, Math.floor (Math.log10 (range / 10)));
    double[] factors = { 1, 2, 5, 10 };
    for (int i = 0; i < factors.length; i++) {
      if (range / (factors[i] * power) <= 10) {
        return factors[i] * power;
      }
    }
    return 10 * power;
  }
}
