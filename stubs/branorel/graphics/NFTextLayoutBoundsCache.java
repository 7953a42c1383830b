// Stand-in of the chart engine: a bounded cache of the measured bounds of drawn texts.
package branorel.graphics;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.util.LinkedHashMap;
import java.util.Map;

public class NFTextLayoutBoundsCache {

  protected static int maxSize = 0;

  protected static final Map cache = new LinkedHashMap (16, 0.75f, true) {
    protected boolean removeEldestEntry (Map.Entry eldest) {
      return size () > maxSize;
    }
  };

  /** Sets how many bounds are kept (0 keeps none). */
  public static void setMaxSize (int size) {
    synchronized (cache) {
      maxSize = Math.max (0, size);
      cache.clear ();
    }
  }

  /** The bounds of text drawn in font, measured once while cached. */
  public static Rectangle2D getBounds (String text, Font font, FontRenderContext frc) {
    Object key = text + "\u0000" + font + "\u0000" + frc.isAntiAliased () + frc.usesFractionalMetrics ();
    synchronized (cache) {
      Rectangle2D bounds = (Rectangle2D) cache.get (key);
      if (bounds == null) {
        bounds = new TextLayout (text, font, frc).getBounds ();
        if (maxSize > 0) {
          cache.put (key, bounds);
        }
      }
      return (Rectangle2D) bounds.clone ();
    }
  }
}
