// Stand-in of the chart engine: loads CDL statements into a chart's parameter table.
package branorel.util;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Loads CDL statements into an NFParam table and keeps their text, so getCDL
 * gives the loaded parameters back as CDL. The stand-in engine reads no data
 * sources: a chart's data is the one given in its CDL.
 */
public class NFLoadParams {

  protected NFParam param;
  protected NFContext context;
  protected Vector names = new Vector ();
  protected Hashtable texts = new Hashtable ();
  protected Hashtable dataBeanParameters = null;
  protected Vector informationMessages = new Vector ();
  protected Vector observers = new Vector ();

  /** Loads into param (a new table when null), resolving against context. */
  public NFLoadParams (NFParam param, NFContext context) {
    this.param = param == null ? new NFParam () : param;
    this.context = context;
  }

  public NFParam getParam () {
    return param;
  }

  public void setContext (NFContext context) {
    this.context = context;
  }

  /** Loads CDL statements; "Update" is the one command. */
  public void loadParams (String cdl) throws NFParamException {
    Vector statements = NFCdf.statements (NFCdf.lex (cdl));
    for (int i = 0; i < statements.size (); i++) {
      NFCdfExpr expr = (NFCdfExpr) statements.elementAt (i);
      if (expr.name == null) {
        String command = (String) expr.tokens.elementAt (0);
        if (!command.equals ("Update")) {
          throw new NFParamException ("Unknown command: " + command);
        }
        continue;
      }
      param.set (expr.name, expr.tokens);
      if (!texts.containsKey (expr.name)) {
        names.addElement (expr.name);
      }
      texts.put (expr.name, expr.toString ());
    }
  }

  /**
   * Loads the statements of a chart in place of the loaded ones, adding the
   * message of each failing statement to errors, then tells the observers.
   */
  public void load (NFCdf cdf, Vector errors) {
    param.clear ();
    names.removeAllElements ();
    texts.clear ();
    int failures = 0;
    String message = null;
    for (int i = 0; i < cdf.exprs.size (); i++) {
      NFCdfExpr expr = (NFCdfExpr) cdf.exprs.elementAt (i);
      try {
        loadParams (expr.toString ());
      }
      catch (NFParamException e) {
        message = expr + ": " + e.getMessage ();
        errors.addElement (message);
        failures++;
      }
    }
    Vector v = (Vector) observers.clone ();
    for (int i = 0; i < v.size (); i++) {
      NFInitialParamsLoadedObserver o = (NFInitialParamsLoadedObserver) v.elementAt (i);
      if (failures == 0) {
        o.initialParamsLoaded (this);
      }
      else {
        o.initialParamsLoadFailure (this, message);
      }
    }
  }

  /** The loaded parameters as CDL, one statement a line, in load order. */
  public String getCDL () {
    StringBuffer buf = new StringBuffer ();
    for (int i = 0; i < names.size (); i++) {
      buf.append ((String) texts.get (names.elementAt (i))).append ("\n");
    }
    return buf.toString ();
  }

  /** The request parameters that data sources would be queried with. */
  public void setDataBeanParameters (Hashtable parameters) {
    dataBeanParameters = parameters;
  }

  /** Whether data sources are left to read: never in the stand-in. */
  public boolean loadDataNeeded () {
    return false;
  }

  /** Reads the data sources, adding errors to the vector: none in the stand-in. */
  public void loadData (Vector errors) {
  }

  public Vector getInformationMessages () {
    return informationMessages;
  }

  public void clearInformationMessages () {
    informationMessages.removeAllElements ();
  }

  public void addInitialParamsLoadedObserver (NFInitialParamsLoadedObserver o) {
    if (!observers.contains (o)) {
      observers.addElement (o);
    }
  }

  public void removeInitialParamsLoadedObserver (NFInitialParamsLoadedObserver o) {
    observers.removeElement (o);
  }
}
