// Stand-in of the chart engine: one parsed CDL statement, its name and the tokens of its value.
package branorel.util;

import java.util.Vector;

public class NFCdfExpr {

  /** The parameter name, or null for a command. */
  public String name;

  /** The value as token texts; joined they give the value back as CDL. */
  public Vector tokens;

  public NFCdfExpr (String name, Vector tokens) {
    this.name = name;
    this.tokens = tokens;
  }

  /** The statement as CDL, as ChartResource builds it: Name = value; */
  public String toString () {
    StringBuffer buf = new StringBuffer ();
    if (name != null) {
      buf.append (name).append (" = ");
    }
    for (int i = 0; tokens != null && i < tokens.size (); i++) {
      buf.append ((String) tokens.elementAt (i));
    }
    return buf.append (";").toString ();
  }
}
