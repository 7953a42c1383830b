// Stand-in of the chart engine: a chart definition parsed from CDL text.
package branorel.util;

import java.util.Vector;

/**
 * A chart parsed from CDL: statements "Name = value;" (or a bare command
 * "Name;"), with // and /* *&#47; comments. ChartType, ChartName and ChartSize
 * give the chart's type, name and size; the other statements are kept in
 * order as NFCdfExpr. A ChartType statement in a chart that already has one
 * begins the next chart.
 */
public class NFCdf {

  /** Index into NFGlobal.classSymbol, -1 when no (known) ChartType is given. */
  public int type = -1;
  public String name = null;
  public int width = 0;
  public int height = 0;
  public Vector exprs = new Vector ();
  public boolean maintainScript = true;

  /** Parses CDL text and appends one NFCdf per chart to charts, in order. */
  public static void parseCDL (String text, Vector charts, NFContext context)
      throws NFParamException {
    Vector statements = statements (lex (text));
    NFCdf cdf = null;
    boolean typeSeen = false;
    for (int i = 0; i < statements.size (); i++) {
      NFCdfExpr expr = (NFCdfExpr) statements.elementAt (i);
      if (cdf == null || ("ChartType".equals (expr.name) && typeSeen)) {
        cdf = new NFCdf ();
        charts.addElement (cdf);
        typeSeen = false;
      }
      if ("ChartType".equals (expr.name)) {
        typeSeen = true;
        String symbol = scalar (expr);
        for (int t = 0; t < NFGlobal.classSymbol.length; t++) {
          if (NFGlobal.classSymbol[t].equals (symbol)) {
            cdf.type = t;
          }
        }
      }
      else if ("ChartName".equals (expr.name)) {
        cdf.name = scalar (expr);
      }
      else if ("ChartSize".equals (expr.name)) {
        try {
          Vector size = (Vector) NFParam.parseValue (expr.tokens).elementAt (0);
          cdf.width = (int) Double.parseDouble ((String) size.elementAt (0));
          cdf.height = (int) Double.parseDouble ((String) size.elementAt (1));
        }
        catch (RuntimeException e) {
          throw new NFParamException ("ChartSize needs (width,height): " + expr);
        }
      }
      else {
        cdf.exprs.addElement (expr);
      }
    }
  }

  /** The single scalar value of a statement. */
  protected static String scalar (NFCdfExpr expr) throws NFParamException {
    Vector items = NFParam.parseValue (expr.tokens);
    if (items.size () != 1 || items.elementAt (0) instanceof Vector) {
      throw new NFParamException ("one value expected: " + expr);
    }
    return (String) items.elementAt (0);
  }

  /**
   * Splits CDL text into token texts: quoted strings (kept with their quotes
   * and escapes), words, the marks ( ) , = ; and a single space wherever
   * white space parts two words or strings.
   */
  static Vector lex (String text) throws NFParamException {
    Vector tokens = new Vector ();
    int n = text.length ();
    int i = 0;
    boolean space = false;
    while (i < n) {
      char c = text.charAt (i);
      if (Character.isWhitespace (c)) {
        space = true;
        i++;
      }
      else if (text.startsWith ("//", i)) {
        while (i < n && text.charAt (i) != '\n') i++;
        space = true;
      }
      else if (text.startsWith ("/*", i)) {
        int end = text.indexOf ("*/", i + 2);
        if (end < 0) throw new NFParamException ("unterminated comment");
        i = end + 2;
        space = true;
      }
      else if ("()=,;".indexOf (c) >= 0) {
        tokens.addElement (String.valueOf (c));
        space = false;
        i++;
      }
      else {
        int start = i;
        if (c == '"' || c == '\'') {
          for (i++; i < n && text.charAt (i) != c; i++) {
            if (text.charAt (i) == '\\') i++;
          }
          if (i >= n) throw new NFParamException ("unterminated string: " + text.substring (start));
          i++;
        }
        else {
          while (i < n && !Character.isWhitespace (text.charAt (i))
                 && "()=,;\"'".indexOf (text.charAt (i)) < 0) {
            i++;
          }
        }
        if (space && tokens.size () > 0 && !isMark ((String) tokens.lastElement ())) {
          tokens.addElement (" ");
        }
        tokens.addElement (text.substring (start, i));
        space = false;
      }
    }
    return tokens;
  }

  static boolean isMark (String token) {
    return token.length () == 1 && "()=,; ".indexOf (token.charAt (0)) >= 0;
  }

  /** Groups tokens into statements, parted by ; at the top level. */
  static Vector statements (Vector tokens) throws NFParamException {
    Vector statements = new Vector ();
    int i = 0;
    while (i < tokens.size ()) {
      int end = i;
      while (end < tokens.size () && !";".equals (tokens.elementAt (end))) end++;
      if (end > i) {
        String first = (String) tokens.elementAt (i);
        if (isMark (first)) {
          throw new NFParamException ("statement begins with " + first);
        }
        if (end == i + 1) {
          statements.addElement (new NFCdfExpr (null, new Vector (tokens.subList (i, end))));
        }
        else if ("=".equals (tokens.elementAt (i + 1))) {
          statements.addElement (new NFCdfExpr (first, new Vector (tokens.subList (i + 2, end))));
        }
        else {
          throw new NFParamException ("= expected after " + first);
        }
      }
      i = end + 1;
    }
    return statements;
  }
}
