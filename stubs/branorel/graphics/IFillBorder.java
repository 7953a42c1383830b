// Stand-in of the chart engine: a fill color with a border line.
package branorel.graphics;

import java.awt.Color;

public interface IFillBorder {

  public Color getFillColor ();

  /** The border line, or null for none. */
  public ILine getBorder ();
}
