// Stand-in of the chart engine: a line style.
package branorel.graphics;

import java.awt.Color;

public interface ILine {

  public int getThickness ();

  public int getStyle ();

  public Color getColor ();
}
