package branorel.markup;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import branorel.css.engine.DefaultManagerFactory;
import branorel.css.engine.StyleSheetBundle;
import branorel.css.engine.value.cdl.ManagerFactory;
import branorel.server.util.Util;

import org.apache.batik.css.engine.StyleMap;
import org.apache.batik.css.engine.StyleSheet;
import org.apache.batik.css.engine.value.Value;
import org.apache.batik.css.engine.value.ValueManager;

/** Class MarkupGenerator provides a set of methods to output markup
  * into StringBuffers, notifying registered <code>MarkupGenerationListener</code>'s
  * which may alter the generated content.
  * @see Markup
  */
public class MarkupGenerator
{

  protected boolean                      resolveStyles  = false;  
  protected Markup                       markup         = null;
  protected Markup                       cssMarkup      = null;
  protected StyleSheetBundle             styleSheet     = null;
  protected Hashtable                    unusedElementStyles = null;
  protected Vector                       listeners      = null;
  protected static final Hashtable       attributeConflictMap = new Hashtable();

  static
  {
    // class and style form one conflict group. When either one is added while the other is already
    // present, getExistingAttribute finds the partner, and resolveConflict merges the two into one
    // style attribute.
    attributeConflictMap.put("class", "style");
    attributeConflictMap.put("style", "class");
  }

  /**
   * Construct a markup generator.
   * @param markup Markup Markup object.
   * Class and style attributes not supported by the markup are translated
   * into attributes of that particular markup when output.
   */
public MarkupGenerator(Markup markup)
{
    // The element's own markup doubles as the CSS markup, and styles are not resolved.
    this(markup, markup);
  }

  /** Construct a new markup generator.
  * @param markup Markup Markup object.
  * @param resolveStyles boolean Specifies whether to resolve class attributes
  * into multiple attributes for the specific set of markup.
  */
public MarkupGenerator(Markup markup, boolean resolveStyles)
{
    this(markup, markup, resolveStyles);
  }

  /** Construct a new markup generator.
  * @param markup Markup Markup object.
  * @param cssMarkup Markup Markup object used for
  * resolution of any class attributes.
  */
public MarkupGenerator(Markup markup, Markup cssMarkup)
{
    this(markup, cssMarkup, false);
  }

  /** Construct a new markup generator.
  * @param markup Markup Markup object.
  * @param resolveStyles boolean Specifies whether to resolve class attributes
  * into multiple attributes for the specific set of markup.
  * @param cssMarkup Markup Markup object used for
  * resolution of any class attributes.
  */
public MarkupGenerator(Markup markup, Markup cssMarkup, boolean resolveStyles)
{
    this.markup = markup;
    this.cssMarkup = cssMarkup;
    // Styles that an element cannot hold are tracked only when the markup does not cascade them
    // itself. They are kept per element so that its children can pick them up.
    if (!markup.implementsElementStyleCascade())
      unusedElementStyles = new Hashtable();
    setResolveStyles(resolveStyles);
  }

  /** Specify whether to resolve class attributes into multiple
  * attributes for the specific set of markup upon output.
  */
public void setResolveStyles(boolean resolveStyles)
{
    this.resolveStyles = resolveStyles;
  }

  /**
   * Determine whether class attributes should be resolved into multiple
   * attributes for the specific set of markup upon output.
   */
public boolean getResolveStyles()
{
    return resolveStyles;
  }

  /** Add a markup generation listener to which <code>MarkupGenerationEvent</code>'s
  * will be dispatched when appending into the output content.
  * <br>Note that multiple notifications may occur for a single output event.
  */
public void addMarkupGenerationListener(MarkupGenerationListener listener)
  {
    if (listeners == null)
      listeners = new Vector();
    // Duplicates are ignored, so a listener is notified at most once per event.
    if (!listeners.contains(listener))
      listeners.addElement(listener);
  }

  /** Remove a markup generation listener from the set of listeners.
  */
public void removeMarkupGenerationListener(MarkupGenerationListener listener)
  {
    if (listeners == null)
      return;
    listeners.remove(listener);
  }

  /** Dispatch an event to the set of registered listeners.
  */
public void fireMarkupGenerationEvent(MarkupGenerationEvent event)
  {
    if (listeners == null)
      return;
    for (int i = 0; i < listeners.size(); i++)
    {
      ((MarkupGenerationListener)listeners.elementAt(i)).markup(event);
      // Listeners run in registration order. Once one consumes the event, later listeners do not
      // see it, and the values read back are that listener's.
      if (event.isConsumed())
        return;
    }
  }

  /** Dispatch an element event to the set of registered listeners.
  */
public Element fireElement(Element element, boolean before)
  {
    if (listeners == null)
      return element;
    MarkupGenerationEvent event = new MarkupGenerationEvent(
      this,
      before ? MarkupGenerationEvent.START_ELEMENT : MarkupGenerationEvent.STOP_ELEMENT,
      element);
    fireMarkupGenerationEvent(event);
    return event.getElement();
  }

  /** Dispatch an attribute event to the set of registered listeners.
  */
public String[][] fireAttributes(String[][] attributes, boolean before)
  {
    if (listeners == null)
      return attributes;
    MarkupGenerationEvent event = new MarkupGenerationEvent(
      this,
      before ? MarkupGenerationEvent.START_ATTRIBUTES : MarkupGenerationEvent.STOP_ATTRIBUTES,
      attributes);
    fireMarkupGenerationEvent(event);
    return event.getAttributes();
  }

  /** Dispatch a single attribute event to the set of registered
  * listeners.
  */
public String[] fireAttribute(String[] attribute)
  {
    if (listeners == null)
      return attribute;
    MarkupGenerationEvent event = new MarkupGenerationEvent(
      this,
      MarkupGenerationEvent.ATTRIBUTE,
      attribute);
    fireMarkupGenerationEvent(event);
    return event.getAttribute();
  }

  /** Dispatch a content event to the set of registered listeners.
  */
public String fireContent(String content)
  {
    if (listeners == null)
      return content;
    MarkupGenerationEvent event = new MarkupGenerationEvent(
      this,
      MarkupGenerationEvent.CONTENT,
      content);
    fireMarkupGenerationEvent(event);
    return event.getContent();
  }

  /** Get the underlying Markup object.
  */
public Markup getMarkup()
  {
    return markup;
  }

  /** Set a style sheet to be used for sub-element class attribute resolution.
  */
public void setStyleSheet(StyleSheetBundle styleSheet)
  {
    this.styleSheet = styleSheet;
  }

  /** Get the current (sub-element class attribute) style sheet.
  */
public StyleSheetBundle getStyleSheet()
  {
    return styleSheet;
  }

  /** Determine whether the generator is tracking styles in ancestors
  * that do not support them for cascading by their descendants.
  */
public boolean tracksUnusedElementStyles()
  {
    return unusedElementStyles != null;
  }

  /** Keep track of unused attributes for children of an element.
  */
public void putUnusedElementStyles(Element parent, String[][] styles)
  {
    if (unusedElementStyles == null)
      return;
    if (styles == null)
      unusedElementStyles.remove(parent);
    else unusedElementStyles.put(parent, styles);
  }

  /** Obtain the current set of unused attributes by parent index.
  */
public String[][] getUnusedElementStyles(int parent)
  {
    return getUnusedElementStyles(markup.getElement(parent));
  }

  /** Obtain the current set of unused attributes by parent element.
  */
public String[][] getUnusedElementStyles(Element parent)
  {
    // A null parent, for example the root element, has no unused styles.
    return (unusedElementStyles == null || parent == null) ? null :
      (String[][])unusedElementStyles.get(parent);
  }

  /** Append a <code>BEGIN ELEMENT</code> to a <code>StringBuffer</code>.
  */
public void appendBeginElement(
    StringBuffer buffer,
    int element)
  {
    appendBeginElement(buffer, element, null);
  }
  
  /** Append a <code>BEGIN ELEMENT</code> to a <code>StringBuffer</code>.
  */
public void appendBeginElement(
    StringBuffer buffer,
    int element,
    String styles)
  {
    appendBeginElement(
      buffer,
      element,
      styles,
      (String[][])null);
  }

  /** Append a <code>BEGIN ELEMENT</code> to the output stream.
  */
public void appendBeginElement(
    StringBuffer buffer,
    int element,
    String styles,
    String[][] attributes)
  {
    appendBeginElement(buffer, element, element, styles, attributes);
  }

  /** Append a <code>BEGIN TAG</code> to the output stream.
  */
public void appendBeginElement(
    StringBuffer buffer,
    int element,
    int styleElement,
    String styles,
    String[][] attributes)
  {
    Element e = markup.getElement(element);
    if (e == null)
      return;
    // A listener may replace the element or return null to suppress the begin tag.
    // appendEndElement fires its own event, so the end tag is suppressed only if a listener also
    // returns null there.
    e = fireElement(e, true);
    if (e == null)
      return;
    buffer.append("<");
    buffer.append(e.getName());
    // The three lists are merged in this order, and a later list wins on a clash. Explicit
    // attributes therefore override CSS-derived ones, and those override styles left unused by the
    // parent element. Each clash goes through resolveConflict.
    String usedStyles[][] = fireAttributes(
      resolveAttributes(
        element,
        styleElement, new String[][][] {
          tracksUnusedElementStyles() ?
            getUnusedElementStyles(e.getParent()) : null,
          getCSSAttributes(element, styleElement, styles), attributes
        }), true);
    // Resolved attributes that are not valid on this element are collected here. Later they are
    // stored under this element, where its children read them through getParent().
    Vector unusedStyles = tracksUnusedElementStyles() ? new Vector() : null;
    for (int i = 0; usedStyles != null && i < usedStyles.length; i++)
    {
      String[] a = fireAttribute(usedStyles[i]);
      // Entries that are malformed, or that a listener set to null or left partly null, are
      // dropped without output.
      if (a == null || a.length != 2 || a[0] == null || a[1] == null)
        continue;
      if (e.isValidAttribute(a[0]))
      {
        buffer.append(" ");
        buffer.append(a[0]);
        buffer.append("=");
        buffer.append("\"");
        buffer.append(markup.encodeAttributeContent(a[1]));
        buffer.append("\"");
      }
      else
        if (tracksUnusedElementStyles())
          unusedStyles.addElement(a);
    }
    if (tracksUnusedElementStyles())
    {
      // An empty set clears the entry, so styles from an earlier output of the same element do not
      // reach new children.
      if (unusedStyles.size() == 0)
        putUnusedElementStyles(e, null);
      else
      {
        String[][] a = new String[unusedStyles.size()][2];
        unusedStyles.copyInto(a);
        putUnusedElementStyles(e, a);
      }
    }
    // The after event gets every resolved attribute, including the ones not written because they
    // are invalid on this element.
    fireAttributes(usedStyles, false);
    if (e.isClosingTag())
      buffer.append("/");
    buffer.append(">");
  }

  /** Append an <code>END ELEMENT</code> to the output stream.
  */
public void appendEndElement(StringBuffer buffer, int element)
  {
    Element e = markup.getElement(element);
    if (e == null)
      return;
    e = fireElement(e, false);
    if (e == null)
      return;
    buffer.append("</");
    buffer.append(e.getName());
    buffer.append(">");
  }

  /** Append an <code>ELEMENT</code> to the output stream.
  */
public void appendElement(
    StringBuffer buffer,
    int element,
    String content)
  {
    appendElement(buffer, element, content, null);
  }

  /** Append an <code>ELEMENT</code> to the output stream.
  */
public void appendElement(
    StringBuffer buffer,
    int element,
    String content,
    String styles)
  {
    appendElement(buffer, element, element, content, styles);
  }

  /** Append an <code>ELEMENT</code> to the output stream.
  */
public void appendElement(
    StringBuffer buffer,
    int element,
    int styleElement,
    String content,
    String styles)
  {
    appendElement(buffer, element, styleElement, content, styles, (String[][])null);
  }

  /** Append an <code>ELEMENT</code> to the output stream.
  */
public void appendElement(
    StringBuffer buffer,
    int element,
    String content,
    String styles,
    String[][] attributes)
  {
    appendElement(buffer, element, element, content, styles, attributes);
  }

  /** Append an <code>ELEMENT</code> to the output stream.
  */
public void appendElement(
    StringBuffer buffer,
    int element,
    int styleElement,
    String content,
    String styles,
    String[][] attributes)
  {
    appendBeginElement(buffer, element, styleElement, styles, attributes);
    // Listeners see the raw content, and encoding is applied afterwards.
    content = fireContent(content);
    buffer.append(markup.encodeElementContent(content));
    appendEndElement(buffer, element);
  }

  /** Get the set of attributes resolved by any class attributes.
  * @param element Element index associated with the content to resolve.
  * @param styles String containing class attribute to resolve.
  */
public String[][] getCSSAttributes(int element, String styles)
  {
    return getCSSAttributes(element, element, styles);
  }
  
  /** Get the set of attributes resolved by any class attributes.
  * @param element Element index associated with the content to resolve.
  * @param styleElement Element index within the css markup that should take
  * precedence in class attribute resolution.
  * @param styles String containing class attribute to resolve.
  */
public String[][] getCSSAttributes(
    int element, 
    int styleElement,
    String styles)
  {
    Element e = markup.getElement(element);
    if (e == null)
      return null;
    String[][] attributes = parseAttribute(styles);

    // Boolean to check if the styles string was empty and the style tag wasnt
    // valid, check it here rather than check if class attribute is valid
    // for every single style attribute.
    if ((attributes == null || attributes.length <= 0) &&
        (!e.isValidAttribute("class") || resolveStyles))
      attributes = new String[][] { { "class", "" } };

    // The element at styleElement in cssMarkup supplies the name used for cascading. If it is
    // missing, the output element's own name is used.
    Element style = cssMarkup == null || cssMarkup.getElement(styleElement) == null ?
      e : cssMarkup.getElement(styleElement);
    if (style == null)
      return null;
    // ok, done setting up and now create a 2d array of all the attributes returned
    // from the various style and class attributes.
    String[][][] rawStyles = new String[attributes == null ? 0 : attributes.length][][];
    for (int i = 0; attributes != null && i < attributes.length; i++)
    {
      String[][] as = null;
      // if have attribute associated with this markup element, then use it
      // otherwise, have to determine what the class attribute should reference.
      if (e.isValidAttribute(attributes[i][0]))
      {
        // resolve the class attribute into a single style attribute
        if (resolveStyles && attributes[i][0].equals("class"))
        {
          String[][] temp = getCSSAttributes(
            element,
            style == null ? null : style.getName(),
            attributes[i][0].equals("style"),
            attributes[i][1],
            false);
          // Example: a class resolving to {{"color","red"},{"width","2"}} becomes style "color:
          // red; width: 2; ". A class that resolves to nothing yields null, and the class is
          // dropped.
          StringBuffer sb = new StringBuffer();
          // set the class into style attribute format
          for (int j = 0; temp != null && j < temp.length; j++)
          {
            sb.append(temp[j][0]);
            sb.append(": ");
            sb.append(temp[j][1]);
            sb.append("; ");
          }
          as = sb.length() == 0 ? null : new String[][] { { "style", sb.toString() } };
        }
        else
          as = new String[][] { { attributes[i][0], attributes[i][1] } };
      }
      else
        as = getCSSAttributes(
          element,
          style == null ? null : style.getName(),
          attributes[i][0].equals("style"),
          attributes[i][1],
          false);

      rawStyles[i] = as;
    }

    return resolveAttributes(
      element,
      style == null ? null : style.getName(), rawStyles);
  }

  /** Resolve arrays of attributes together incorporating any style overrides.
  * @param element Element index associated with the content to resolve.
  * @param styleElement Element index within the css markup that should take precedence
  * in attribute resolution.
  * @param styles List of attribute lists to resolve together with styles taking
  * precedence over other attributes.
  */
public String[][] resolveAttributes(
    int element,
    int styleElement,
    String[][][] styles)
  {
    Element style = cssMarkup == null || cssMarkup.getElement(styleElement) == null ?
      markup.getElement(element) : cssMarkup.getElement(styleElement);
    return style == null ? null :
      resolveAttributes(element, style.getName(), styles);
  }

  /** Resolve arrays of attributes together incorporating any style overrides.
  * @param element Element index associated with the content to resolve.
  * @param styleElement String specific to the style attributes when resolving
  * conflicting attributes.
  * @param styles List of attribute lists to resolve together.
  */
public String[][] resolveAttributes(
    int element,
    String styleElement,
    String[][][] styles)
  {
    Hashtable a = new Hashtable();
    for (int i = 0; i < styles.length; i++)
      if (styles[i] != null)
        resolveAttributes(element, styleElement, a, styles[i]);
    // Output order follows the Hashtable's key enumeration, not input order, and each name appears
    // once.
    String[][] as = new String[a.size()][2];
    Enumeration keys = a.keys();
    for (int i = 0; keys.hasMoreElements(); i++)
    {
      as[i][0] = (String)keys.nextElement();
      as[i][1] = (String)a.get(as[i][0]);
    }
    return as;
  }

  /** Resolve arrays of attributes together incorporating any style overrides.
  * @param element Element index associated with the content to resolve.
  * @param styleElement String specific to the style attributes when resolving
  * conflicting attributes.
  * @param a Hashtable containing the enumeration of name (attribute name),
  * value (attribute content) pairs.  Used as initial set of attributes.
  * @param x List of attribute lists to resolve together (along with attributes
  * contained within hashtable).  Styles take precedence over other attributes.
  */
public void resolveAttributes(
    int element,
    String styleElement,
    Hashtable a,
    String[][] x)
  {
    for (int i = 0; x != null && i < x.length; i++)
    {
      String[] attr = x[i];
      if (attr == null || attr.length != 2)
        continue;
      String[] b = getExistingAttribute(a, attr[0]);
      if (b != null)
      {
        // The existing entry is removed first because the merged result may be stored under a
        // different name, for example class replaced by style.
        a.remove(b[0]);
        attr = resolveConflict(element, styleElement, b, attr);
      }
      // A conflict result with a null name or value drops the attribute, including the entry just
      // removed.
      if (attr != null && attr[0] != null && attr[1] != null)
        a.put(attr[0], attr[1]);
    }
  }

  /** Obtain any existing attribute names principal to a hashtable that
  * has the same group as the attribute under consideration.
  */
public String[] getExistingAttribute(Hashtable a, String x)
  {
    String val = (String)a.get(x);
    if (val == null)
    {
      x = (String)attributeConflictMap.get(x);
      if (x != null)
        val = (String)a.get(x);
    }
    return val == null ? null : new String[] {x, val};
  }

  /** Resolve any conflicts between an attribute to be resolved against an
  * a already resolved to form a consistent set of attributes.
  * @param element Element index associated with the content to resolve.
  * @param styleElement String specific to the style attributes when resolving
  * conflicting attributes.
  */
public String[] resolveConflict(
    int element,
    String styleElement,
    String[] a,
    String[] b)
  {
    if (a == null || a.length != 2)
      return b;
    if (b == null || b.length != 2)
      return a;
    // Only class and style values are merged. For any other name the new value replaces the old
    // one.
    if (!"class".equals(a[0]) && !"style".equals(a[0]))
      return b;
    // Both sides are expanded into properties, and the second one overrides the first. Example:
    // existing class resolving to color: red plus new style "color: blue" gives style "color:
    // blue; ". If neither side resolves, the result is style "" rather than null.
    String[][][] x =
      {
        getCSSAttributes(
          element,
          styleElement,
          "style".equals(a[0]),
          a[1],
          false),
        getCSSAttributes(
          element,
          styleElement,
          "style".equals(b[0]),
          b[1],
          false)
      };
    Hashtable c = new Hashtable();
    for (int i = 0; i < x.length; i++)
      resolveAttributes(element, styleElement, c, x[i]);
    StringBuffer sb = new StringBuffer();
    Enumeration keys = c.keys();
    for (int i = 0; keys.hasMoreElements(); i++)
    {
      String name = (String)keys.nextElement();
      String val = (String)c.get(name);
      sb.append(name);
      sb.append(": ");
      sb.append(val);    
      sb.append("; ");
    }
    return new String[] {"style", sb.toString()};
  }

  /** Get the set of attributes resolved by any class attributes.
  * @param element Element index associated with the content to resolve.
  * @param styles boolean specifying whether the attributes are style (true)
  * or class (false).
  * @param att String containing class attribute to resolve.
  * @param validOnly boolean specifying whether to only report valid
  * attributes (for the current set of markup).
  */
public String[][] getCSSAttributes(
    int element,
    boolean styles,
    String att,
    boolean validOnly)
  {
    return getCSSAttributes(element, null, styles, att, validOnly);
  }
  
  /** Get the set of attributes resolved by any class attributes.
  * @param element Element index associated with the content to resolve.
  * @param elementName String specifying the element name to which the
  * att belongs.
  * @param styles boolean specifying whether the attributes are style (true)
  * or class (false).
  * @param att String containing class attribute to resolve.
  * @param validOnly boolean specifying whether to only report valid
  * attributes (for the current markup type).
  */
public String[][] getCSSAttributes(
    int element,
    String elementName,
    boolean styles,
    String att,
    boolean validOnly)
  {
    return getCSSAttributes(
      this,
      element,
      elementName,
      styleSheet,
      styles,
      att,
      validOnly);
  }
  
  /** Get the set of attributes resolved by any class attributes.
  * @param markup Markup Markup object used for conversion and
  * checking of resolved attributes. (e.g. only valid CDL attributes
  * for a particular element should be returned.)
  * @param element Element index associated with the content to resolve.
  * @param styleSheet StyleSheetBundle Style sheet containing the style
  * attributes to use in resolving the raw attributes into a set of output
  * attributes.
  * @param styles boolean specifying whether the attributes are style (true)
  * or class (false).
  * @param att String containing class attribute to resolve.
  * @param validOnly boolean specifying whether to only report valid
  * attributes (for the current markup type).
  */
public static String[][] getCSSAttributes(
    Markup markup,
    int element,
    StyleSheetBundle styleSheet,
    boolean styles,
    String att,
    boolean validOnly)
  {
    // A temporary generator is built with cssMarkup equal to markup, no listeners and no sheet of
    // its own. Only the sheet passed in is used.
    return getCSSAttributes(
      new MarkupGenerator(markup),
      element,
      null,
      styleSheet,
      styles,
      att,
      validOnly);
  }
  
  /** Get the set of attributes resolved by any class attributes.
  * @param generator MarkupGenerator generator whose markup is used for
  * checking of resolved attributes. (e.g. only valid CDL attributes
  * for a particular element should be returned.)
  * @param element Element index associated with the content to resolve.
  * @param elementName String specifying the element name to which the
  * att belongs.  Used to weed out invalid attributes and may impact
  * resolution of the attributes via some algorithms.
  * @param styleSheet StyleSheetBundle Style sheet containing the style
  * attributes to use in resolving the raw attributes into a set of output
  * attributes.
  * @param styles boolean specifying whether the attributes are style (true)
  * or class (false).
  * @param att String containing class attribute to resolve.
  * @param validOnly boolean specifying whether to only report valid
  * attributes (for the current markup type).
  */
public static String[][] getCSSAttributes(
    MarkupGenerator generator,
    int element,
    String elementName,
    StyleSheetBundle styleSheet,
    boolean styles,
    String att,
    boolean validOnly)
  {
    Element e = generator.getMarkup().getElement(
      element);
    // With validOnly false, e may be null. The element name then defaults to "" unless one is
    // passed in. When validOnly is true, e is non-null below.
    if (e == null && validOnly)
      return null;
    try
    {
      if (styleSheet == null)
        return null;
      StyleMap sm = null;
      if (elementName == null)
        elementName = (e == null ? "" : e.getName());
      if (styles)
      {
        if (styleSheet.getEngine() == null)
          return null;
        // The inline declarations are wrapped in a throwaway class selector named "c" plus the
        // current milliseconds. Example: att "color: red" becomes ".c<millis>{\ncolor: red}". That
        // sheet is listed after the bundle's sheet when the bundle has one.
        String cssClass = "c" + System.currentTimeMillis();

        // wrap the inline style in a generated class selector so that it
        // cascades together with the bundled style sheet.
        StyleSheet s = styleSheet.getEngine().parseStyleSheet(
          "." + cssClass + "{\n" + att + "}");
        sm = styleSheet.getEngine().getCascadedStyleMap(
          null,
          elementName,
          cssClass,
          styleSheet.getStyleSheet() == null ?
            new StyleSheet[] { s } :
            new StyleSheet[] { styleSheet.getStyleSheet(), s });
      }
      else
      {
        // Class resolution needs a bundle sheet, while inline style resolution works with the
        // engine alone.
        if (styleSheet.getStyleSheet() == null)
          return null;
        sm = styleSheet.getEngine().getCascadedStyleMap(
          null,
          elementName,
          att,
          styleSheet.getStyleSheet());
      }
      // Style map index i corresponds to value manager i. Properties with no cascaded value are
      // skipped.
      ValueManager[] vm = ((DefaultManagerFactory)ManagerFactory.getDefaultCDLManagerFactory()).
        getValueManagers();
      Vector v = new Vector();
      for (int i = 0; i < vm.length; i++)
      {
        Value val = sm.getValue(i);
        if (val == null)
          continue;
        if (validOnly && !e.isValidAttribute(vm[i].getPropertyName()))
          continue;
        v.addElement(
          new String[] { vm[i].getPropertyName(), val.toString() });
      }
      // An empty result is reported as null, the same as a missing sheet or a parse failure.
      if (v.size() == 0)
        return null;
      String[][] as = new String[v.size()][2];
      v.copyInto(as);

      return as;
    }
    catch (Exception e2)        // catch malformed css or invalid indexes
    {
      return null;
    }
  }

  /** Parse class attributes into a list of name (class name),
  * value (class attribute value) pairs.
  */
public static String[][] parseAttribute(String attribute)
  {
    if (attribute == null)
      return null;
    Vector v = new Vector();
    // The accepted form is name="value" pairs. The name is the trimmed text before the next '=',
    // and the value is the text between the next two double quotes. Parsing resumes after the
    // closing quote. Example: a="1" b="2" gives {{"a","1"},{"b","2"}}.
    for (int index = -1, ind3 = -1;
        (index = attribute.indexOf("=")) != -1;
        attribute = attribute.substring(ind3 + 1))
    {
      String[] val = new String[2];
      val[0] = attribute.substring(0, index).trim();
      int ind2 = attribute.indexOf("\"");
      ind3 = attribute.indexOf("\"", ind2 + 1);
      // A single unmatched quote makes the whole result null, not just that pair.
      if (ind2 == -1 || ind3 == -1 || ind2 == ind3)
        return null;
      val[1] = attribute.substring(ind2 + 1, ind3);
      // The value is handed to Util.replaceVar with &quot; and a double quote.
      val[1] = Util.replaceVar(val[1], "&quot;", "\"", true);
      v.addElement(val);
    }

    // Input with no '=' yields null rather than an empty array.
    if (v.size() == 0)
      return null;
    String[][]     as = new String[v.size()][2];
    v.copyInto(as);
    return as;
  }


  //********************** Shortcuts ***********/

  /** Obtain a single attribute name by index for given element index.
  */
public String getAttributeName(int element, int index)
  {
    Element e = markup.getElement(element);
    if (e == null)
      return null;
    Attribute a = e.getAttribute(index);
    if (a == null)
      return null;
    return a.getName();
  }

  /** Encode content for the underlying markup.
  * @param content Content to encode.
  */
public String encodeContent(String content)
   {
        return markup.encodeContent(content);
   }
   

  /** Ensure XHTML content is valid.
   * @param text the content to process.
   */
public String ensureXHtmlContent(String text)
   {
        return markup.ensureXHtmlContent(text);
   }
  
}
