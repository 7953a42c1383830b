/*
 * Gives every chart property a fixed integer index directly after the CSS2 properties and builds,
 * at each index, the value manager that parses it. The constructor passes one array to the
 * superclass first and then writes a chart manager into it at each constant. Style maps read
 * values back through the same numbers. One shared instance serves callers that need the standard
 * set, and the protected constructor lets a subclass pass a longer array and add its own
 * properties after CDL_PROPERTY_COUNT.
 */
package branorel.css.engine.value.cdl;

import branorel.css.engine.value.ColorManager;
import branorel.css.engine.value.ListManager;
import branorel.css.engine.value.NumberManager;
import branorel.css.engine.value.StringManager;
import branorel.css.engine.value.URLManager;

import org.apache.batik.css.engine.value.ValueManager;

/**
 * The chart (CDL) properties, after the CSS2 properties in one index space. Each constant is the
 * index of its property's value manager and so its index in a cascaded style map. The property
 * name is the constant in lower case with hyphens: LINE_SYMBOL_TYPE is line-symbol-type. Every
 * chart property takes one value or a list, one item for each data set.
 */
public class ManagerFactory extends branorel.css.engine.value.css2.ManagerFactory {

  /**
   * Offsets start at 0 and rise by one with no gaps, so the chart block covers CSS2_PROPERTY_COUNT
   * through CSS2_PROPERTY_COUNT + 137 and cannot overlap a CSS2 index. The constant is also the
   * slot in a cascaded style map. Renumbering a property therefore moves where its values are
   * stored, and code holding the old number would read another property.
   */
  public static final int OPACITY                                         = CSS2_PROPERTY_COUNT + 0;
  /**
   * The three font-override properties, MAX_LINE_ADVANCE, FONT_ROTATION and SKIP are all numeric.
   * Together with OPACITY they fill offsets 0 to 6, and each is paired with a NumberManager in the
   * constructor.
   */
  public static final int FONT_OVERRIDE_ASCENT                            = CSS2_PROPERTY_COUNT + 1;
  public static final int FONT_OVERRIDE_DESCENT                           = CSS2_PROPERTY_COUNT + 2;
  public static final int FONT_OVERRIDE_LEADING                           = CSS2_PROPERTY_COUNT + 3;
  public static final int MAX_LINE_ADVANCE                                = CSS2_PROPERTY_COUNT + 4;
  public static final int FONT_ROTATION                                   = CSS2_PROPERTY_COUNT + 5;
  public static final int SKIP                                            = CSS2_PROPERTY_COUNT + 6;
  /**
   * TITLE_EXTEND and ROTATION_POINT take a StringManager, so any identifier or quoted string
   * parses. For example, an unquoted Center is stored as center, and a misspelled word is not
   * rejected here.
   */
  public static final int TITLE_EXTEND                                    = CSS2_PROPERTY_COUNT + 7;
  public static final int ROTATION_POINT                                  = CSS2_PROPERTY_COUNT + 8;
  /**
   * The background group spans offsets 9 to 14 and mixes kinds. Opacity, border width and border
   * opacity are numbers, border and image type are strings, and border color uses a ColorManager.
   */
  public static final int BACKGROUND_OPACITY                              = CSS2_PROPERTY_COUNT + 9;
  public static final int BACKGROUND_BORDER                               = CSS2_PROPERTY_COUNT + 10;
  public static final int BACKGROUND_BORDER_WIDTH                         = CSS2_PROPERTY_COUNT + 11;
  public static final int BACKGROUND_IMAGE_TYPE                           = CSS2_PROPERTY_COUNT + 12;
  /**
   * BACKGROUND_BORDER_COLOR at 13 and BACKGROUND_BORDER_OPACITY at 14 are adjacent. In this block,
   * each color property is followed directly by its opacity.
   */
  public static final int BACKGROUND_BORDER_COLOR                         = CSS2_PROPERTY_COUNT + 13;
  public static final int BACKGROUND_BORDER_OPACITY                       = CSS2_PROPERTY_COUNT + 14;
  /**
   * The four region corner curves run clockwise (top-left, top-right, bottom-right, bottom-left)
   * at offsets 15 to 18. So REGION_CORNER_CURVE_TOP_LEFT + 2 is the bottom-right slot. The two
   * corner type and size groups further down keep the same clockwise order.
   */
  public static final int REGION_CORNER_CURVE_TOP_LEFT                    = CSS2_PROPERTY_COUNT + 15;
  public static final int REGION_CORNER_CURVE_TOP_RIGHT                   = CSS2_PROPERTY_COUNT + 16;
  public static final int REGION_CORNER_CURVE_BOTTOM_RIGHT                = CSS2_PROPERTY_COUNT + 17;
  public static final int REGION_CORNER_CURVE_BOTTOM_LEFT                 = CSS2_PROPERTY_COUNT + 18;
  /**
   * Color at 19 and opacity at 20 form the same color-then-opacity pair that recurs in the line,
   * symbol, pattern, shadow, colortable, grid, highlight, spotlight and dwell groups.
   */
  public static final int REGION_CORNER_COLOR                             = CSS2_PROPERTY_COUNT + 19;
  public static final int REGION_CORNER_OPACITY                           = CSS2_PROPERTY_COUNT + 20;
  /**
   * The line group runs from offset 21 to 27. LINE_TYPE and LINE_CURVE_TYPE are free strings,
   * width is a number, and stroke and fill each have a color and opacity pair.
   */
  public static final int LINE_TYPE                                       = CSS2_PROPERTY_COUNT + 21;
  public static final int LINE_WIDTH                                      = CSS2_PROPERTY_COUNT + 22;
  public static final int LINE_COLOR                                      = CSS2_PROPERTY_COUNT + 23;
  public static final int LINE_OPACITY                                    = CSS2_PROPERTY_COUNT + 24;
  public static final int LINE_FILL_COLOR                                 = CSS2_PROPERTY_COUNT + 25;
  public static final int LINE_FILL_OPACITY                               = CSS2_PROPERTY_COUNT + 26;
  public static final int LINE_CURVE_TYPE                                 = CSS2_PROPERTY_COUNT + 27;
  /**
   * Arrow direction and head type are strings. Head length and head width are numbers. Together
   * they take offsets 28 to 31.
   */
  public static final int ARROW_DIRECTION                                 = CSS2_PROPERTY_COUNT + 28;
  public static final int ARROW_HEAD_TYPE                                 = CSS2_PROPERTY_COUNT + 29;
  public static final int ARROW_HEAD_LENGTH                               = CSS2_PROPERTY_COUNT + 30;
  public static final int ARROW_HEAD_WIDTH                                = CSS2_PROPERTY_COUNT + 31;
  /**
   * The line symbol group spans offsets 32 to 41. Type and style take any word or string, size and
   * the border and shadow widths are numbers, and LINE_SYMBOL_IMAGE at 38 is the group's only URL
   * slot.
   */
  public static final int LINE_SYMBOL_TYPE                                = CSS2_PROPERTY_COUNT + 32;
  public static final int LINE_SYMBOL_SIZE                                = CSS2_PROPERTY_COUNT + 33;
  public static final int LINE_SYMBOL_STYLE                               = CSS2_PROPERTY_COUNT + 34;
  public static final int LINE_SYMBOL_BORDER_COLOR                        = CSS2_PROPERTY_COUNT + 35;
  public static final int LINE_SYMBOL_BORDER_OPACITY                      = CSS2_PROPERTY_COUNT + 36;
  public static final int LINE_SYMBOL_BORDER_WIDTH                        = CSS2_PROPERTY_COUNT + 37;
  /**
   * Because this slot gets a URLManager, a bare word other than none is rejected, so the image
   * must be written as url(...).
   */
  public static final int LINE_SYMBOL_IMAGE                               = CSS2_PROPERTY_COUNT + 38;
  public static final int LINE_SYMBOL_COLOR                               = CSS2_PROPERTY_COUNT + 39;
  public static final int LINE_SYMBOL_OPACITY                             = CSS2_PROPERTY_COUNT + 40;
  public static final int LINE_SYMBOL_SHADOW_WIDTH                        = CSS2_PROPERTY_COUNT + 41;
  /**
   * Bar symbols have a type string, a color and an opacity, at offsets 42 to 44.
   */
  public static final int BAR_SYMBOL_TYPE                                 = CSS2_PROPERTY_COUNT + 42;
  public static final int BAR_SYMBOL_COLOR                                = CSS2_PROPERTY_COUNT + 43;
  public static final int BAR_SYMBOL_OPACITY                              = CSS2_PROPERTY_COUNT + 44;
  /**
   * Pattern properties run from 45 to 50. Foreground and background each hold a color and opacity
   * pair, and PATTERN_IMAGE at 50 is URL-valued like LINE_SYMBOL_IMAGE.
   */
  public static final int PATTERN_TYPE                                    = CSS2_PROPERTY_COUNT + 45;
  public static final int PATTERN_FG_COLOR                                = CSS2_PROPERTY_COUNT + 46;
  public static final int PATTERN_FG_OPACITY                              = CSS2_PROPERTY_COUNT + 47;
  public static final int PATTERN_BG_COLOR                                = CSS2_PROPERTY_COUNT + 48;
  public static final int PATTERN_BG_OPACITY                              = CSS2_PROPERTY_COUNT + 49;
  public static final int PATTERN_IMAGE                                   = CSS2_PROPERTY_COUNT + 50;
  /**
   * Drop shadow color and opacity at 51 and 52 are followed by three numbers. The x and y offsets
   * are separate properties rather than one two-part value.
   */
  public static final int DROP_SHADOW_COLOR                               = CSS2_PROPERTY_COUNT + 51;
  public static final int DROP_SHADOW_OPACITY                             = CSS2_PROPERTY_COUNT + 52;
  public static final int DROP_SHADOW_OFFSET_X                            = CSS2_PROPERTY_COUNT + 53;
  public static final int DROP_SHADOW_OFFSET_Y                            = CSS2_PROPERTY_COUNT + 54;
  public static final int DROP_SHADOW_SIZE                                = CSS2_PROPERTY_COUNT + 55;
  /**
   * The property name is colortable-color, with no hyphen inside colortable, because the constant
   * has no underscore there.
   */
  public static final int COLORTABLE_COLOR                                = CSS2_PROPERTY_COUNT + 56;
  public static final int COLORTABLE_OPACITY                              = CSS2_PROPERTY_COUNT + 57;
  /**
   * FORMAT_TYPE, FORMAT_PATTERN and DATE_INCREMENT are string properties. StringManager lowercases
   * identifiers, so a pattern whose case matters must be quoted. For example, unquoted HHmm is
   * stored as hhmm, while the quoted form keeps HHmm.
   */
  public static final int FORMAT_TYPE                                     = CSS2_PROPERTY_COUNT + 58;
  public static final int FORMAT_PATTERN                                  = CSS2_PROPERTY_COUNT + 59;
  public static final int DATE_INCREMENT                                  = CSS2_PROPERTY_COUNT + 60;
  /**
   * The grid group covers offsets 61 to 71. It holds three color and opacity pairs (line,
   * background, border), a URL-valued background image at 67, three string settings at 68 to 70
   * and a numeric line width at 71.
   */
  public static final int GRID_LINE_COLOR                                 = CSS2_PROPERTY_COUNT + 61;
  public static final int GRID_LINE_OPACITY                               = CSS2_PROPERTY_COUNT + 62;
  public static final int GRID_BACKGROUND_COLOR                           = CSS2_PROPERTY_COUNT + 63;
  public static final int GRID_BACKGROUND_OPACITY                         = CSS2_PROPERTY_COUNT + 64;
  public static final int GRID_BORDER_COLOR                               = CSS2_PROPERTY_COUNT + 65;
  public static final int GRID_BORDER_OPACITY                             = CSS2_PROPERTY_COUNT + 66;
  public static final int GRID_BACKGROUND_IMAGE                           = CSS2_PROPERTY_COUNT + 67;
  public static final int GRID_BACKGROUND_IMAGE_TYPE                      = CSS2_PROPERTY_COUNT + 68;
  /**
   * GRID_LINE_DIRECTION and GRID_LINE_TYPE take any word or string. No list of directions or line
   * styles is enforced when they are parsed.
   */
  public static final int GRID_LINE_DIRECTION                             = CSS2_PROPERTY_COUNT + 69;
  public static final int GRID_LINE_TYPE                                  = CSS2_PROPERTY_COUNT + 70;
  public static final int GRID_LINE_WIDTH                                 = CSS2_PROPERTY_COUNT + 71;
  /**
   * RADIAL_POSITION stands alone at offset 72 and is numeric.
   */
  public static final int RADIAL_POSITION                                 = CSS2_PROPERTY_COUNT + 72;
  /**
   * Bar highlight properties fill offsets 73 to 91. They hold a type string, start and stop color
   * pairs at 74 to 77, six numeric placement values at 78 to 83, and then four corner type and
   * size pairs.
   */
  public static final int BAR_HIGHLIGHT_TYPE                              = CSS2_PROPERTY_COUNT + 73;
  public static final int BAR_HIGHLIGHT_START_COLOR                       = CSS2_PROPERTY_COUNT + 74;
  public static final int BAR_HIGHLIGHT_START_OPACITY                     = CSS2_PROPERTY_COUNT + 75;
  public static final int BAR_HIGHLIGHT_STOP_COLOR                        = CSS2_PROPERTY_COUNT + 76;
  public static final int BAR_HIGHLIGHT_STOP_OPACITY                      = CSS2_PROPERTY_COUNT + 77;
  /**
   * TOP, RIGHT, BOTTOM and LEFT at 78 to 81 are followed by WIDTH and HEIGHT at 82 and 83. All six
   * are plain numbers with no unit or range check in this class.
   */
  public static final int BAR_HIGHLIGHT_TOP                               = CSS2_PROPERTY_COUNT + 78;
  public static final int BAR_HIGHLIGHT_RIGHT                             = CSS2_PROPERTY_COUNT + 79;
  public static final int BAR_HIGHLIGHT_BOTTOM                            = CSS2_PROPERTY_COUNT + 80;
  public static final int BAR_HIGHLIGHT_LEFT                              = CSS2_PROPERTY_COUNT + 81;
  public static final int BAR_HIGHLIGHT_WIDTH                             = CSS2_PROPERTY_COUNT + 82;
  public static final int BAR_HIGHLIGHT_HEIGHT                            = CSS2_PROPERTY_COUNT + 83;
  /**
   * In each corner pair the type sits at an even offset and its size at the next odd one, from 84
   * and 85 for top-left up to 90 and 91 for bottom-left. So for every corner, its TYPE constant +
   * 1 is its SIZE constant.
   */
  public static final int BAR_HIGHLIGHT_CORNER_TOPLEFT_TYPE               = CSS2_PROPERTY_COUNT + 84;
  public static final int BAR_HIGHLIGHT_CORNER_TOPLEFT_SIZE               = CSS2_PROPERTY_COUNT + 85;
  public static final int BAR_HIGHLIGHT_CORNER_TOPRIGHT_TYPE              = CSS2_PROPERTY_COUNT + 86;
  public static final int BAR_HIGHLIGHT_CORNER_TOPRIGHT_SIZE              = CSS2_PROPERTY_COUNT + 87;
  public static final int BAR_HIGHLIGHT_CORNER_BOTTOMRIGHT_TYPE           = CSS2_PROPERTY_COUNT + 88;
  public static final int BAR_HIGHLIGHT_CORNER_BOTTOMRIGHT_SIZE           = CSS2_PROPERTY_COUNT + 89;
  public static final int BAR_HIGHLIGHT_CORNER_BOTTOMLEFT_TYPE            = CSS2_PROPERTY_COUNT + 90;
  public static final int BAR_HIGHLIGHT_CORNER_BOTTOMLEFT_SIZE            = CSS2_PROPERTY_COUNT + 91;
  /**
   * Pie highlights take offsets 92 to 99. After the type string and the two color pairs, angle,
   * gap and extent are plain numbers.
   */
  public static final int PIE_HIGHLIGHT_TYPE                              = CSS2_PROPERTY_COUNT + 92;
  public static final int PIE_HIGHLIGHT_START_COLOR                       = CSS2_PROPERTY_COUNT + 93;
  public static final int PIE_HIGHLIGHT_START_OPACITY                     = CSS2_PROPERTY_COUNT + 94;
  public static final int PIE_HIGHLIGHT_STOP_COLOR                        = CSS2_PROPERTY_COUNT + 95;
  public static final int PIE_HIGHLIGHT_STOP_OPACITY                      = CSS2_PROPERTY_COUNT + 96;
  public static final int PIE_HIGHLIGHT_ANGLE                             = CSS2_PROPERTY_COUNT + 97;
  public static final int PIE_HIGHLIGHT_GAP                               = CSS2_PROPERTY_COUNT + 98;
  public static final int PIE_HIGHLIGHT_EXTENT                            = CSS2_PROPERTY_COUNT + 99;
  /**
   * Circular edge highlights have no type slot. Offsets 100 to 105 hold two color pairs, a gap and
   * a size.
   */
  public static final int CIRCULAR_EDGE_HIGHLIGHT_START_COLOR             = CSS2_PROPERTY_COUNT + 100;
  public static final int CIRCULAR_EDGE_HIGHLIGHT_START_OPACITY           = CSS2_PROPERTY_COUNT + 101;
  public static final int CIRCULAR_EDGE_HIGHLIGHT_STOP_COLOR              = CSS2_PROPERTY_COUNT + 102;
  public static final int CIRCULAR_EDGE_HIGHLIGHT_STOP_OPACITY            = CSS2_PROPERTY_COUNT + 103;
  public static final int CIRCULAR_EDGE_HIGHLIGHT_GAP                     = CSS2_PROPERTY_COUNT + 104;
  public static final int CIRCULAR_EDGE_HIGHLIGHT_SIZE                    = CSS2_PROPERTY_COUNT + 105;
  /**
   * Spotlight properties run from 106 to 115. SPOTLIGHT_CENTER at 110 is a string, the center and
   * focus offsets are four numbers in x-then-y order, and SPOTLIGHT_RADIUS closes the group.
   */
  public static final int SPOTLIGHT_START_COLOR                           = CSS2_PROPERTY_COUNT + 106;
  public static final int SPOTLIGHT_START_OPACITY                         = CSS2_PROPERTY_COUNT + 107;
  public static final int SPOTLIGHT_STOP_COLOR                            = CSS2_PROPERTY_COUNT + 108;
  public static final int SPOTLIGHT_STOP_OPACITY                          = CSS2_PROPERTY_COUNT + 109;
  public static final int SPOTLIGHT_CENTER                                = CSS2_PROPERTY_COUNT + 110;
  public static final int SPOTLIGHT_CENTER_OFFSET_X                       = CSS2_PROPERTY_COUNT + 111;
  public static final int SPOTLIGHT_CENTER_OFFSET_Y                       = CSS2_PROPERTY_COUNT + 112;
  public static final int SPOTLIGHT_FOCUS_OFFSET_X                        = CSS2_PROPERTY_COUNT + 113;
  public static final int SPOTLIGHT_FOCUS_OFFSET_Y                        = CSS2_PROPERTY_COUNT + 114;
  public static final int SPOTLIGHT_RADIUS                                = CSS2_PROPERTY_COUNT + 115;
  /**
   * The general corner settings at 116 to 123 use the same clockwise type and size pairs as the
   * bar highlight corners. For example, CORNER_TOPLEFT_TYPE + 6 is CORNER_BOTTOMLEFT_TYPE at 122.
   */
  public static final int CORNER_TOPLEFT_TYPE                             = CSS2_PROPERTY_COUNT + 116;
  public static final int CORNER_TOPLEFT_SIZE                             = CSS2_PROPERTY_COUNT + 117;
  public static final int CORNER_TOPRIGHT_TYPE                            = CSS2_PROPERTY_COUNT + 118;
  public static final int CORNER_TOPRIGHT_SIZE                            = CSS2_PROPERTY_COUNT + 119;
  public static final int CORNER_BOTTOMRIGHT_TYPE                         = CSS2_PROPERTY_COUNT + 120;
  public static final int CORNER_BOTTOMRIGHT_SIZE                         = CSS2_PROPERTY_COUNT + 121;
  public static final int CORNER_BOTTOMLEFT_TYPE                          = CSS2_PROPERTY_COUNT + 122;
  public static final int CORNER_BOTTOMLEFT_SIZE                          = CSS2_PROPERTY_COUNT + 123;
  /**
   * The dwell animation border settings at 124 to 127 and their legend versions at 128 to 131
   * share the order type, width, color, opacity. A legend border index is therefore its plain
   * index plus 4.
   */
  public static final int DWELL_ANIMATION_HIGHLIGHT_BORDER_TYPE           = CSS2_PROPERTY_COUNT + 124;
  public static final int DWELL_ANIMATION_HIGHLIGHT_BORDER_WIDTH          = CSS2_PROPERTY_COUNT + 125;
  public static final int DWELL_ANIMATION_HIGHLIGHT_BORDER_COLOR          = CSS2_PROPERTY_COUNT + 126;
  public static final int DWELL_ANIMATION_HIGHLIGHT_BORDER_OPACITY        = CSS2_PROPERTY_COUNT + 127;
  /**
   * LEGEND_DWELL_ANIMATION_HIGHLIGHT_BORDER_TYPE is 128, exactly 4 above
   * DWELL_ANIMATION_HIGHLIGHT_BORDER_TYPE. Inserting a property inside this range would break that
   * fixed distance.
   */
  public static final int LEGEND_DWELL_ANIMATION_HIGHLIGHT_BORDER_TYPE    = CSS2_PROPERTY_COUNT + 128;
  public static final int LEGEND_DWELL_ANIMATION_HIGHLIGHT_BORDER_WIDTH   = CSS2_PROPERTY_COUNT + 129;
  public static final int LEGEND_DWELL_ANIMATION_HIGHLIGHT_BORDER_COLOR   = CSS2_PROPERTY_COUNT + 130;
  public static final int LEGEND_DWELL_ANIMATION_HIGHLIGHT_BORDER_OPACITY = CSS2_PROPERTY_COUNT + 131;
  /**
   * The fill settings interleave differently. The plain color and opacity come first at 132 and
   * 133 and the legend pair follows at 134 and 135, so here the legend index is the plain index
   * plus 2, not plus 4.
   */
  public static final int DWELL_ANIMATION_HIGHLIGHT_FILL_COLOR            = CSS2_PROPERTY_COUNT + 132;
  public static final int DWELL_ANIMATION_HIGHLIGHT_FILL_OPACITY          = CSS2_PROPERTY_COUNT + 133;
  public static final int LEGEND_DWELL_ANIMATION_HIGHLIGHT_FILL_COLOR     = CSS2_PROPERTY_COUNT + 134;
  public static final int LEGEND_DWELL_ANIMATION_HIGHLIGHT_FILL_OPACITY   = CSS2_PROPERTY_COUNT + 135;
  /**
   * The two animation styles close the block at 136 and 137, plain before legend, and both are
   * strings.
   */
  public static final int DWELL_ANIMATION_STYLE                           = CSS2_PROPERTY_COUNT + 136;
  /**
   * Offset 137 is the highest, so CDL_PROPERTY_COUNT adds 138. A new chart property needs the next
   * free offset, a count raised by one, and a matching write in the constructor. Without the write
   * its slot stays null, and without the larger count the default array is too short for it.
   */
  public static final int LEGEND_DWELL_ANIMATION_STYLE                    = CSS2_PROPERTY_COUNT + 137;

  /**
   * Number of CSS2 and chart properties.
   */
  public static final int CDL_PROPERTY_COUNT = CSS2_PROPERTY_COUNT + 138;

  /**
   * Built once when the class initializes, using the public constructor and so an array of exactly
   * CDL_PROPERTY_COUNT slots. Every caller of getDefaultCDLManagerFactory gets this one object, so
   * its managers are shared by everything that uses it. The field is protected and not final, so a
   * subclass or code in this package can replace it.
   */
  protected static ManagerFactory defaultFactory = new ManagerFactory();

  /**
   * Returns the shared factory of the CSS2 and chart properties.
   */
  public static branorel.css.engine.ManagerFactory getDefaultCDLManagerFactory() {
    // The shared instance is returned as the base ManagerFactory type. Callers reach the index
    // constants statically through this class, not through the returned object.
    return defaultFactory;
  }

  public ManagerFactory() {
    // Sizes the array to exactly CDL_PROPERTY_COUNT, so every CSS2 and chart slot exists and none
    // is left over for further properties.
    this(new ValueManager[CDL_PROPERTY_COUNT]);
  }

  /**
   * Fills the CSS2 and chart part of a list of value managers that may be longer.
   */
  protected ManagerFactory(ValueManager[] valueManagers) {
    // The superclass receives the array before any chart slot is written, so the chart assignments
    // below come after it. They would replace anything placed at an index from CSS2_PROPERTY_COUNT
    // to CSS2_PROPERTY_COUNT + 137. The array needs at least CDL_PROPERTY_COUNT entries, or a
    // write below throws ArrayIndexOutOfBoundsException. Extra entries in a longer array stay as
    // they are for a subclass to fill after this constructor returns.
    super(valueManagers);
    // Every chart slot gets a new ListManager around one item manager, and each factory builds its
    // own set. The name string must follow the constant by the naming rule. Nothing here compares
    // the two, so a typo in either goes unnoticed.
    valueManagers[OPACITY                                        ] = new ListManager(new NumberManager("opacity"));
    valueManagers[FONT_OVERRIDE_ASCENT                           ] = new ListManager(new NumberManager("font-override-ascent"));
    valueManagers[FONT_OVERRIDE_DESCENT                          ] = new ListManager(new NumberManager("font-override-descent"));
    valueManagers[FONT_OVERRIDE_LEADING                          ] = new ListManager(new NumberManager("font-override-leading"));
    valueManagers[MAX_LINE_ADVANCE                               ] = new ListManager(new NumberManager("max-line-advance"));
    valueManagers[FONT_ROTATION                                  ] = new ListManager(new NumberManager("font-rotation"));
    valueManagers[SKIP                                           ] = new ListManager(new NumberManager("skip"));
    // StringManager slots accept any identifier (lowercased) or any quoted string (as written). No
    // keyword list is checked here, so a misspelled word parses without error.
    valueManagers[TITLE_EXTEND                                   ] = new ListManager(new StringManager("title-extend"));
    valueManagers[ROTATION_POINT                                 ] = new ListManager(new StringManager("rotation-point"));
    valueManagers[BACKGROUND_OPACITY                             ] = new ListManager(new NumberManager("background-opacity"));
    valueManagers[BACKGROUND_BORDER                              ] = new ListManager(new StringManager("background-border"));
    valueManagers[BACKGROUND_BORDER_WIDTH                        ] = new ListManager(new NumberManager("background-border-width"));
    valueManagers[BACKGROUND_IMAGE_TYPE                          ] = new ListManager(new StringManager("background-image-type"));
    // Every chart color slot passes false as the second ColorManager argument. Build a new color
    // property the same way so it parses like the others.
    valueManagers[BACKGROUND_BORDER_COLOR                        ] = new ListManager(new ColorManager("background-border-color", false));
    valueManagers[BACKGROUND_BORDER_OPACITY                      ] = new ListManager(new NumberManager("background-border-opacity"));
    valueManagers[REGION_CORNER_CURVE_TOP_LEFT                   ] = new ListManager(new StringManager("region-corner-curve-top-left"));
    valueManagers[REGION_CORNER_CURVE_TOP_RIGHT                  ] = new ListManager(new StringManager("region-corner-curve-top-right"));
    valueManagers[REGION_CORNER_CURVE_BOTTOM_RIGHT               ] = new ListManager(new StringManager("region-corner-curve-bottom-right"));
    valueManagers[REGION_CORNER_CURVE_BOTTOM_LEFT                ] = new ListManager(new StringManager("region-corner-curve-bottom-left"));
    valueManagers[REGION_CORNER_COLOR                            ] = new ListManager(new ColorManager("region-corner-color", false));
    valueManagers[REGION_CORNER_OPACITY                          ] = new ListManager(new NumberManager("region-corner-opacity"));
    valueManagers[LINE_TYPE                                      ] = new ListManager(new StringManager("line-type"));
    // Widths, sizes and opacities all use NumberManager. This constructor applies no range to
    // them, so an opacity of 2 is not refused here.
    valueManagers[LINE_WIDTH                                     ] = new ListManager(new NumberManager("line-width"));
    valueManagers[LINE_COLOR                                     ] = new ListManager(new ColorManager("line-color", false));
    valueManagers[LINE_OPACITY                                   ] = new ListManager(new NumberManager("line-opacity"));
    valueManagers[LINE_FILL_COLOR                                ] = new ListManager(new ColorManager("line-fill-color", false));
    valueManagers[LINE_FILL_OPACITY                              ] = new ListManager(new NumberManager("line-fill-opacity"));
    valueManagers[LINE_CURVE_TYPE                                ] = new ListManager(new StringManager("line-curve-type"));
    valueManagers[ARROW_DIRECTION                                ] = new ListManager(new StringManager("arrow-direction"));
    valueManagers[ARROW_HEAD_TYPE                                ] = new ListManager(new StringManager("arrow-head-type"));
    valueManagers[ARROW_HEAD_LENGTH                              ] = new ListManager(new NumberManager("arrow-head-length"));
    valueManagers[ARROW_HEAD_WIDTH                               ] = new ListManager(new NumberManager("arrow-head-width"));
    // LINE_SYMBOL_TYPE and LINE_SYMBOL_STYLE are both string-valued, so a symbol type written in
    // quotes keeps its letter case while an unquoted one is lowercased.
    valueManagers[LINE_SYMBOL_TYPE                               ] = new ListManager(new StringManager("line-symbol-type"));
    valueManagers[LINE_SYMBOL_SIZE                               ] = new ListManager(new NumberManager("line-symbol-size"));
    valueManagers[LINE_SYMBOL_STYLE                              ] = new ListManager(new StringManager("line-symbol-style"));
    valueManagers[LINE_SYMBOL_BORDER_COLOR                       ] = new ListManager(new ColorManager("line-symbol-border-color", false));
    valueManagers[LINE_SYMBOL_BORDER_OPACITY                     ] = new ListManager(new NumberManager("line-symbol-border-opacity"));
    valueManagers[LINE_SYMBOL_BORDER_WIDTH                       ] = new ListManager(new NumberManager("line-symbol-border-width"));
    // URLManager slots take url(...), resolved against the base of the sheet it is written in, or
    // none. This is one of only three such slots, with pattern-image and grid-background-image.
    valueManagers[LINE_SYMBOL_IMAGE                              ] = new ListManager(new URLManager("line-symbol-image"));
    valueManagers[LINE_SYMBOL_COLOR                              ] = new ListManager(new ColorManager("line-symbol-color", false));
    valueManagers[LINE_SYMBOL_OPACITY                            ] = new ListManager(new NumberManager("line-symbol-opacity"));
    valueManagers[LINE_SYMBOL_SHADOW_WIDTH                       ] = new ListManager(new NumberManager("line-symbol-shadow-width"));
    valueManagers[BAR_SYMBOL_TYPE                                ] = new ListManager(new StringManager("bar-symbol-type"));
    valueManagers[BAR_SYMBOL_COLOR                               ] = new ListManager(new ColorManager("bar-symbol-color", false));
    valueManagers[BAR_SYMBOL_OPACITY                             ] = new ListManager(new NumberManager("bar-symbol-opacity"));
    valueManagers[PATTERN_TYPE                                   ] = new ListManager(new StringManager("pattern-type"));
    valueManagers[PATTERN_FG_COLOR                               ] = new ListManager(new ColorManager("pattern-fg-color", false));
    valueManagers[PATTERN_FG_OPACITY                             ] = new ListManager(new NumberManager("pattern-fg-opacity"));
    valueManagers[PATTERN_BG_COLOR                               ] = new ListManager(new ColorManager("pattern-bg-color", false));
    valueManagers[PATTERN_BG_OPACITY                             ] = new ListManager(new NumberManager("pattern-bg-opacity"));
    // Like line-symbol-image, pattern-image resolves a relative URL when it is parsed, not when
    // the pattern is drawn.
    valueManagers[PATTERN_IMAGE                                  ] = new ListManager(new URLManager("pattern-image"));
    valueManagers[DROP_SHADOW_COLOR                              ] = new ListManager(new ColorManager("drop-shadow-color", false));
    valueManagers[DROP_SHADOW_OPACITY                            ] = new ListManager(new NumberManager("drop-shadow-opacity"));
    valueManagers[DROP_SHADOW_OFFSET_X                           ] = new ListManager(new NumberManager("drop-shadow-offset-x"));
    valueManagers[DROP_SHADOW_OFFSET_Y                           ] = new ListManager(new NumberManager("drop-shadow-offset-y"));
    valueManagers[DROP_SHADOW_SIZE                               ] = new ListManager(new NumberManager("drop-shadow-size"));
    valueManagers[COLORTABLE_COLOR                               ] = new ListManager(new ColorManager("colortable-color", false));
    valueManagers[COLORTABLE_OPACITY                             ] = new ListManager(new NumberManager("colortable-opacity"));
    valueManagers[FORMAT_TYPE                                    ] = new ListManager(new StringManager("format-type"));
    // format-pattern is a StringManager slot, so the lowercasing of unquoted identifiers applies
    // to it like any other string property.
    valueManagers[FORMAT_PATTERN                                 ] = new ListManager(new StringManager("format-pattern"));
    valueManagers[DATE_INCREMENT                                 ] = new ListManager(new StringManager("date-increment"));
    valueManagers[GRID_LINE_COLOR                                ] = new ListManager(new ColorManager("grid-line-color", false));
    valueManagers[GRID_LINE_OPACITY                              ] = new ListManager(new NumberManager("grid-line-opacity"));
    valueManagers[GRID_BACKGROUND_COLOR                          ] = new ListManager(new ColorManager("grid-background-color", false));
    valueManagers[GRID_BACKGROUND_OPACITY                        ] = new ListManager(new NumberManager("grid-background-opacity"));
    valueManagers[GRID_BORDER_COLOR                              ] = new ListManager(new ColorManager("grid-border-color", false));
    valueManagers[GRID_BORDER_OPACITY                            ] = new ListManager(new NumberManager("grid-border-opacity"));
    // grid-background-image is the last URL-valued slot. Its companion grid-background-image-type
    // on the next line is a plain string.
    valueManagers[GRID_BACKGROUND_IMAGE                          ] = new ListManager(new URLManager("grid-background-image"));
    valueManagers[GRID_BACKGROUND_IMAGE_TYPE                     ] = new ListManager(new StringManager("grid-background-image-type"));
    valueManagers[GRID_LINE_DIRECTION                            ] = new ListManager(new StringManager("grid-line-direction"));
    valueManagers[GRID_LINE_TYPE                                 ] = new ListManager(new StringManager("grid-line-type"));
    valueManagers[GRID_LINE_WIDTH                                ] = new ListManager(new NumberManager("grid-line-width"));
    // radial-position is a plain number property, the only one between the grid and bar highlight
    // groups.
    valueManagers[RADIAL_POSITION                                ] = new ListManager(new NumberManager("radial-position"));
    valueManagers[BAR_HIGHLIGHT_TYPE                             ] = new ListManager(new StringManager("bar-highlight-type"));
    valueManagers[BAR_HIGHLIGHT_START_COLOR                      ] = new ListManager(new ColorManager("bar-highlight-start-color", false));
    valueManagers[BAR_HIGHLIGHT_START_OPACITY                    ] = new ListManager(new NumberManager("bar-highlight-start-opacity"));
    valueManagers[BAR_HIGHLIGHT_STOP_COLOR                       ] = new ListManager(new ColorManager("bar-highlight-stop-color", false));
    valueManagers[BAR_HIGHLIGHT_STOP_OPACITY                     ] = new ListManager(new NumberManager("bar-highlight-stop-opacity"));
    valueManagers[BAR_HIGHLIGHT_TOP                              ] = new ListManager(new NumberManager("bar-highlight-top"));
    valueManagers[BAR_HIGHLIGHT_RIGHT                            ] = new ListManager(new NumberManager("bar-highlight-right"));
    valueManagers[BAR_HIGHLIGHT_BOTTOM                           ] = new ListManager(new NumberManager("bar-highlight-bottom"));
    valueManagers[BAR_HIGHLIGHT_LEFT                             ] = new ListManager(new NumberManager("bar-highlight-left"));
    valueManagers[BAR_HIGHLIGHT_WIDTH                            ] = new ListManager(new NumberManager("bar-highlight-width"));
    valueManagers[BAR_HIGHLIGHT_HEIGHT                           ] = new ListManager(new NumberManager("bar-highlight-height"));
    // Corner type and size assignments alternate StringManager and NumberManager, matching the
    // even-type, odd-size layout of the constants.
    valueManagers[BAR_HIGHLIGHT_CORNER_TOPLEFT_TYPE              ] = new ListManager(new StringManager("bar-highlight-corner-topleft-type"));
    valueManagers[BAR_HIGHLIGHT_CORNER_TOPLEFT_SIZE              ] = new ListManager(new NumberManager("bar-highlight-corner-topleft-size"));
    valueManagers[BAR_HIGHLIGHT_CORNER_TOPRIGHT_TYPE             ] = new ListManager(new StringManager("bar-highlight-corner-topright-type"));
    valueManagers[BAR_HIGHLIGHT_CORNER_TOPRIGHT_SIZE             ] = new ListManager(new NumberManager("bar-highlight-corner-topright-size"));
    valueManagers[BAR_HIGHLIGHT_CORNER_BOTTOMRIGHT_TYPE          ] = new ListManager(new StringManager("bar-highlight-corner-bottomright-type"));
    valueManagers[BAR_HIGHLIGHT_CORNER_BOTTOMRIGHT_SIZE          ] = new ListManager(new NumberManager("bar-highlight-corner-bottomright-size"));
    valueManagers[BAR_HIGHLIGHT_CORNER_BOTTOMLEFT_TYPE           ] = new ListManager(new StringManager("bar-highlight-corner-bottomleft-type"));
    valueManagers[BAR_HIGHLIGHT_CORNER_BOTTOMLEFT_SIZE           ] = new ListManager(new NumberManager("bar-highlight-corner-bottomleft-size"));
    valueManagers[PIE_HIGHLIGHT_TYPE                             ] = new ListManager(new StringManager("pie-highlight-type"));
    valueManagers[PIE_HIGHLIGHT_START_COLOR                      ] = new ListManager(new ColorManager("pie-highlight-start-color", false));
    valueManagers[PIE_HIGHLIGHT_START_OPACITY                    ] = new ListManager(new NumberManager("pie-highlight-start-opacity"));
    valueManagers[PIE_HIGHLIGHT_STOP_COLOR                       ] = new ListManager(new ColorManager("pie-highlight-stop-color", false));
    valueManagers[PIE_HIGHLIGHT_STOP_OPACITY                     ] = new ListManager(new NumberManager("pie-highlight-stop-opacity"));
    valueManagers[PIE_HIGHLIGHT_ANGLE                            ] = new ListManager(new NumberManager("pie-highlight-angle"));
    valueManagers[PIE_HIGHLIGHT_GAP                              ] = new ListManager(new NumberManager("pie-highlight-gap"));
    valueManagers[PIE_HIGHLIGHT_EXTENT                           ] = new ListManager(new NumberManager("pie-highlight-extent"));
    valueManagers[CIRCULAR_EDGE_HIGHLIGHT_START_COLOR            ] = new ListManager(new ColorManager("circular-edge-highlight-start-color", false));
    valueManagers[CIRCULAR_EDGE_HIGHLIGHT_START_OPACITY          ] = new ListManager(new NumberManager("circular-edge-highlight-start-opacity"));
    valueManagers[CIRCULAR_EDGE_HIGHLIGHT_STOP_COLOR             ] = new ListManager(new ColorManager("circular-edge-highlight-stop-color", false));
    valueManagers[CIRCULAR_EDGE_HIGHLIGHT_STOP_OPACITY           ] = new ListManager(new NumberManager("circular-edge-highlight-stop-opacity"));
    valueManagers[CIRCULAR_EDGE_HIGHLIGHT_GAP                    ] = new ListManager(new NumberManager("circular-edge-highlight-gap"));
    valueManagers[CIRCULAR_EDGE_HIGHLIGHT_SIZE                   ] = new ListManager(new NumberManager("circular-edge-highlight-size"));
    valueManagers[SPOTLIGHT_START_COLOR                          ] = new ListManager(new ColorManager("spotlight-start-color", false));
    valueManagers[SPOTLIGHT_START_OPACITY                        ] = new ListManager(new NumberManager("spotlight-start-opacity"));
    valueManagers[SPOTLIGHT_STOP_COLOR                           ] = new ListManager(new ColorManager("spotlight-stop-color", false));
    valueManagers[SPOTLIGHT_STOP_OPACITY                         ] = new ListManager(new NumberManager("spotlight-stop-opacity"));
    // spotlight-center is a string while the four offsets after it are numbers. A numeric center
    // written here would be rejected as an invalid unit.
    valueManagers[SPOTLIGHT_CENTER                               ] = new ListManager(new StringManager("spotlight-center"));
    valueManagers[SPOTLIGHT_CENTER_OFFSET_X                      ] = new ListManager(new NumberManager("spotlight-center-offset-x"));
    valueManagers[SPOTLIGHT_CENTER_OFFSET_Y                      ] = new ListManager(new NumberManager("spotlight-center-offset-y"));
    valueManagers[SPOTLIGHT_FOCUS_OFFSET_X                       ] = new ListManager(new NumberManager("spotlight-focus-offset-x"));
    valueManagers[SPOTLIGHT_FOCUS_OFFSET_Y                       ] = new ListManager(new NumberManager("spotlight-focus-offset-y"));
    valueManagers[SPOTLIGHT_RADIUS                               ] = new ListManager(new NumberManager("spotlight-radius"));
    valueManagers[CORNER_TOPLEFT_TYPE                            ] = new ListManager(new StringManager("corner-topleft-type"));
    valueManagers[CORNER_TOPLEFT_SIZE                            ] = new ListManager(new NumberManager("corner-topleft-size"));
    valueManagers[CORNER_TOPRIGHT_TYPE                           ] = new ListManager(new StringManager("corner-topright-type"));
    valueManagers[CORNER_TOPRIGHT_SIZE                           ] = new ListManager(new NumberManager("corner-topright-size"));
    valueManagers[CORNER_BOTTOMRIGHT_TYPE                        ] = new ListManager(new StringManager("corner-bottomright-type"));
    valueManagers[CORNER_BOTTOMRIGHT_SIZE                        ] = new ListManager(new NumberManager("corner-bottomright-size"));
    valueManagers[CORNER_BOTTOMLEFT_TYPE                         ] = new ListManager(new StringManager("corner-bottomleft-type"));
    valueManagers[CORNER_BOTTOMLEFT_SIZE                         ] = new ListManager(new NumberManager("corner-bottomleft-size"));
    // Each dwell animation border and fill setting is built the same way as its legend counterpart
    // below. Only the name and index differ.
    valueManagers[DWELL_ANIMATION_HIGHLIGHT_BORDER_TYPE          ] = new ListManager(new StringManager("dwell-animation-highlight-border-type"));
    valueManagers[DWELL_ANIMATION_HIGHLIGHT_BORDER_WIDTH         ] = new ListManager(new NumberManager("dwell-animation-highlight-border-width"));
    valueManagers[DWELL_ANIMATION_HIGHLIGHT_BORDER_COLOR         ] = new ListManager(new ColorManager("dwell-animation-highlight-border-color", false));
    valueManagers[DWELL_ANIMATION_HIGHLIGHT_BORDER_OPACITY       ] = new ListManager(new NumberManager("dwell-animation-highlight-border-opacity"));
    valueManagers[LEGEND_DWELL_ANIMATION_HIGHLIGHT_BORDER_TYPE   ] = new ListManager(new StringManager("legend-dwell-animation-highlight-border-type"));
    valueManagers[LEGEND_DWELL_ANIMATION_HIGHLIGHT_BORDER_WIDTH  ] = new ListManager(new NumberManager("legend-dwell-animation-highlight-border-width"));
    valueManagers[LEGEND_DWELL_ANIMATION_HIGHLIGHT_BORDER_COLOR  ] = new ListManager(new ColorManager("legend-dwell-animation-highlight-border-color", false));
    valueManagers[LEGEND_DWELL_ANIMATION_HIGHLIGHT_BORDER_OPACITY] = new ListManager(new NumberManager("legend-dwell-animation-highlight-border-opacity"));
    valueManagers[DWELL_ANIMATION_HIGHLIGHT_FILL_COLOR           ] = new ListManager(new ColorManager("dwell-animation-highlight-fill-color", false));
    valueManagers[DWELL_ANIMATION_HIGHLIGHT_FILL_OPACITY         ] = new ListManager(new NumberManager("dwell-animation-highlight-fill-opacity"));
    valueManagers[LEGEND_DWELL_ANIMATION_HIGHLIGHT_FILL_COLOR    ] = new ListManager(new ColorManager("legend-dwell-animation-highlight-fill-color", false));
    valueManagers[LEGEND_DWELL_ANIMATION_HIGHLIGHT_FILL_OPACITY  ] = new ListManager(new NumberManager("legend-dwell-animation-highlight-fill-opacity"));
    valueManagers[DWELL_ANIMATION_STYLE                          ] = new ListManager(new StringManager("dwell-animation-style"));
    // The last assignment fills offset 137, the final chart slot. In a longer array, every index
    // from CDL_PROPERTY_COUNT upward is left untouched for a subclass.
    valueManagers[LEGEND_DWELL_ANIMATION_STYLE                   ] = new ListManager(new StringManager("legend-dwell-animation-style"));
  }
}
