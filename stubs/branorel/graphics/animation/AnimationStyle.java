// Stand-in of the chart engine: the kinds of client-side chart animation.
package branorel.graphics.animation;

public class AnimationStyle {

  /** What a legend item does to its chart items while the pointer dwells on it. */
  public enum LegendDwellHighlightStyle { NONE, HIGHLIGHT }
}
