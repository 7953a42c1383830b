// Stand-in of the chart engine: a chart, drawn plainly (its background at its size and its header text).
// To draw one into an image: setSize, then paint(Graphics) onto a surface of getSize().
package branorel.graphics;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import branorel.util.NFCdf;
import branorel.util.NFContext;
import branorel.util.NFFillBorder;
import branorel.util.NFGlobal;
import branorel.util.NFLoadParams;
import branorel.util.NFParam;
import branorel.util.NFParamException;

/**
 * The base of the chart types in NFCharts. To draw a graph, give it a size
 * with setSize and call paint(Graphics) on a surface of getSize(): it fills
 * the Background color (CDL "Background = (color, ...)", white by default)
 * and draws the Header text (CDL "Header = ("text", color, font, size)")
 * centred at the top, then tells its observers. A graph smaller than one
 * pixel draws nothing and tells its observers graphTooSmall.
 */
public abstract class NFGraph {

  protected Applet applet;
  protected Properties runtimeProperties;
  protected NFContext context;
  protected NFLoadParams loadParams = new NFLoadParams (null, null);
  protected NFCdf cdf;
  protected int width;
  protected int height;
  protected boolean started;
  protected NFRegion activeRegion = new NFRegion (null, 0, null, 0);
  protected Vector observers = new Vector ();

  public NFGraph (Applet applet) {
    this.applet = applet;
  }

  public void setRuntimeProperties (Properties properties) {
    runtimeProperties = properties;
  }

  public NFLoadParams getLoadParams () {
    return loadParams;
  }

  public NFParam getParam () {
    return loadParams.getParam ();
  }

  public void setContext (NFContext context) {
    this.context = context;
    loadParams.setContext (context);
  }

  public void start (Object caller) {
    started = true;
  }

  /** Stops the graph and lets go of its context. */
  public void stop (Object caller) {
    started = false;
    setContext (null);
  }

  /** Loads the statements of cdf in place of the loaded ones; errors get a message per failing statement. */
  public void reload (NFCdf cdf, Vector errors) {
    this.cdf = cdf;
    loadParams.load (cdf, errors);
  }

  public void loadParams (String cdl) throws NFParamException {
    loadParams.loadParams (cdl);
  }

  /** Forgets the loaded chart, so the graph can be used for another. */
  public void clean () {
    cdf = null;
    width = 0;
    height = 0;
    observers.removeAllElements ();
    activeRegion.getActiveLabels ().removeAllElements ();
    loadParams = new NFLoadParams (null, context);
  }

  public void setSize (int width, int height) {
    this.width = width;
    this.height = height;
  }

  public Dimension getSize () {
    return new Dimension (width, height);
  }

  /** This graph's chart type: its index in NFGlobal.graphClassNames. */
  public int getType () {
    for (int i = 0; i < NFGlobal.graphClassNames.length; i++) {
      if (NFGlobal.graphClassNames[i].equals (getClass ().getName ())) {
        return i;
      }
    }
    return -1;
  }

  /** Chart type, name, size and header text. */
  public String getTextualDescription () {
    int type = getType ();
    StringBuffer buf = new StringBuffer (type < 0 ? "Chart" : NFGlobal.classSymbol[type]);
    if (cdf != null && cdf.name != null) {
      buf.append (" ").append (cdf.name);
    }
    buf.append (", ").append (width).append (" x ").append (height);
    String header = (String) element ("Header", 0);
    if (header != null) {
      buf.append (": ").append (header);
    }
    return buf.toString ();
  }

  public NFRegion getActiveRegion () {
    return activeRegion;
  }

  /** Legend dwell highlighting: not drawn by the stand-in. */
  public boolean isLegendDwellHighlightValid () {
    return false;
  }

  /** The shapes highlighted with a legend item: none are drawn by the stand-in. */
  public List getHighlightShape (int legendItem) {
    return null;
  }

  public boolean isMergeOutline () {
    return false;
  }

  /** The dwell label: none is drawn by the stand-in. */
  public NFLabel getDwellLabel () {
    return null;
  }

  public NFFillBorder getDwellHighlight () {
    return new NFFillBorder (null, null);
  }

  public NFFillBorder getLegendHighlight () {
    return new NFFillBorder (null, null);
  }

  public IFillBorder getRubberband () {
    return new NFFillBorder (null, null);
  }

  public void addObserver (NFGraphObserver observer) {
    if (!observers.contains (observer)) {
      observers.addElement (observer);
    }
  }

  public void removeObserver (NFGraphObserver observer) {
    observers.removeElement (observer);
  }

  /** Draws the graph onto g, at (0,0) and getSize(). */
  public void paint (Graphics g) {
    Vector v = (Vector) observers.clone ();
    if (width < 1 || height < 1) {
      for (int i = 0; i < v.size (); i++) {
        ((NFGraphObserver) v.elementAt (i)).graphTooSmall (getSize ());
      }
      return;
    }
    g.setColor (color (element ("Background", 0), Color.white));
    g.fillRect (0, 0, width, height);

    String header = (String) element ("Header", 0);
    if (header != null && header.length () > 0) {
      Object size = element ("Header", 3);
      int points = 14;
      try {
        points = size == null ? points : Integer.parseInt ((String) size);
      }
      catch (RuntimeException e) {}
      Object name = element ("Header", 2);
      Font font = new Font (name == null ? "Dialog" : (String) name, Font.BOLD, points);
      Graphics2D g2 = (Graphics2D) g;
      Rectangle2D bounds =
        NFTextLayoutBoundsCache.getBounds (header, font, g2.getFontRenderContext ());
      g.setColor (color (element ("Header", 1), Color.black));
      g.setFont (font);
      g2.drawString (header, (float) ((width - bounds.getWidth ()) / 2 - bounds.getX ()),
        (float) (4 - bounds.getY ()));
    }
    for (int i = 0; i < v.size (); i++) {
      ((NFGraphObserver) v.elementAt (i)).graphDrawn (g);
    }
  }

  /** Element i of a loaded parameter's tuple (element 0 of a single value), or null. */
  protected Object element (String name, int i) {
    Object value;
    try {
      value = getParam ().get (name);
    }
    catch (NFParamException e) {
      return null;
    }
    if (value instanceof Vector) {
      Vector tuple = (Vector) value;
      return i < tuple.size () && !(tuple.elementAt (i) instanceof Vector) ? tuple.elementAt (i) : null;
    }
    return i == 0 ? value : null;
  }

  /** A CDL color: xRRGGBB, #RRGGBB or a java.awt.Color name; def otherwise. */
  protected static Color color (Object value, Color def) {
    if (!(value instanceof String)) {
      return def;
    }
    String s = (String) value;
    try {
      if (s.startsWith ("x") || s.startsWith ("#")) {
        return new Color (Integer.parseInt (s.substring (1), 16));
      }
      return (Color) Color.class.getField (s).get (null);
    }
    catch (Exception e) {
      return def;
    }
  }
}
