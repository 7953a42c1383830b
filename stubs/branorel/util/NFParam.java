// Stand-in of the chart engine: a table of chart parameters, typed where they are defined.
package branorel.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Parameter values parsed from CDL. A value is a list of items parted by
 * commas; an item is a string ("..." or '...', escapes undone), a word or
 * number (kept as its text), null, or a parenthesised tuple of items. A
 * parameter defined with defineString, defineTuple or defineVector gets its
 * value in that form: a String, a Vector of elements, or a Vector of such
 * elements. Any other parameter keeps its one item, or the Vector of its
 * items.
 */
public class NFParam {

  protected static final int STRING = 0;
  protected static final int TUPLE = 1;
  protected static final int VECTOR = 2;

  /** The definition of a parameter or of an element of one. */
  protected static class Def {
    int kind;
    String name;
    Object defaultValue;
    Vector elements;
    boolean repeatLast;
    Def element;
  }

  protected static final Object NULL = new Object ();

  protected Hashtable defs = new Hashtable ();
  protected Hashtable values = new Hashtable ();

  /** Defines a string parameter; returns its definition. */
  public Object defineString (String name, String defaultValue) {
    Def def = new Def ();
    def.kind = STRING;
    def.name = name;
    def.defaultValue = defaultValue;
    defs.put (name, def);
    return def;
  }

  /**
   * Defines a tuple parameter from the definitions of its elements; with
   * repeatLast, elements past the last definition take the last one.
   */
  public Object defineTuple (String name, Vector elements, boolean repeatLast) {
    Def def = new Def ();
    def.kind = TUPLE;
    def.name = name;
    def.elements = elements;
    def.repeatLast = repeatLast;
    defs.put (name, def);
    return def;
  }

  /** Defines a parameter holding any number of elements of one definition. */
  public Object defineVector (String name, Object element) {
    Def def = new Def ();
    def.kind = VECTOR;
    def.name = name;
    def.element = (Def) element;
    defs.put (name, def);
    return def;
  }

  /** The value of a parameter, its default when unset, null when neither. */
  public Object get (String name) throws NFParamException {
    Object value = values.get (name);
    if (value == null) {
      Def def = (Def) defs.get (name);
      if (def == null) {
        throw new NFParamException ("Unknown parameter: " + name);
      }
      return def.defaultValue;
    }
    return value == NULL ? null : value;
  }

  /** Sets a parameter from the token texts of its CDL value. */
  public void set (String name, Vector tokens) throws NFParamException {
    Vector items = parseValue (tokens);
    Def def = (Def) defs.get (name);
    Object value;
    if (def == null) {
      value = items.size () == 1 ? items.elementAt (0) : items;
    }
    else if (def.kind == VECTOR) {
      Vector v = new Vector ();
      for (int i = 0; i < items.size (); i++) {
        v.addElement (convert (def.element, items.elementAt (i)));
      }
      value = v;
    }
    else if (items.size () == 1) {
      value = convert (def, items.elementAt (0));
    }
    else {
      throw new NFParamException (name + " takes one value");
    }
    values.put (name, value == null ? NULL : value);
  }

  /** Removes all values; definitions stay. */
  public void clear () {
    values.clear ();
  }

  protected Object convert (Def def, Object item) throws NFParamException {
    if (def.kind == STRING) {
      if (item instanceof Vector) {
        throw new NFParamException (def.name + " takes a string, not a tuple");
      }
      return item;
    }
    Vector elems;
    if (item instanceof Vector) {
      elems = (Vector) item;
    }
    else {
      elems = new Vector ();
      elems.addElement (item);
    }
    Vector result = new Vector ();
    for (int i = 0; i < elems.size (); i++) {
      Def elementDef;
      if (def.kind == VECTOR) {
        elementDef = def.element;
      }
      else if (i < def.elements.size ()) {
        elementDef = (Def) def.elements.elementAt (i);
      }
      else if (def.repeatLast && def.elements.size () > 0) {
        elementDef = (Def) def.elements.lastElement ();
      }
      else {
        throw new NFParamException (def.name + " takes " + def.elements.size () + " elements");
      }
      result.addElement (convert (elementDef, elems.elementAt (i)));
    }
    return result;
  }

  /** Parses the token texts of a value into its items. */
  static Vector parseValue (Vector tokens) throws NFParamException {
    int[] pos = { 0 };
    Vector items = parseList (tokens, pos);
    if (pos[0] < tokens.size ()) {
      throw new NFParamException ("unexpected " + tokens.elementAt (pos[0]));
    }
    return items;
  }

  protected static Vector parseList (Vector tokens, int[] pos) throws NFParamException {
    Vector items = new Vector ();
    if (pos[0] >= tokens.size () || ")".equals (tokens.elementAt (pos[0]))) {
      return items;
    }
    items.addElement (parseItem (tokens, pos));
    while (pos[0] < tokens.size () && ",".equals (tokens.elementAt (pos[0]))) {
      pos[0]++;
      items.addElement (parseItem (tokens, pos));
    }
    return items;
  }

  protected static Object parseItem (Vector tokens, int[] pos) throws NFParamException {
    if (pos[0] < tokens.size () && "(".equals (tokens.elementAt (pos[0]))) {
      pos[0]++;
      Vector tuple = parseList (tokens, pos);
      if (pos[0] >= tokens.size () || !")".equals (tokens.elementAt (pos[0]))) {
        throw new NFParamException (") expected");
      }
      pos[0]++;
      return tuple;
    }
    StringBuffer buf = new StringBuffer ();
    int start = pos[0];
    for (; pos[0] < tokens.size (); pos[0]++) {
      String token = (String) tokens.elementAt (pos[0]);
      char c = token.charAt (0);
      if (c == '"' || c == '\'') {
        unescape (token.substring (1, token.length () - 1), buf);
      }
      else if (token.equals (" ") || !NFCdf.isMark (token)) {
        buf.append (token);
      }
      else {
        break;
      }
    }
    if (pos[0] == start) {
      throw new NFParamException ("value expected");
    }
    if (pos[0] == start + 1 && "null".equals (tokens.elementAt (start))) {
      return null;
    }
    return buf.toString ();
  }

  protected static void unescape (String s, StringBuffer buf) {
    for (int i = 0; i < s.length (); i++) {
      char c = s.charAt (i);
      if (c == '\\' && i + 1 < s.length ()) {
        c = s.charAt (++i);
        c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c;
      }
      buf.append (c);
    }
  }

  /** Escapes text for a CDL string literal. */
  public static String doEscapes (String s) {
    StringBuffer buf = new StringBuffer ();
    doEscapes (s, buf);
    return buf.toString ();
  }

  /** Appends text escaped for a CDL string literal to buf. */
  public static void doEscapes (String s, StringBuffer buf) {
    for (int i = 0; i < s.length (); i++) {
      char c = s.charAt (i);
      switch (c) {
        case '\n': buf.append ("\\n"); break;
        case '\t': buf.append ("\\t"); break;
        case '\r': buf.append ("\\r"); break;
        case '"':
        case '\\': buf.append ('\\');
        default: buf.append (c);
      }
    }
  }
}
