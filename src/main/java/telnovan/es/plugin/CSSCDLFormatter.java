/*
 * Builds one CDL assignment of the form name = values; from two inputs: a request Hashtable and
 * the cascaded CSS values of a style sheet bundle. The Hashtable holds a required "param" name, an
 * optional comma-separated "class" list, "data" strings and a "chartType" symbol. A static table,
 * filled once at class load, maps lowercase names to Parameter templates whose ParameterElement
 * entries fix the order, kind and source of each written value. getCDL picks a template,
 * preferring a chart-prefixed key, and calls format once per class while carrying forward the
 * count of data strings used. format walks the elements tuple by tuple and turns colors, fonts,
 * symbols and numbers into text.
 */
package telnovan.es.plugin;

import telnovan.es.util.ProjectUtil;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import branorel.css.engine.StyleSheetBundle;
import branorel.css.engine.value.ColorManager;
import branorel.css.engine.value.css2.ManagerFactory;
import branorel.util.NFColor;
import branorel.util.NFGlobal;
import branorel.util.NFToken;

import org.apache.batik.css.engine.StyleMap;
import org.apache.batik.css.engine.value.ListValue;
import org.apache.batik.css.engine.value.Value;
import org.apache.batik.css.engine.value.ValueConstants;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * This class converts CSS properties to CDL parameters.
 */
@SuppressWarnings("unused")
public
class CSSCDLFormatter
{
   /**
    * Describes one slot of a CDL parameter: the kind of text to write, the style-map property
    * indices it reads, whether the text is quoted, which chart types it applies to, an optional
    * symbol translation table and the text written when no value is found. Instances are shared by
    * many templates in the static table, so changing one, for example through setMap, changes
    * every template that holds it.
    */
   static class ParameterElement
   {
      /**
       * NOVALUE is not a kind but a marker: as a property index it means the element reads no
       * style property, and getValue returns it for an index outside the values array.
       */
      public static final int NOVALUE = -1;
      /**
       * Kind codes held in the type field; format switches on them to choose how the slot's text
       * is produced.
       */
      public static final int STRING = 0;
      public static final int FLOAT = 1;
      public static final int COLOR = 2;
      /**
       * DATA slots take their text from the request's data array in order, never from the style
       * map, so format does not read their value index.
       */
      public static final int DATA = 3;
      public static final int URL = 4;
      public static final int FONT = 5;
      public static final int SYMBOL = 6;
      public static final int INTEGER = 7;
      /**
       * Writes a symbol and a number as one quoted token, taken from two properties at value
       * indices 0 and 1.
       */
      public static final int SYMBOL_COMBINE = 8;
      protected int     type;
      /**
       * Style-map property indices. Index 0 is the main property. COLOR uses index 1 for opacity
       * and SYMBOL_COMBINE uses index 1 for a size. FONT reads indices 1 to 7 for weight, style,
       * ascent, descent, leading, decoration and maximum line advance, in the order format
       * expects.
       */
      protected int[]   values;
      /**
       * When true, format wraps the text in double quotes and passes it through NFToken.doEscapes.
       */
      protected boolean escaped;
      /**
       * Indices into NFGlobal.classSymbol for which this slot is written; null allows every chart
       * type, including the -1 of an unknown chart.
       */
      protected int[]   chartTypes;
      /**
       * Optional upper-case symbol translations used by mapSymbol; when null, symbols are only
       * upper-cased.
       */
      protected Properties map;
      /**
       * Text written verbatim when no value exists for the slot; when null nothing is written,
       * which leaves an empty slot between the commas.
       */
      protected String nullValue;

      /**
       * Creates a parameter element.
       */
      public
      ParameterElement(int type)
      {
         // The String cast is needed because a bare null would match both the String and the int[]
         // two-argument overloads.
         this(type, (String)null);
      }

      /**
       * Creates a parameter element.
       */
      public
      ParameterElement(int    type,
                       String nullValue)
      {
         // Delegates with NOVALUE as the index, so unless the kind is DATA, format can only write
         // the null value for this element.
         this(type, NOVALUE, nullValue);
      }

      /**
       * Creates a parameter element.
       */
      public
      ParameterElement(int type,
      int value)
      {
         // A bare null resolves here to the String overload, because an int value cannot match the
         // int[] forms.
         this(type, value, null);
      }

      /**
       * Creates a parameter element.
       */
      public
      ParameterElement(int    type,
      int    value,
      String nullValue)
      {
         // Wraps the single index in a one-entry array; every constructor chain ends in the
         // five-argument constructor.
         this(type, new int[] { value }, nullValue);
      }

      /**
       * Creates a parameter element.
       */
      public
      ParameterElement(int   type,
      int[] values)
      {
         this (type, values, null);
      }

      /**
       * Creates a parameter element.
       */
      public
      ParameterElement(int    type,
      int[]  values,
      String nullValue)
      {
         // Not quoted, and no chart-type list, so the element is written for every chart type.
         this(type, values, false, null, nullValue);
      }

      /**
       * Sets quoting for a single index; with no chart-type list and no null value, the slot
       * writes nothing when the property is absent.
       */
      public
      ParameterElement(int     type,
                       int     value,
                       boolean escaped)
      {
         // The cast selects the String null-value overload rather than the one taking an int[]
         // chart-type list.
         this(type, value, escaped, (String)null);
      }

      public
      ParameterElement(int     type,
                       int     value,
                       boolean escaped,
                       String  nullValue)
      {
         this(type, new int[] { value }, escaped, null, nullValue);
      }

      public
      ParameterElement(int     type,
                       int[]   values,
                       boolean escaped)
      {
         // This null fills the chart-type list, since no overload takes an int[] value list
         // followed by a String here; every chart type is allowed.
         this(type, values, escaped, null);
      }

      /**
       * Restricts a single-index element to the listed chart-type indices, with no null value.
       */
      public
      ParameterElement(int     type,
                       int     value,
                       boolean escaped,
                       int[]   chartTypes)
      {
         this(type, value, escaped, chartTypes, null);
      }

      public
      ParameterElement(int     type,
                       int     value,
                       boolean escaped,
                       int[]   chartTypes,
                       String  nullValue)
      {
         this(type, new int[] { value }, escaped, chartTypes, nullValue);
      }

      public
      ParameterElement(int     type,
                       int[]   values,
                       boolean escaped,
                       int[]   chartTypes)
      {
         this(type, values, escaped, chartTypes, null);
      }

      /**
       * Keeps both arrays by reference without copying them.
       */
      public
      ParameterElement(int     type,
                       int[]   values,
                       boolean escaped,
                       int[]   chartTypes,
                       String  nullValue)
      {
         this.type       = type;
         this.values     = values;
         this.escaped    = escaped;
         this.chartTypes = chartTypes;
         this.nullValue  = nullValue;
      }

      /**
       * Installs the table used by mapSymbol. Because element objects are shared between
       * templates, the table applies wherever this element appears.
       */
      public
      void
      setMap(Properties map)
      {
         this.map = map;
      }
      /**
       * Gets the first value.
       */
      public
      int
      getValue()
      {
         return getValue(0);
      }

      /**
       * Gets the value at the specified index.
       */
      public
      int
      getValue(int index)
      {
         // An index outside the array yields NOVALUE instead of throwing; for example, getValue(3)
         // on a one-entry array gives -1.
         return (index >= 0 && index < values.length) ?
         values[index] :
         NOVALUE;
      }

      /**
       * Determines if the value is to be double quoted.
       */
      public
      boolean
      isEscaped()
      {
         return escaped;
      }

      /**
       * Gets the type for this chart parameter element.
       */
      public
      int
      getType()
      {
         return type;
      }

      public
      int[]
      getChartTypes()
      {
         return chartTypes;
      }

      public String getNullValue()
      {
         return nullValue;
      }

      /**
       * Linear search of chartTypes. format skips any element that fails this test before writing
       * its comma or consuming data. With an unknown chart (type -1), every element carrying a
       * list fails, because the lists built in this class hold only non-negative indices.
       */
      public
      boolean
      isValidChartType(int type)
      {
         if (chartTypes == null) {
            return true;
         }

         for (int i = 0; i < chartTypes.length; i++) {
            if (chartTypes[i] == type) {
               return true;
            }
         }

         return false;
      }

      /**
       * Upper-cases with the default locale, then looks the result up in map. A missing entry or a
       * null map returns the upper-cased text. With the text-align table set below, "justify"
       * becomes "JUSTIFY" and then "CENTER".
       */
      public
      String
      mapSymbol(String value)
      {
         value = value.toUpperCase();

         if (map == null) {
            return value;
         }

         String s = map.getProperty(value);

         return (s == null) ? value : s;
      }
   }

   /**
    * Template for one CDL parameter: an ordered list of ParameterElement plus flags that steer
    * format and getCDL. allowMultipleValues lets list-valued properties produce several tuples,
    * and allowMultipleClasses lets getCDL format every class in the class list. tupleBased wraps
    * each tuple in parentheses, and isOneBigOldTuple wraps the whole output of one format call in
    * a further pair.
    */
   static class Parameter
   {
      /**
       * ParameterElement objects in output order. The Vector itself may be shared with another
       * Parameter, as radialaxesformat and sliceformat share one below.
       */
      protected Vector  elements;
      protected boolean allowMultipleValues;
      protected boolean allowMultipleClasses;
      protected boolean tupleBased;
      protected boolean isOneBigOldTuple = false;

      /**
       * Single-flag form: the flag sets both allowMultipleClasses and allowMultipleValues, and the
       * output is tuple based.
       */
      public
      Parameter(boolean allowMultipleClasses)
      {
         this(allowMultipleClasses, true);
      }

      /**
       * Starts from a fresh empty Vector; allowMultipleValues again follows allowMultipleClasses.
       */
      public
      Parameter(boolean allowMultipleClasses,
                boolean tupleBased)
      {
         this(new Vector(), allowMultipleClasses, tupleBased);
      }

      /**
       * Uses the given Vector itself, not a copy, so the caller's later changes to that Vector
       * show up in this template.
       */
      public
      Parameter(Vector  elements,
                boolean allowMultipleClasses,
                boolean tupleBased)
      {
         this(elements, allowMultipleClasses, allowMultipleClasses, tupleBased);
      }

      /**
       * The only constructor that sets allowMultipleValues apart from allowMultipleClasses. The
       * static table passes false and true to get templates that accept several classes but write
       * only one tuple per class.
       */
      public
      Parameter(Vector  elements,
                boolean allowMultipleValues,
                boolean allowMultipleClasses,
                boolean tupleBased)
      {
         this.elements             = elements;
         this.allowMultipleValues  = allowMultipleValues;
         this.allowMultipleClasses = allowMultipleClasses;
         this.tupleBased           = tupleBased;
      }

      public
      boolean
      tupleBased()
      {
         return tupleBased;
      }

      public
      boolean
      allowMultipleValues()
      {
         return allowMultipleValues;
      }

      public
      boolean
      allowMultipleClasses()
      {
         return allowMultipleClasses;
      }

      public
      Vector
      getElements()
      {
         return elements;
      }

      public
      void
      addElement(ParameterElement element)
      {
         elements.addElement(element);
      }

      public
      int
      size()
      {
         return elements.size();
      }

      /**
       * Returns null outside 0 to size()-1; format only asks for indices in that range.
       */
      public
      ParameterElement
      getElement(int index)
      {
         return (index >= 0 && index < size()) ?
         (ParameterElement)(elements.elementAt(index)) :
         null;
      }

      /**
       * Only radarchart_linecolortable sets this in the static table, so its colors come out as
       * one parenthesised list, such as (c0,c1,c2) where each c is a written color.
       */
      public
      boolean
      isOneBigOldTuple()
      {
         return isOneBigOldTuple;
      }

      public
      void
      setIsOneBigOldTuple(boolean isOneTuple)
      {
         isOneBigOldTuple = isOneTuple;
      }
   }

   /**
    * Maps a lowercase parameter name, or a chart symbol joined to a name by an underscore, to its
    * Parameter. It is filled only in the static initializer and read by the getParameter methods;
    * many keys point at the same Parameter object.
    */
   protected static Hashtable types = new Hashtable();

   /**
    * Default values for: NFColor.
    */
   protected static final String NULL_COLOR = "null";
   /**
    * Default values for: NFLine.
    */
   protected static final String NULL_LINE_TYPE          = "NONE";
   /**
    * Like the other constants in this group, format writes this verbatim in place of a missing
    * value.
    */
   protected static final String NULL_BORDER_TYPE        = "NONE";
   protected static final String NULL_ARROW_DIRECTION    = "NONE";
   protected static final String NULL_LINE_SYMBOL_TYPE   = "NONE";
   protected static final String NULL_BAR_SYMBOL_TYPE    = "BAR";
   protected static final String NULL_PATTERN_TYPE       = "NONE";
   protected static final String NULL_BAR_HIGHLIGHT_TYPE = "NONE";
   protected static final String NULL_PIE_HIGHLIGHT_TYPE = "NONE";
   protected static final String NULL_SPOTLIGHT_CENTER   = "CENTER";
   /**
    * Default values for: NFAxis.
    */
   protected static final String NULL_FORMAT_TYPE      = "FLOAT";
   /**
    * The "null" strings are written as the literal CDL word, not as a Java null, so an absent
    * value still occupies its position in the output.
    */
   protected static final String NULL_FORMAT_PATTERN   = "null";
   protected static final String NULL_DATE_BASE        = "null";
   protected static final String NULL_DATE_INCREMENT   = "null";
   protected static final String NULL_SCALE_MIN        = "null";
   protected static final String NULL_SCALE_MAX        = "null";
   protected static final String NULL_SCALE_STEP       = "null";
   protected static final String NULL_AXIS_ANGLE       = "null";
   protected static final String NULL_GRID_LINE_DIRECTION = "NONE";
   protected static final String NULL_GRID_LINE_TYPE   = "NONE";
   protected static final String NULL_LABEL_POS     = "null";
   /**
    * Default values for: NFText.
    */
   protected static final String NULL_TEXT_ALIGN    = "null";
   /**
    * Written for an absent curve type, but only on charts in the curve element's chart-type list.
    */
   protected static final String NULL_LINE_CURVE_TYPE = "NORMAL";
   /**
    * Default values for: NFBox.
    */
   protected static final String NULL_IMAGE_TYPE = "TILE";
   /**
    * Written in place of an absent image URL; unlike a present URL, it is not quoted.
    */
   protected static final String NULL_IMAGE = "null";
   protected static final String NULL_CURVE = "SQUARE";
   /**
    * Written for an absent title-extend symbol in header, footer and side title parameters.
    */
   protected static final String NULL_TITLE_EXTEND = "OFF";
   /*
    * Default values for: NFDropShadow
    */
   protected static final String NULL_DROP_SHADOW_OFFSET_X = "null";
   /**
    * Drop-shadow offsets and size fall back to the literal null word when unset.
    */
   protected static final String NULL_DROP_SHADOW_OFFSET_Y = "null";
   protected static final String NULL_DROP_SHADOW_SIZE = "null";
   /*
    * Default values for: dwell animation (highlight border)
    */
   protected static final String NULL_DWELL_ANIMATION_HIGHLIGHT_BORDER_TYPE = "NONE";
   /**
    * Written for an absent dwell animation style.
    */
   protected static final String NULL_DWELL_ANIMATION_STYLE = "NONE";
   
   /**
    * The legend variants use the same fallback words as the non-legend dwell animation constants
    * above.
    */
   protected static final String NULL_LEGEND_DWELL_ANIMATION_HIGHLIGHT_BORDER_TYPE = "NONE";
   protected static final String NULL_LEGEND_DWELL_ANIMATION_STYLE = "NONE";

   /*
    * Prepares the mapping from CSS parameter to CDL parameter.  Chart type
    * lists are indices into NFGlobal.classSymbol.
    */
   static
   {
      // Templates are built in sequence, and several are cloned from earlier ones. The positions
      // used by later remove and insert calls therefore depend on the exact order of the
      // addElement calls above them. Vector.clone copies only the list, so cloned templates share
      // the same ParameterElement objects.
      Parameter datasets = new Parameter(true);
      // labels allows one class and one tuple. Its six elements are, by index, data, color, font,
      // font size, rotation and text alignment; later clones remove or insert around these
      // positions.
      Parameter labels = new Parameter(false);
      Parameter boxes;

      // datasets
      datasets.addElement(new ParameterElement(ParameterElement.DATA));
      // Color slots read a color property and an opacity property together, and convertColor
      // merges them into one Color.
      datasets.addElement(new ParameterElement(ParameterElement.COLOR, new int[]{ManagerFactory.COLOR, branorel.css.engine.value.cdl.ManagerFactory.OPACITY}, NULL_COLOR));
      // The same Parameter object serves both keys.
      types.put("datasets", datasets);
      types.put("linesets", datasets);

      // labels
      labels.addElement(new ParameterElement(ParameterElement.DATA));
      labels.addElement(new ParameterElement(ParameterElement.COLOR, new int[]{ManagerFactory.COLOR, branorel.css.engine.value.cdl.ManagerFactory.OPACITY}, NULL_COLOR));
      // The font slot is quoted and reads eight properties, in the fixed order that format uses
      // for value indices 0 to 7.
      labels.addElement(new ParameterElement(ParameterElement.FONT, new int[]{ManagerFactory.FONT_FAMILY,
            ManagerFactory.FONT_WEIGHT,
            ManagerFactory.FONT_STYLE,
            branorel.css.engine.value.cdl.ManagerFactory.FONT_OVERRIDE_ASCENT,
            branorel.css.engine.value.cdl.ManagerFactory.FONT_OVERRIDE_DESCENT,
            branorel.css.engine.value.cdl.ManagerFactory.FONT_OVERRIDE_LEADING,
            ManagerFactory.TEXT_DECORATION,
            branorel.css.engine.value.cdl.ManagerFactory.MAX_LINE_ADVANCE}, true));
      // Font size and rotation are written as truncated integers.
      labels.addElement(new ParameterElement(ParameterElement.INTEGER, ManagerFactory.FONT_SIZE));
      labels.addElement(new ParameterElement(ParameterElement.INTEGER, branorel.css.engine.value.cdl.ManagerFactory.FONT_ROTATION));
      ParameterElement etemp = new ParameterElement(ParameterElement.SYMBOL, ManagerFactory.TEXT_ALIGN,
                                       NULL_TEXT_ALIGN);

      labels.addElement(etemp);
      Properties ptemp = new Properties();

      ptemp.setProperty("JUSTIFY", "CENTER");
      // The JUSTIFY to CENTER table is set on the element object itself. Every template later
      // cloned from labels (titles, tics, note, node and pie labels) therefore translates
      // text-align the same way.
      etemp.setMap(ptemp);
      types.put("gridblockrightlabel", labels);
      types.put("gridblockleftlabel", labels);
      types.put("gridblocktoplabel", labels);
      types.put("gridblockbottomlabel", labels);

      // title|footer label
      Parameter temp = new Parameter((Vector)labels.getElements().clone(), false, true);

      // Titles copy the label list and add a data slot and a title-extend symbol. The
      // three-argument constructor allows only one class. The SKIP index of the data slot is never
      // read, because DATA slots draw from the data array.
      temp.addElement(new ParameterElement(ParameterElement.DATA, branorel.css.engine.value.cdl.ManagerFactory.SKIP, null));
      temp.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.TITLE_EXTEND, false, NULL_TITLE_EXTEND));
      types.put("header", temp);
      types.put("footer", temp);
      types.put("righttitle", temp);
      types.put("lefttitle", temp);

      // axis labels
      temp = new Parameter((Vector)labels.getElements().clone(), false, true, true);
      // The four-argument constructor lets tic labels accept several classes while writing one
      // tuple per class.
      temp.addElement(new ParameterElement(ParameterElement.DATA, branorel.css.engine.value.cdl.ManagerFactory.SKIP, null));
      temp.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.ROTATION_POINT, null));
      types.put("bottomtics", temp);
      types.put("toptics", temp);
      types.put("lefttics", temp);
      types.put("righttics", temp);

      // axis titles
      types.put("bottomaxistitle", labels);
      types.put("topaxistitle", labels);
      types.put("leftaxistitle", labels);
      types.put("rightaxistitle", labels);

      // dwell label
      types.put("dwelllabel", labels);

      // "value labels"
      types.put("barvaluelabel", labels);
      types.put("linevaluelabel", labels);
      types.put("zaxislabels", labels);

      // pie slice label
      types.put("slicelabel", labels);

      // legend label
      types.put("legend", labels);

      // polar label
      types.put("polarlabel", labels);

      // cumulative line value label
      types.put("cumulativelinevaluelabel", labels);

      // pie label
      temp = new Parameter((Vector)labels.getElements().clone(), false, true, true);
      // pielabel uses its own copy of the list with the same flags as the tic labels.
      types.put("pielabel", temp);

      // gridblocklabel styles
      Vector vtemp = (Vector)labels.getElements().clone();
      // Removing index 5 before index 4 keeps the lower index valid. This drops text alignment and
      // then rotation, leaving data, color, font and font size.
      vtemp.remove(5);
      vtemp.remove(4);
      temp = new Parameter(vtemp, false, true);
      types.put("gridblocklabel", temp);
      types.put("gridblockvaluestyle", temp);

      // dialticlabelstyles
      vtemp = (Vector)labels.getElements().clone();
      // Inserting at 0 and then at 2 gives data, data, data, color, font and so on. After the
      // first insert the original data slot sits at index 1, so the second insert lands just
      // before color, and each tuple consumes three data strings.
      vtemp.insertElementAt(new ParameterElement(ParameterElement.DATA), 0);
      vtemp.insertElementAt(new ParameterElement(ParameterElement.DATA), 2);
      temp = new Parameter(vtemp, false, true, true);
      types.put("dialticlabelstyles", temp);

      // sector labels
      types.put("sectorlabels", temp);

      // NFNoteLabel related (note, radialaxescirclelabel, radialaxespolylabel)
      temp = new Parameter((Vector)labels.getElements().clone(), false, true, true);
      types.put("notelabel", temp);
      types.put("radialaxestics", temp);
      types.put("radialaxeslabel", temp);

      // NFNodeLabel
      vtemp = (Vector)labels.getElements().clone();
      // Dropping the leading data slot means node labels consume no data strings.
      vtemp.removeElementAt(0);
      temp = new Parameter(vtemp, false, true, true);
      types.put("nodelabel", temp);

      // box
      boxes = new Parameter(false);
      // Box elements by index: background color, border symbol, border width, quoted background
      // image URL, image type, border color, four corner curve symbols and corner color.
      boxes.addElement(new ParameterElement(ParameterElement.COLOR, new int[]{ManagerFactory.BACKGROUND_COLOR, branorel.css.engine.value.cdl.ManagerFactory.BACKGROUND_OPACITY}, NULL_COLOR));
      boxes.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.BACKGROUND_BORDER, false, NULL_BORDER_TYPE));
      boxes.addElement(new ParameterElement(ParameterElement.INTEGER, branorel.css.engine.value.cdl.ManagerFactory.BACKGROUND_BORDER_WIDTH));
      boxes.addElement(new ParameterElement(ParameterElement.URL, ManagerFactory.BACKGROUND_IMAGE, true, NULL_IMAGE));
      boxes.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.BACKGROUND_IMAGE_TYPE, false, NULL_IMAGE_TYPE));
      boxes.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.BACKGROUND_BORDER_COLOR, branorel.css.engine.value.cdl.ManagerFactory.BACKGROUND_BORDER_OPACITY}, NULL_COLOR));
      boxes.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.REGION_CORNER_CURVE_TOP_LEFT, NULL_CURVE));
      boxes.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.REGION_CORNER_CURVE_TOP_RIGHT, NULL_CURVE));
      boxes.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.REGION_CORNER_CURVE_BOTTOM_RIGHT, NULL_CURVE));
      boxes.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.REGION_CORNER_CURVE_BOTTOM_LEFT, NULL_CURVE));
      boxes.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.REGION_CORNER_COLOR, branorel.css.engine.value.cdl.ManagerFactory.REGION_CORNER_OPACITY}, NULL_COLOR));

      // header, footer, and right/left titles and axis titles
      types.put("headerbox", boxes);
      types.put("footerbox", boxes);
      types.put("righttitlebox", boxes);
      types.put("lefttitlebox", boxes);
      types.put("bottomaxistitlebox", boxes);
      types.put("topaxistitlebox", boxes);
      types.put("leftaxistitlebox", boxes);
      types.put("rightaxistitlebox", boxes);
      types.put("background", boxes);

      // scatter background
      vtemp = (Vector)boxes.getElements().clone();
      // Swaps the background image URL at index 3 for a data slot in the same position, so that
      // slot is filled from the data array instead of the style map.
      vtemp.remove(3);
      vtemp.insertElementAt(new ParameterElement(ParameterElement.DATA), 3);
      temp = new Parameter(vtemp, false, true);
      types.put("diagram_background", temp);

      // dwell, value, slice, pie, legend
      types.put("dwelllabelbox",  boxes);
      types.put("barvaluelabelbox", boxes);
      types.put("linevaluelabelbox", boxes);
      types.put("cumulativelinevaluelabelbox", boxes);
      types.put("slicelabelbox", boxes);
      types.put("pielabelbox", boxes);
      types.put("legendbox",  boxes);

      // notes, node style
      vtemp = (Vector)boxes.getElements().clone();
      // Same elements as boxes but allowing several classes and several tuples. The Vector is a
      // copy, so the list is independent, but the element objects are still shared.
      temp = new Parameter(vtemp, true, true);
      types.put("notebox", temp);
      types.put("nodebox", temp);

      // pie backgrounds
      types.put("piebackgrounds", temp);

      // line style
      Parameter lines = new Parameter(true);
      // Line style elements by index: line type, width, line color, fill color and curve type.
      lines.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.LINE_TYPE, false, NULL_LINE_TYPE));
      lines.addElement(new ParameterElement(ParameterElement.INTEGER, branorel.css.engine.value.cdl.ManagerFactory.LINE_WIDTH));
      lines.addElement(new ParameterElement(ParameterElement.COLOR, new int[]{branorel.css.engine.value.cdl.ManagerFactory.LINE_COLOR, branorel.css.engine.value.cdl.ManagerFactory.LINE_OPACITY}, NULL_COLOR));
      lines.addElement(new ParameterElement(ParameterElement.COLOR, new int[]{branorel.css.engine.value.cdl.ManagerFactory.LINE_FILL_COLOR, branorel.css.engine.value.cdl.ManagerFactory.LINE_FILL_OPACITY}, NULL_COLOR));
      // The curve type is written only for the listed chart-type indices; for other charts the
      // slot disappears, comma included.
      lines.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.LINE_CURVE_TYPE, false, new int[] {10, 9, 3, 7, 18}, NULL_LINE_CURVE_TYPE));
      types.put("linestyle", lines);
      types.put("cumulativelinestyle", lines);
      types.put("eightytwentylinestyle", lines);

      // border style
      Vector borders = (Vector)lines.getElements().clone();
      // Removing 4 then 3 drops curve type and fill color, so borders write type, width and color.
      borders.removeElementAt(4);
      borders.removeElementAt(3);
      temp = new Parameter(borders, true, true);
      types.put("barborder",  temp);
      types.put("sliceborder",  temp);
      types.put("slicelabelline",  temp);
      types.put("gridblockline", temp);
      types.put("legenditemborder", temp);
      types.put("handbuttonborder", temp);

      // polar border
      vtemp = (Vector)borders.clone();
      // Polar borders prefix one data slot, so each tuple consumes one data string before the
      // border values.
      vtemp.insertElementAt(new ParameterElement(ParameterElement.DATA), 0);
      temp = new Parameter(vtemp, true, true);
      types.put("sectorborders", temp);
      types.put("handborders", temp);

      // dialborder
      vtemp = (Vector)borders.clone();
      // Dial borders place data slots at both ends, consuming two data strings per tuple.
      vtemp.insertElementAt(new ParameterElement(ParameterElement.DATA), 0);
      vtemp.addElement(new ParameterElement(ParameterElement.DATA));
      temp = new Parameter(vtemp, true, true);
      types.put("dialborders", temp);

      // arrow and edgeline styles
      vtemp = (Vector)borders.clone();
      // Arrow and edge styles extend the border list with direction, head type, head length and
      // head width.
      vtemp.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.ARROW_DIRECTION, false, NULL_ARROW_DIRECTION));
      vtemp.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.ARROW_HEAD_TYPE, false));
      vtemp.addElement(new ParameterElement(ParameterElement.INTEGER, branorel.css.engine.value.cdl.ManagerFactory.ARROW_HEAD_LENGTH));
      vtemp.addElement(new ParameterElement(ParameterElement.INTEGER, branorel.css.engine.value.cdl.ManagerFactory.ARROW_HEAD_WIDTH));
      Parameter temp2 = new Parameter(vtemp, true, true);
      types.put("notearrow", temp2);
      types.put("edgearrow", temp2);

      // line symbol style
      lines = new Parameter(true);
      // Line symbol elements write type, size, style, border color, border width, image, fill
      // color and shadow width in this order.
      lines.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.LINE_SYMBOL_TYPE, false, NULL_LINE_SYMBOL_TYPE));
      lines.addElement(new ParameterElement(ParameterElement.INTEGER, branorel.css.engine.value.cdl.ManagerFactory.LINE_SYMBOL_SIZE));
      lines.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.LINE_SYMBOL_STYLE, false));
      lines.addElement(new ParameterElement(ParameterElement.COLOR, new int[]{branorel.css.engine.value.cdl.ManagerFactory.LINE_SYMBOL_BORDER_COLOR, branorel.css.engine.value.cdl.ManagerFactory.LINE_SYMBOL_BORDER_OPACITY}, NULL_COLOR));
      lines.addElement(new ParameterElement(ParameterElement.INTEGER, branorel.css.engine.value.cdl.ManagerFactory.LINE_SYMBOL_BORDER_WIDTH));
      // The symbol image URL is quoted and limited to the listed chart-type indices; for any other
      // chart the slot is skipped entirely.
      lines.addElement(new ParameterElement(ParameterElement.URL, branorel.css.engine.value.cdl.ManagerFactory.LINE_SYMBOL_IMAGE, true, new int[] {10, 9, 3, 7, 15, 16, 18}, NULL_IMAGE));
      lines.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.LINE_SYMBOL_COLOR, branorel.css.engine.value.cdl.ManagerFactory.LINE_SYMBOL_OPACITY}, NULL_COLOR));
      lines.addElement(new ParameterElement(ParameterElement.INTEGER, branorel.css.engine.value.cdl.ManagerFactory.LINE_SYMBOL_SHADOW_WIDTH));
      types.put("linesymbol", lines);
      types.put("bubblesymbol", lines);
      types.put("cumulativelinesymbol", lines);
      types.put("eightytwentylinesymbol", lines);

      // bar symbol style
      lines = new Parameter(true);
      lines.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.BAR_SYMBOL_TYPE, false, NULL_BAR_SYMBOL_TYPE));
      lines.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.BAR_SYMBOL_COLOR, branorel.css.engine.value.cdl.ManagerFactory.BAR_SYMBOL_OPACITY}, NULL_COLOR));
      types.put("barsymbol", lines);

      // pattern style
      Parameter patterns = new Parameter(true);
      // A quoted data slot written only for chart-type index 12. For other charts it is skipped
      // and consumes no data string, because the chart check in format runs before the data read.
      patterns.addElement(new ParameterElement(ParameterElement.DATA, -1, true, new int[]{12}));
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.PATTERN_TYPE, false, NULL_PATTERN_TYPE));
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.PATTERN_FG_COLOR, branorel.css.engine.value.cdl.ManagerFactory.PATTERN_FG_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.PATTERN_BG_COLOR, branorel.css.engine.value.cdl.ManagerFactory.PATTERN_BG_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.URL, branorel.css.engine.value.cdl.ManagerFactory.PATTERN_IMAGE, true, NULL_IMAGE));
      types.put("linefillpattern", patterns);
      types.put("barfillpattern", patterns);
      types.put("bartopfillpattern", patterns);
      types.put("barrightfillpattern", patterns);
      types.put("boxfillpattern", patterns);
      types.put("bubblefillpattern", patterns);
      types.put("stockfillpattern", patterns);
      types.put("slicefillpattern", patterns);
      types.put("dialfillpatterns", patterns);
      types.put("sectorfillpatterns", patterns);

      // drop shadow style
      patterns = new Parameter(false);
      // Drop shadows are single-class, one-tuple templates; the offsets and size are written as
      // floats or the literal null word.
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.DROP_SHADOW_COLOR, branorel.css.engine.value.cdl.ManagerFactory.DROP_SHADOW_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.DROP_SHADOW_OFFSET_X, NULL_DROP_SHADOW_OFFSET_X));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.DROP_SHADOW_OFFSET_Y, NULL_DROP_SHADOW_OFFSET_Y));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.DROP_SHADOW_SIZE, NULL_DROP_SHADOW_SIZE));
      types.put("linedropshadow", patterns);
      types.put("piedropshadow", patterns);
      types.put("bardropshadow", patterns);
      types.put("handdropshadow", patterns);

      patterns = new Parameter(false);
      // This list reuses the line color, fill color and width properties in a different order from
      // linestyle.
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.LINE_COLOR, branorel.css.engine.value.cdl.ManagerFactory.LINE_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.LINE_FILL_COLOR, branorel.css.engine.value.cdl.ManagerFactory.LINE_FILL_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.INTEGER, branorel.css.engine.value.cdl.ManagerFactory.LINE_WIDTH));
      types.put("dialouterborder", patterns);

      // background pattern and dialouterfillpattern
      vtemp = (Vector)(patterns = (Parameter)types.get("barfillpattern")).getElements().clone();
      vtemp.removeElementAt(0);
      temp = new Parameter(vtemp, false, true);
      types.put("backgroundfillpattern", temp);
      types.put("dialouterfillpattern", temp);

      // color table related
      temp = new Parameter(true, false);
      // Not tuple based, so each list item becomes one bare color: a three-item color list writes
      // c0,c1,c2 with no parentheses.
      temp.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.COLORTABLE_COLOR, branorel.css.engine.value.cdl.ManagerFactory.COLORTABLE_OPACITY}, NULL_COLOR));
      types.put("colortable", temp);
      types.put("radialaxescolors", temp);
      types.put("gridblockcolors", temp);

      // chart-type specific color tables
      temp = new Parameter(true, false);
      int[] intTemp = new int[] {1, 3, 7, 9, 10, 6, 16, 14, 8, 19, 18};
      // For chart types outside intTemp the color slot is skipped, so this template writes nothing
      // for the class on other charts.
      temp.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.COLORTABLE_COLOR, branorel.css.engine.value.cdl.ManagerFactory.COLORTABLE_OPACITY}, false, intTemp, NULL_COLOR));
      types.put("barcolortable", temp);
      types.put("linecolortable", temp);
      types.put("taskcolortable", temp);
      types.put("stockcolortable", temp);
      types.put("bubblecolortable", temp);
      types.put("heatmapcolortable", temp);

      // special color table for radar chart line colors
      temp = new Parameter(true, false);
      // The flag wraps all colors of one class in a single pair of parentheses. The chart-prefixed
      // key is found by the two-argument getParameter before the plain name is tried.
      temp.setIsOneBigOldTuple(true);
      temp.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.COLORTABLE_COLOR, branorel.css.engine.value.cdl.ManagerFactory.COLORTABLE_OPACITY}, false, new int[] { 15 }, NULL_COLOR));
      types.put("radarchart_linecolortable", temp);

      // value label formats
      temp = new Parameter(true);
      // Format elements by index: format type symbol, quoted pattern, date base from the data
      // array and quoted date increment.
      temp.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.FORMAT_TYPE, false, NULL_FORMAT_TYPE));
      temp.addElement(new ParameterElement(ParameterElement.STRING, branorel.css.engine.value.cdl.ManagerFactory.FORMAT_PATTERN, true, NULL_FORMAT_PATTERN));
      // The date base comes from the data array; when no data string is left, the literal null is
      // written.
      temp.addElement(new ParameterElement(ParameterElement.DATA, NULL_DATE_BASE));
      temp.addElement(new ParameterElement(ParameterElement.STRING, branorel.css.engine.value.cdl.ManagerFactory.DATE_INCREMENT, true, NULL_DATE_INCREMENT));
      types.put("bottomformat", temp);
      types.put("topformat", temp);
      types.put("leftformat", temp);
      types.put("rightformat", temp);

      // slice and bubble formats
      vtemp = (Vector)temp.getElements().clone();
      // Removing 3 then 2 leaves only the format type and the pattern.
      vtemp.removeElementAt(3);
      vtemp.removeElementAt(2);
      temp = new Parameter(vtemp, false, true);
      types.put("sliceformat", temp);
      types.put("bubbleformat", temp);
      types.put("polarlabelformat", temp);
      types.put("gridblockvalueformat", temp);

      // radial axes and dial formats
      temp = new Parameter(vtemp, false, true, true);
      // radialaxesformat is built on the very Vector held by the slice format template, not a
      // copy, so a change to either element list changes both.
      types.put("radialaxesformat", temp);
      vtemp = (Vector)temp.getElements().clone();
      // Dial formats copy that list and put one data slot in front.
      vtemp.insertElementAt(new ParameterElement(ParameterElement.DATA), 0);
      temp = new Parameter(vtemp, false, true, true);
      types.put("dialformats", temp);

      // radialaxesangles
      temp = new Parameter(true, false);
      // This element has no property index, so format always writes its null value text for it.
      temp.addElement(new ParameterElement(ParameterElement.FLOAT, NULL_AXIS_ANGLE));
      types.put("radialaxesangles", temp);

      // radialaxesscales
      temp = new Parameter(true, false);
      // Minimum, maximum and step likewise have no property index and always write the literal
      // null word.
      temp.addElement(new ParameterElement(ParameterElement.FLOAT, NULL_SCALE_MIN));
      temp.addElement(new ParameterElement(ParameterElement.FLOAT, NULL_SCALE_MAX));
      temp.addElement(new ParameterElement(ParameterElement.FLOAT, NULL_SCALE_STEP));
      types.put("radialaxesscales", temp);

      // radialaxestitles
      types.put("radialaxestitles", new Parameter(true, false));

      // grids
      patterns = new Parameter(true);
      // Grid elements write line color, background color, border color, quoted background image
      // and image type.
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.GRID_LINE_COLOR, branorel.css.engine.value.cdl.ManagerFactory.GRID_LINE_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.GRID_BACKGROUND_COLOR, branorel.css.engine.value.cdl.ManagerFactory.GRID_BACKGROUND_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.GRID_BORDER_COLOR, branorel.css.engine.value.cdl.ManagerFactory.GRID_BORDER_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.URL, branorel.css.engine.value.cdl.ManagerFactory.GRID_BACKGROUND_IMAGE, true, NULL_IMAGE));
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.GRID_BACKGROUND_IMAGE_TYPE, false, NULL_IMAGE_TYPE));
      types.put("grid", patterns);
      types.put("datalegendgrid", patterns);

      // gridlines
      patterns = new Parameter(true);
      // Grid lines write direction, type and width.
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.GRID_LINE_DIRECTION, false, NULL_GRID_LINE_DIRECTION));
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.GRID_LINE_TYPE, false, NULL_GRID_LINE_TYPE));
      patterns.addElement(new ParameterElement(ParameterElement.INTEGER, branorel.css.engine.value.cdl.ManagerFactory.GRID_LINE_WIDTH));
      types.put("gridline", patterns);
      types.put("datalegendgridline", patterns);

      // radialgrids
      patterns = new Parameter(true);
      // Radial grids consume one data string per tuple before the line and background values.
      patterns.addElement(new ParameterElement(ParameterElement.DATA));
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.GRID_LINE_TYPE, false, NULL_GRID_LINE_TYPE));
      patterns.addElement(new ParameterElement(ParameterElement.INTEGER, branorel.css.engine.value.cdl.ManagerFactory.GRID_LINE_WIDTH));
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.GRID_LINE_COLOR, branorel.css.engine.value.cdl.ManagerFactory.GRID_LINE_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.GRID_BACKGROUND_COLOR, branorel.css.engine.value.cdl.ManagerFactory.GRID_BACKGROUND_OPACITY}, NULL_COLOR));
      types.put("radialgrids", patterns);

      // NFLabelPos
      patterns = new Parameter(false, false);
      // One value, not wrapped in parentheses, for one class only.
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.RADIAL_POSITION, NULL_LABEL_POS));
      types.put("labelpos", patterns);

      // highlight styles
      patterns = new Parameter(true);
      // Bar highlights write the type, two gradient colors, six floats and four corner tokens.
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_TYPE, false, NULL_BAR_HIGHLIGHT_TYPE));
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_START_COLOR, branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_START_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_STOP_COLOR, branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_STOP_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_TOP));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_RIGHT));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_BOTTOM));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_LEFT));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_WIDTH));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_HEIGHT));
      // Each corner writes its type symbol and size as one quoted token: type square with size 4
      // gives "SQUARE_4.0". With no type property, the unquoted SQUARE null value is written.
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL_COMBINE, new int[] {branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_CORNER_TOPLEFT_TYPE, branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_CORNER_TOPLEFT_SIZE }, NULL_CURVE));
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL_COMBINE, new int[] {branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_CORNER_TOPRIGHT_TYPE, branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_CORNER_TOPRIGHT_SIZE}, NULL_CURVE));
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL_COMBINE, new int[] {branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_CORNER_BOTTOMRIGHT_TYPE, branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_CORNER_BOTTOMRIGHT_SIZE}, NULL_CURVE));
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL_COMBINE, new int[] {branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_CORNER_BOTTOMLEFT_TYPE, branorel.css.engine.value.cdl.ManagerFactory.BAR_HIGHLIGHT_CORNER_BOTTOMLEFT_SIZE}, NULL_CURVE));
      types.put("barhighlights", patterns);

      // pie highlights
      patterns = new Parameter(true);
      // Pie highlights write the type, two colors, then angle, gap and extent as floats.
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.PIE_HIGHLIGHT_TYPE, false, NULL_PIE_HIGHLIGHT_TYPE));
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.PIE_HIGHLIGHT_START_COLOR, branorel.css.engine.value.cdl.ManagerFactory.PIE_HIGHLIGHT_START_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.PIE_HIGHLIGHT_STOP_COLOR, branorel.css.engine.value.cdl.ManagerFactory.PIE_HIGHLIGHT_STOP_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.PIE_HIGHLIGHT_ANGLE));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.PIE_HIGHLIGHT_GAP));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.PIE_HIGHLIGHT_EXTENT));
      types.put("piehighlights", patterns);

      // circular edge highlight
      patterns = new Parameter(true);
      // Shared by three edge-highlight keys; two colors, then gap and size as floats.
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.CIRCULAR_EDGE_HIGHLIGHT_START_COLOR, branorel.css.engine.value.cdl.ManagerFactory.CIRCULAR_EDGE_HIGHLIGHT_START_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.CIRCULAR_EDGE_HIGHLIGHT_STOP_COLOR, branorel.css.engine.value.cdl.ManagerFactory.CIRCULAR_EDGE_HIGHLIGHT_STOP_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.CIRCULAR_EDGE_HIGHLIGHT_GAP ));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.CIRCULAR_EDGE_HIGHLIGHT_SIZE ));
      types.put("handbuttonedgehighlights", patterns);
      types.put("sectoredgehighlights", patterns);
      types.put("pieedgehighlights", patterns);

      // spotlights
      patterns = new Parameter(true);
      // Spotlights write two colors, a center symbol, then offsets and radius as floats.
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.SPOTLIGHT_START_COLOR, branorel.css.engine.value.cdl.ManagerFactory.SPOTLIGHT_START_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] {branorel.css.engine.value.cdl.ManagerFactory.SPOTLIGHT_STOP_COLOR, branorel.css.engine.value.cdl.ManagerFactory.SPOTLIGHT_STOP_OPACITY}, NULL_COLOR));
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.SPOTLIGHT_CENTER, false, NULL_SPOTLIGHT_CENTER));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.SPOTLIGHT_CENTER_OFFSET_X));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.SPOTLIGHT_CENTER_OFFSET_Y));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.SPOTLIGHT_FOCUS_OFFSET_X));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.SPOTLIGHT_FOCUS_OFFSET_Y));
      patterns.addElement(new ParameterElement(ParameterElement.FLOAT, branorel.css.engine.value.cdl.ManagerFactory.SPOTLIGHT_RADIUS));
      types.put("piespotlights", patterns);
      types.put("barspotlights", patterns);
      types.put("linesymbolspotlights", patterns);

      // barcorners
      patterns = new Parameter(false);
      // Same corner tokens as the bar highlights, but with one class and one tuple.
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL_COMBINE, new int[] {branorel.css.engine.value.cdl.ManagerFactory.CORNER_TOPLEFT_TYPE, branorel.css.engine.value.cdl.ManagerFactory.CORNER_TOPLEFT_SIZE }, NULL_CURVE));
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL_COMBINE, new int[] {branorel.css.engine.value.cdl.ManagerFactory.CORNER_TOPRIGHT_TYPE, branorel.css.engine.value.cdl.ManagerFactory.CORNER_TOPRIGHT_SIZE}, NULL_CURVE));
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL_COMBINE, new int[] {branorel.css.engine.value.cdl.ManagerFactory.CORNER_BOTTOMRIGHT_TYPE, branorel.css.engine.value.cdl.ManagerFactory.CORNER_BOTTOMRIGHT_SIZE}, NULL_CURVE));
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL_COMBINE, new int[] {branorel.css.engine.value.cdl.ManagerFactory.CORNER_BOTTOMLEFT_TYPE, branorel.css.engine.value.cdl.ManagerFactory.CORNER_BOTTOMLEFT_SIZE}, NULL_CURVE));
      types.put("barcorners", patterns);

      // dwellanimationhighlightborderstyle
      patterns = new Parameter(false);
      // Dwell animation border: type symbol, integer width and color.
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.DWELL_ANIMATION_HIGHLIGHT_BORDER_TYPE, false, NULL_DWELL_ANIMATION_HIGHLIGHT_BORDER_TYPE));
      patterns.addElement(new ParameterElement(ParameterElement.INTEGER, branorel.css.engine.value.cdl.ManagerFactory.DWELL_ANIMATION_HIGHLIGHT_BORDER_WIDTH));
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] { branorel.css.engine.value.cdl.ManagerFactory.DWELL_ANIMATION_HIGHLIGHT_BORDER_COLOR, branorel.css.engine.value.cdl.ManagerFactory.DWELL_ANIMATION_HIGHLIGHT_BORDER_OPACITY }, NULL_COLOR));
      types.put("dwellanimationhighlightborderstyle", patterns);

      // legenddwellanimationhighlightborderstyle
      patterns = new Parameter(false);
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.LEGEND_DWELL_ANIMATION_HIGHLIGHT_BORDER_TYPE, false, NULL_LEGEND_DWELL_ANIMATION_HIGHLIGHT_BORDER_TYPE));
      patterns.addElement(new ParameterElement(ParameterElement.INTEGER, branorel.css.engine.value.cdl.ManagerFactory.LEGEND_DWELL_ANIMATION_HIGHLIGHT_BORDER_WIDTH));
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] { branorel.css.engine.value.cdl.ManagerFactory.LEGEND_DWELL_ANIMATION_HIGHLIGHT_BORDER_COLOR, branorel.css.engine.value.cdl.ManagerFactory.LEGEND_DWELL_ANIMATION_HIGHLIGHT_BORDER_OPACITY }, NULL_COLOR));
      types.put("legenddwellanimationhighlightborderstyle", patterns);

      // dwellanimationhighlightfillstyle
      patterns = new Parameter(false, false);
      // A single color with no parentheses and a single class.
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] { branorel.css.engine.value.cdl.ManagerFactory.DWELL_ANIMATION_HIGHLIGHT_FILL_COLOR, branorel.css.engine.value.cdl.ManagerFactory.DWELL_ANIMATION_HIGHLIGHT_FILL_OPACITY }, NULL_COLOR));
      types.put("dwellanimationhighlightfill", patterns);
      
      // legenddwellanimationhighlightfillstyle
      patterns = new Parameter(false, false);
      patterns.addElement(new ParameterElement(ParameterElement.COLOR, new int[] { branorel.css.engine.value.cdl.ManagerFactory.LEGEND_DWELL_ANIMATION_HIGHLIGHT_FILL_COLOR, branorel.css.engine.value.cdl.ManagerFactory.LEGEND_DWELL_ANIMATION_HIGHLIGHT_FILL_OPACITY }, NULL_COLOR));
      types.put("legenddwellanimationhighlightfill", patterns);

      // dwellanimationstyle
      patterns = new Parameter(false, false);
      // A single unquoted symbol with no parentheses.
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.DWELL_ANIMATION_STYLE, false, NULL_DWELL_ANIMATION_STYLE));
      types.put("dwellanimationstyle", patterns);
      
      // legenddwellanimationstyle
      patterns = new Parameter(false, false);
      patterns.addElement(new ParameterElement(ParameterElement.SYMBOL, branorel.css.engine.value.cdl.ManagerFactory.LEGEND_DWELL_ANIMATION_STYLE, false, NULL_LEGEND_DWELL_ANIMATION_STYLE));
      types.put("legenddwellanimationstyle", patterns);
   }

   /**
    * Looks for an array of string values in the Hashtable and returns
    * the defaultValue if there is nothing in the hashtable associated
    * with the specified key.
    */
   protected static
   String[]
   getValues(Hashtable table,
             String    name,
             String[]  defaultValue)
   {
      // A single String is wrapped into a one-entry array; a String[] is returned itself, not
      // copied; any other type yields defaultValue.
      String[] r = null;
      Object o = table.get(name);

      if (o == null) {
         return defaultValue;
      } else if (o instanceof String) {
         r = new String[] { (String)o };
      } else if (o.getClass().isArray() &&
                 o.getClass().getComponentType().equals(String.class)) {
         r = (String[])o;
      } else {
         r = defaultValue;
      }

      return r;
   }

   /**
    * Looks for a single string value in the Hashtable and returns
    * the defaultValue if there is nothing in the hashtable associated
    * with the specified key.  Covers the odd case where the table
    * may have more than one value.  In that case, the first value
    * is returned.
    */
   protected static
   String
   getValue(Hashtable table,
            String    name,
            String    defaultValue)
   {
      // An empty String[] also yields defaultValue, and a longer array yields its first entry, so
      // {"a","b"} gives "a".
      String r = null;
      Object o = table.get(name);

      if (o == null) {
         return defaultValue;
      } else if (o instanceof String) {
         r = (String)o;
      } else if (o.getClass().isArray() &&
                 o.getClass().getComponentType().equals(String.class)) {
         String[] a = (String[])o;
         r = (a.length < 1) ? defaultValue : a[0];
      } else {
         r = defaultValue;
      }

      return r;
   }

   /**
    * Converts the specified CSS properties to CDL.  The specified
    * properties must include the "param" property.  Other properties
    * include "class" with a comma separated list of class names, "data"
    * with an array of data strings, and the "chartType" (one of the
    * symbols from NFGlobal).
    * @param theCSSStyleSheetBundle the CSS style sheet bundle with the
    * current chart style
    * @param theCSSProperties the CSS properties to be converted
    * @return the CDL expression for the specified CSS properies.
    */
   public static
   String
   getCDL(StyleSheetBundle theCSSStyleSheetBundle,
          Hashtable theCSSProperties)
   {
      // param name is required
      String style = null;

      // Without a param name nothing is built and null is returned.
      if ((style = getValue(theCSSProperties, "param", null)) == null) {
         return null;
      }

      String thesource = getValue(theCSSProperties, "class", null);

      // A missing class list becomes a single space, which StringTokenizer returns as one token,
      // so the parameter is still formatted once, with " " as the class name.
      if (thesource == null) {
         thesource = " ";
      }

      // data may be null; getData then yields null for every index, and data slots write their
      // null value.
      String[] data = getValues(theCSSProperties, "data", null);
      String chart = getValue(theCSSProperties, "chartType", null);
      // -1 when chartType is missing or unknown; elements restricted to chart types are then
      // skipped.
      int chartType = getChartType(chart);
      // A chart-specific key such as radarchart_linecolortable wins over the plain name when both
      // exist.
      Parameter parameter = getParameter(chart, style); // chart-specific version
      parameter = (parameter != null) ? parameter : getParameter(style);

      // An unknown parameter name yields null rather than an empty assignment.
      if (parameter == null) {
         return null;
      }

      StringBuffer cdl = new StringBuffer();

      cdl.append(style).append(" = ");

      // cdataIndex is the running count of data strings consumed, so each class continues where
      // the previous one stopped. With datasets and two classes whose color lists have 2 and 3
      // items, the first class uses data[0] and data[1] and the second uses data[2] to data[4].
      int cdataIndex = 0;
      int nclasses = 0;

      // Tokens are not trimmed, so in "a, b" the second class name is " b" with its space. Empty
      // tokens are skipped, and a list of only commas yields no tokens, giving "name = ;".
      for (StringTokenizer st = new StringTokenizer(thesource, ",");
         st.hasMoreTokens(); ) {
         // nclasses counts class parts already written, so commas go only between them.
         if (nclasses > 0) {
            cdl.append(",");
         }

         String cname = st.nextToken();

         // The cascaded style map comes from the bundle's engine for the lower-cased param name
         // and this class within the bundle's style sheet.
         cdataIndex += format(parameter, cdl, data, theCSSStyleSheetBundle.getEngine().getCascadedStyleMap(null, style.toLowerCase(), cname, theCSSStyleSheetBundle.getStyleSheet()), cdataIndex, chartType);

         // Templates that do not allow several classes stop after the first token and ignore the
         // rest of the list.
         if (!parameter.allowMultipleClasses()) {
            break;
         }

         nclasses++;
      }

      cdl.append(";");

      return cdl.toString();
   }

   /**
    * Maps the specified chart symbol to a number.
    */
   public static
   int
   getChartType(String chartSymbol)
   {
      // Returns the index of the first exact, case-sensitive match in NFGlobal.classSymbol. This
      // index is what the chartTypes lists hold, and a null symbol skips the loop and gives -1.
      for (int i = 0; chartSymbol != null && i < NFGlobal.classSymbol.length; i++) {
         if (NFGlobal.classSymbol[i].equals(chartSymbol)) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Finds the chart-specific parameter for the given chart symbol and
    * style name.
    */
   public static
   Parameter
   getParameter(String type,
                String name)
   {
      if (type == null || name == null) {
         return null;
      } else {
         // Both parts are lower-cased and joined by an underscore to match the chart-prefixed keys
         // in types.
         String key = (type.toLowerCase()) + "_" + (name.toLowerCase());
         Parameter t = (Parameter)types.get(key);

         // If the exact key is absent, trailing digits are stripped and the lookup is retried: a
         // name ending in "linecolortable2" falls back to the key ending in "linecolortable". A
         // key without trailing digits is simply looked up again.
         if (t == null) {
            // may be 0, 1, 2, 3, 4, etc.
            int index = key.length() - 1;

            // Scans back only over digits at the end; digits elsewhere in the key stay.
            while (index >= 0 && Character.isDigit(key.charAt(index))) {
               index--;
            }

            String key2 = key.substring(0, index+1);

            t = (Parameter)types.get(key2);
         }

         return t;
      }
   }

   /**
    * Finds general parameter for the given style name.
    */
   public static
   Parameter
   getParameter(String name)
   {
      // Uses the same trailing-digit fallback, so "Datasets3" tries datasets3 and then datasets.
      // name must be non-null because it is dereferenced at once; getCDL only calls this with a
      // non-null param.
      Parameter t = (Parameter)types.get(name.toLowerCase());

      if (t == null) {
         // may be 0, 1, 2, 3, 4, etc.
         int index = name.length() - 1;

         while (index >= 0 && Character.isDigit(name.charAt(index))) {
            index--;
         }

         t = (Parameter)types.get(name.substring(0, index+1).toLowerCase());
      }

      if (t == null) {
         return null;
      }

      return t;
   }

   /**
    * Formats properties according to specified cdl/css mapping.
    */
   public static
   int
   format(Parameter parameter,
          StringBuffer   buffer,
          String[]       data,
          StyleMap       properties,
          int            cDataIndex, //CDATA skip so we get the right CDATA
          int            chartType)
   {
      // num1 counts the data strings consumed by this call and is returned. It keeps growing
      // across tuples, so the data slots of tuple i read later entries rather than restarting at
      // cDataIndex.
      int num1 = 0;
      // num2 is the tuple count. It starts at 1 and, when the template allows multiple values,
      // rises to the longest list seen. Because the loop condition rereads it, a three-item list
      // found while writing tuple 0 adds tuples 1 and 2.
      int num2 = 1;

      if (parameter.isOneBigOldTuple()) {
         buffer.append("(");
      }

      // Example with datasets and a class whose color list has three items: the output is
      // ("d0",c0),("d1",c1),("d2",c2) and the return value is 3, where d is the data text and c
      // the written color.
      for (int i = 0; i < num2; i++) {
         if (i > 0) {
            buffer.append(",");
         }

         if (parameter.tupleBased()) {
            buffer.append("(");
         }

         // num3 counts slots started in this tuple, for comma placement. It rises before the slot
         // writes anything, so a slot that writes nothing still leaves its comma, as in (a,,b).
         int num3 = 0;

         for (int j = 0; j < parameter.size(); j++) {
            ParameterElement element = parameter.getElement(j);

            // The chart check comes before the comma and before any data read, so a skipped
            // element leaves no trace in the output and consumes no data.
            if (!element.isValidChartType(chartType)) {
               continue;
            }

            if (num3 > 0) {
               buffer.append(",");
            }

            num3++;

            // data
            if (element.getType() == ParameterElement.DATA) {
               // getData returns null when data is null or this index is past its end.
               String s = getData(data, cDataIndex + num1);

               num1++; // we increment here since even a null data means we should have skipped that point.

               if (s != null) {
                  // Check for a relative path which may need to be updated
                  if (s.startsWith("/") && !s.startsWith(ProjectUtil.PROJECTS)) {
                     // A leading slash not already under ProjectUtil.PROJECTS is replaced by that
                     // prefix, so "/img/a.png" becomes PROJECTS followed by "img/a.png".
                     s = ProjectUtil.PROJECTS + s.substring(1);
                  }
                  
                  // Data text is always quoted and escaped, regardless of the element's escaped
                  // flag.
                  buffer.append("\"");
                  NFToken.doEscapes(s, buffer, false);
                  buffer.append("\"");
               } else {
                  // A missing data string writes the element's null value, or nothing when it has
                  // none.
                  String nv = element.getNullValue();

                  if (nv != null) {
                     buffer.append(nv);
                  }
               }
            } else {
               // An element whose index is NOVALUE never reads the style map and falls to the
               // null-value branch below.
               Value v1 = (element.getValue() == ParameterElement.NOVALUE) ?
                  null :
                  properties.getValue(element.getValue());

               if (v1 != null) {
                  // The main property's list length can add tuples only when the template allows
                  // multiple values; otherwise only item 0 is ever written.
                  if (parameter.allowMultipleValues()) {
                     num2 = Math.max(num2, getLength(v1));
                  }

                  // Takes item i of a list, or the value itself when i is 0 and it is not a list.
                  Value v2 = getValue(v1, i);

                  if (v2 == null) {
                     // This tuple has no item of the property, so its null value is written.
                     String nv = element.getNullValue();

                     if (nv != null) {
                        buffer.append(nv);
                     }
                     // continue skips the switch; the comma for this slot was already written.
                     continue;
                  }

                  switch (element.getType()) {
                  case ParameterElement.URL:
                     // A URL value of none writes nothing and leaves an empty slot.
                     if (v2 == ValueConstants.NONE_VALUE) {
                        continue;
                     }
                     // falls through to the string handling
                  case ParameterElement.STRING:
                  case ParameterElement.SYMBOL:
                  case ParameterElement.FONT:
                     // For fonts, temp starts as the family at tuple index i, while weight, style
                     // and the other font properties are read whole, not per tuple.
                     String temp = v2.getStringValue();

                     if (element.getType() == ParameterElement.FONT) {
                        v1 = properties.getValue(element.getValue(1));

                        Value fstyle = properties.getValue(element.getValue(2));

                        Value fascent = properties.getValue(element.getValue(3));

                        Value fdescent = properties.getValue(element.getValue(4));

                        Value fleading = properties.getValue(element.getValue(5));

                        Value ftextdecoration = properties.getValue(element.getValue(6));

                        Value fmaxlineadvance = properties.getValue(element.getValue(7));

                        // extra starts as " Plain", and bold or bolder clears it; italic or
                        // oblique is put in front. Family Arial with normal weight and no style
                        // gives "Arial Plain", bold italic gives "Arial Italic", and normal italic
                        // gives "Arial Italic Plain".
                        String extra = " Plain";

                        // The keyword checks compare identity with the shared ValueConstants
                        // instances, not textual equality.
                        if (v1 != null &&
                            (v1 == ValueConstants.BOLD_VALUE || v1 == ValueConstants.BOLDER_VALUE)) {
                           extra = "";
                        }

                        if (fstyle != null && fstyle == ValueConstants.ITALIC_VALUE) {
                           extra = " Italic" + extra;
                        }

                        if (fstyle != null && fstyle == ValueConstants.OBLIQUE_VALUE) {
                           extra = " Oblique" + extra;
                        }

                        // Metric overrides are truncated to int, so an ascent of 12.8 adds "
                        // ascent=12".
                        if (fascent != null) {
                           extra += " ascent=" + (int)(fascent.getFloatValue());
                        }

                        if (fdescent != null) {
                           extra += " descent=" + (int)(fdescent.getFloatValue());
                        }

                        if (fleading != null) {
                           extra += " leading=" + (int)(fleading.getFloatValue());
                        }

                        // one or more values
                        for (int idx = 0; idx < getLength(ftextdecoration); idx++) {
                           Value fdecoration = getValue(ftextdecoration, idx);

                           if (fdecoration != null && fdecoration == ValueConstants.OVERLINE_VALUE) {
                              extra += " overline";
                           }

                           if (fdecoration != null && fdecoration == ValueConstants.UNDERLINE_VALUE) {
                              extra += " underline";
                           }

                           if (fdecoration != null && fdecoration == ValueConstants.LINE_THROUGH_VALUE) {
                              extra += " linethrough";
                           }
                        }

                        if (fmaxlineadvance != null) {
                           extra += " maxlineadvance=" + (int)(fmaxlineadvance.getFloatValue());
                        }

                        // extra is empty only for a bold font with no style, metrics or
                        // decoration; the family is then written alone.
                        if (extra.length() > 0) {
                           temp += extra;
                        }
                     } else if (element.getType() == ParameterElement.SYMBOL) {
                        // Symbols are upper-cased and translated through the element's table
                        // before quoting is decided.
                        temp = element.mapSymbol(temp);
                     }

                     // Quoting depends on the element's escaped flag; the font slot in labels is
                     // escaped, and most symbols are not.
                     if (element.isEscaped()) {
                        buffer.append("\"");
                        NFToken.doEscapes(temp, buffer, false);
                        buffer.append("\"");
                     } else {
                        buffer.append(temp);
                     }
                     break;

                  case ParameterElement.FLOAT:
                     // Appends Java's float text, so 2.5 is written as "2.5" and 3 as "3.0".
                     buffer.append(v2.getFloatValue());
                     break;

                  case ParameterElement.INTEGER:
                     // The cast truncates toward zero: 12.7 gives 12 and -1.5 gives -1.
                     buffer.append((int)v2.getFloatValue());
                     break;

                  case ParameterElement.COLOR:
                     // Index 1 is the opacity property. Its list can also add tuples, and its item
                     // i is paired with color item i.
                     v1 = properties.getValue(element.getValue(1));

                     if (parameter.allowMultipleValues()) {
                        num2 = Math.max(num2, getLength(v1));
                     }

                     Value v3 = getValue(v1, i);
                     Color c = convertColor(v2, v3);

                     // When convertColor returns null, nothing is written and the slot stays empty
                     // between its commas.
                     if (c != null) {
                        buffer.append(NFColor.toString(c));
                     }
                     break;

                  case ParameterElement.SYMBOL_COMBINE:
                     // Index 1 is a size property. Symbol square with size 4 writes "SQUARE_4.0"
                     // in quotes; with no size item for this tuple, it writes just "SQUARE".
                     v1 = properties.getValue(element.getValue(1));

                     if (parameter.allowMultipleValues()) {
                        num2 = Math.max(num2, getLength(v1));
                     }

                     v3 = getValue(v1, i);
                     String symbol = element.mapSymbol(v2.getStringValue());

                     buffer.append("\"").append(symbol);

                     if (v3 != null) {
                        buffer.append("_").append(v3.getFloatValue());
                     }

                     buffer.append("\"");
                     break;
                  }
               } else {
                  // The property is absent from the style map, so the null value is written, or
                  // nothing when there is none.
                  String nv = element.getNullValue();

                  if (nv != null) {
                     buffer.append(nv);
                  }
               }
            }
         }

         // Closes the tuple opened above, even when every slot in it was empty.
         if (parameter.tupleBased()) {
            buffer.append(")");
         }
      }

      if (parameter.isOneBigOldTuple()) {
         buffer.append(")");
      }

      // The caller adds this count to its running data index for the next class.
      return num1;
   }

   /**
    * Gets the length of the specified value.
    */
   protected static
   int
   getLength(Value value)
   {
      // Returns 0 for null, the item count for a ListValue and 1 otherwise; format uses it to
      // decide how many tuples to write.
      if (value == null) {
         return 0;
      } else if (value instanceof ListValue) {
         return value.getLength();
      } else {
         return 1;
      }
   }

   /**
    * Gets an object at the specified index.
    */
   protected static
   Value
   getValue(Value value, int index)
   {
      // A list index out of range, or any index other than 0 on a single value, gives null, which
      // format treats as a missing item for that tuple.
      if (value == null) {
         return null;
      } else if (value instanceof ListValue) {
         return (index >= 0 && index < value.getLength()) ?
            value.item(index) :
            null;
      } else {
         return (index == 0) ? value : null;
      }
   }

   /**
    * Gets an object at the specified index.
    */
   protected static
   String
   getData(String[] values,
           int      index)
   {
      // A null array or an index outside it gives null, so running past the data strings makes
      // data slots write their null value.
      return (values != null && index >= 0 && index < values.length) ?
         values[index] :
         null;
   }


   protected static
   int
   getOpacity(Value one)
   {
      // Clamps the value to 0..255, then treats values strictly between 0 and 1 as fractions. So
      // 0.5 gives round(127.5) = 128, 200.7 is truncated to 200 and exactly 1 stays 1.
      float opacity = one.getFloatValue();

      if (opacity < 0) {
         opacity = 0;
      }

      if (opacity > 255) {
         opacity = 255;
      }

      return (opacity > 0 && opacity < 1) ?
         (Math.round(opacity*255)) :    // 0-1.0 range
         ((int)opacity);     // 1-255 range
   }

   protected static
   Color
   convertColor(Value one,
                Value two)
   {
      // When ColorManager.getRGBColorValue returns null, no Color is built, and format writes
      // nothing for the slot.
      Value v = ColorManager.getRGBColorValue(one);

      if (v == null) {
         return null;
      }

      // Each channel is resolved separately from its percentage or number form.
      int r = resolveColorComponent(v.getRed());
      int g = resolveColorComponent(v.getGreen());
      int b = resolveColorComponent(v.getBlue());

      // Without an opacity value the Color is opaque; otherwise getOpacity supplies the alpha in
      // 0..255.
      return (two == null) ?
         (new Color(r, g, b)) :
         (new Color(r, g, b, getOpacity(two)));
   }

   protected static
   int
   resolveColorComponent(Value c)
   {
      // Percentages are clamped to 0..100 and scaled, so 50% gives round(127.5) = 128. Numbers are
      // clamped to 0..255 and rounded, so 300 gives 255 and 12.4 gives 12.
      switch (c.getPrimitiveType()) {
      case CSSPrimitiveValue.CSS_PERCENTAGE: // percentage
         float f1 = c.getFloatValue();

         if (f1 > 100) f1 = 100;
         if (f1 < 0)   f1 = 0;

         return Math.round(255*f1/100);

      case CSSPrimitiveValue.CSS_NUMBER: // number
         float f2 = c.getFloatValue();

         if (f2 > 255) f2 = 255;
         if (f2 < 0)   f2 = 0;

         return Math.round(f2);
      }

      // Any other primitive type yields 0 for that channel.
      return 0;
   }
}
