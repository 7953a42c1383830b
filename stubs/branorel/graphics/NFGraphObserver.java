// Stand-in of the chart engine: told when a graph has been drawn or is too small to draw.
package branorel.graphics;

import java.awt.Dimension;
import java.awt.Graphics;

public interface NFGraphObserver {

  public void graphDrawn (Graphics g);

  public void graphTooSmall (Dimension currentSize);
}
