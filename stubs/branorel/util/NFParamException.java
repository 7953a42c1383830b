// Stand-in of the chart engine: a parameter that cannot be found or loaded.
package branorel.util;

public class NFParamException extends Exception {

  public NFParamException (String message) {
    super (message);
  }
}
