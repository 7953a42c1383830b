/*
 * Builds the table of value managers and shorthand managers for the CSS2 properties this engine
 * handles and hands both to DefaultManagerFactory. The integer constants are fixed slots in that
 * table. A subclass passes a longer array, lets this constructor fill slots 0 to 27, then fills
 * its own from CSS2_PROPERTY_COUNT on. Per-side properties are created in loops over SIDES, which
 * only works because each group of four constants runs top, right, bottom, left in consecutive
 * slots.
 */
package branorel.css.engine.value.css2;

import branorel.css.engine.DefaultManagerFactory;
import branorel.css.engine.value.ColorManager;
import branorel.css.engine.value.IdentManager;
import branorel.css.engine.value.ListManager;
import branorel.css.engine.value.NumberManager;
import branorel.css.engine.value.URLManager;

import org.apache.batik.css.engine.value.ShorthandManager;
import org.apache.batik.css.engine.value.ValueManager;
import org.apache.batik.css.engine.value.css2.FontFamilyManager;
import org.apache.batik.css.engine.value.css2.FontSizeManager;
import org.apache.batik.css.engine.value.css2.FontStyleManager;
import org.apache.batik.css.engine.value.css2.FontVariantManager;
import org.apache.batik.css.engine.value.css2.FontWeightManager;
import org.apache.batik.css.engine.value.css2.TextDecorationManager;

/**
 * The CSS2 properties used by tables and their HTML and FO markup. Each constant is the index of
 * its property's value manager and so its index in a cascaded style map.
 */
public class ManagerFactory extends DefaultManagerFactory {

  /**
   * The per-side groups (colours 3 to 6, styles 7 to 10, widths 11 to 14, padding 21 to 24) must
   * stay consecutive and in SIDES order, because the constructor addresses them as
   * BORDER_TOP_COLOR + i and so on. Inserting a property means renumbering the later ones and
   * raising CSS2_PROPERTY_COUNT.
   */
  public static final int COLOR               = 0;
  public static final int BACKGROUND_COLOR    = 1;
  public static final int BACKGROUND_IMAGE    = 2;
  public static final int BORDER_TOP_COLOR    = 3;
  public static final int BORDER_RIGHT_COLOR  = 4;
  public static final int BORDER_BOTTOM_COLOR = 5;
  public static final int BORDER_LEFT_COLOR   = 6;
  public static final int BORDER_TOP_STYLE    = 7;
  public static final int BORDER_RIGHT_STYLE  = 8;
  public static final int BORDER_BOTTOM_STYLE = 9;
  public static final int BORDER_LEFT_STYLE   = 10;
  public static final int BORDER_TOP_WIDTH    = 11;
  public static final int BORDER_RIGHT_WIDTH  = 12;
  public static final int BORDER_BOTTOM_WIDTH = 13;
  public static final int BORDER_LEFT_WIDTH   = 14;
  public static final int FONT_FAMILY         = 15;
  public static final int FONT_SIZE           = 16;
  public static final int FONT_STYLE          = 17;
  public static final int FONT_VARIANT        = 18;
  public static final int FONT_WEIGHT         = 19;
  public static final int HEIGHT              = 20;
  public static final int PADDING_TOP         = 21;
  public static final int PADDING_RIGHT       = 22;
  public static final int PADDING_BOTTOM      = 23;
  public static final int PADDING_LEFT        = 24;
  public static final int TEXT_ALIGN          = 25;
  public static final int TEXT_DECORATION     = 26;
  public static final int WIDTH               = 27;

  /**
   * Number of CSS2 properties; indexes from here on belong to factories extending this one.
   */
  public static final int CSS2_PROPERTY_COUNT = 28;

  /**
   * Order matches the order CSS gives box values in, which SidesShorthandManager relies on when it
   * maps one to four values onto sides.
   */
  protected static final String[] SIDES = { "top", "right", "bottom", "left" };
  /**
   * Shared by the per-side style managers and by BorderShorthandManager.isStyle, which uses it to
   * tell a style token apart from a colour in the border shorthand.
   */
  protected static final String[] BORDER_STYLES =
    { "none", "hidden", "dotted", "dashed", "solid", "double", "groove", "ridge", "inset", "outset" };
  /**
   * Likewise shared by the per-side width managers and BorderShorthandManager.isWidth.
   */
  protected static final String[] BORDER_WIDTHS = { "thin", "medium", "thick" };
  /**
   * Lets height and width take the keyword auto besides a number.
   */
  protected static final String[] AUTO = { "auto" };

  /**
   * Sized exactly to the CSS2 slots, so no extending factory's properties are present.
   */
  public ManagerFactory() {
    this(new ValueManager[CSS2_PROPERTY_COUNT]);
  }

  /**
   * The shorthands for the border and padding of the four sides.
   */
  protected static ShorthandManager[] createShorthandManagers() {
    // The shorthand array has nine entries: 0 padding, 1 to 3 border-width, border-style and
    // border-color, 4 border for all sides, and 5 to 8 border-top to border-left. The border table
    // collects longhand names per kind, so border[0][1] is "border-right-width".
    String[] padding = new String[SIDES.length];
    String[][] border = new String[3][SIDES.length];
    ShorthandManager[] sm = new ShorthandManager[4 + 1 + SIDES.length];
    for (int i = 0; i < SIDES.length; i++) {
      padding[i] = "padding-" + SIDES[i];
      border[0][i] = "border-" + SIDES[i] + "-width";
      border[1][i] = "border-" + SIDES[i] + "-style";
      border[2][i] = "border-" + SIDES[i] + "-color";
      // Single-side border shorthands are made inside the loop at slot 5 + i, so border-left lands
      // in slot 8.
      sm[5 + i] = new BorderShorthandManager("border-" + SIDES[i], new String[] { SIDES[i] });
    }
    sm[0] = new SidesShorthandManager("padding", padding);
    sm[1] = new SidesShorthandManager("border-width", border[0]);
    sm[2] = new SidesShorthandManager("border-style", border[1]);
    sm[3] = new SidesShorthandManager("border-color", border[2]);
    // BorderShorthandManager takes bare side names and builds the longhand names itself, whereas
    // the SidesShorthandManager entries above take full property names.
    sm[4] = new BorderShorthandManager("border", SIDES);
    return sm;
  }

  /**
   * Fills the CSS2 part of a list of value managers that may be longer.
   */
  protected ManagerFactory(ValueManager[] valueManagers) {
    // The shorthands are built before the value slots are filled; valueManagers is the caller's
    // array and is filled in place, so a subclass can add its own entries after this returns.
    super(valueManagers, createShorthandManagers());
    // colours may be lists, one item for each chart data set
    valueManagers[COLOR]            = new ListManager(new ColorManager("color", true));
    valueManagers[BACKGROUND_COLOR] = new ListManager(new ColorManager("background-color", false));
    valueManagers[BACKGROUND_IMAGE] = new URLManager("background-image");
    // One pass fills four groups at once; for i = 2 (bottom) it sets slots 5, 9, 13 and 23.
    for (int i = 0; i < SIDES.length; i++) {
      valueManagers[BORDER_TOP_COLOR + i] = new ColorManager("border-" + SIDES[i] + "-color", false);
      valueManagers[BORDER_TOP_STYLE + i] = new IdentManager("border-" + SIDES[i] + "-style", false, BORDER_STYLES);
      valueManagers[BORDER_TOP_WIDTH + i] = new NumberManager("border-" + SIDES[i] + "-width", false, BORDER_WIDTHS);
      valueManagers[PADDING_TOP + i]      = new NumberManager("padding-" + SIDES[i]);
    }
    // The font properties use the Batik managers unchanged.
    valueManagers[FONT_FAMILY]      = new FontFamilyManager();
    valueManagers[FONT_SIZE]        = new FontSizeManager();
    valueManagers[FONT_STYLE]       = new FontStyleManager();
    valueManagers[FONT_VARIANT]     = new FontVariantManager();
    valueManagers[FONT_WEIGHT]      = new FontWeightManager();
    valueManagers[HEIGHT]           = new NumberManager("height", false, AUTO);
    // text-align is limited to these four identifiers.
    valueManagers[TEXT_ALIGN]       = new IdentManager("text-align", true, new String[] { "left", "right", "center", "justify" });
    valueManagers[TEXT_DECORATION]  = new TextDecorationManager();
    valueManagers[WIDTH]            = new NumberManager("width", false, AUTO);
  }
}
