/*
 * Adapts SAC's three severity callbacks to abstract methods that take a plain position and
 * message. A subclass can thus decide, per severity, whether the parse goes on.
 */
package branorel.css.engine;

import org.w3c.css.sac.CSSException;
import org.w3c.css.sac.CSSParseException;
import org.w3c.css.sac.ErrorHandler;

/**
 * Hands the parser's warnings and errors on as line, column and message. A callback that returns
 * true stops the parse by rethrowing the exception; false lets the parser skip the fault and go on.
 */
public abstract class ErrorHandlerAdapter implements ErrorHandler {

  public abstract boolean onWarning(int line, int column, String message);

  public abstract boolean onError(int line, int column, String message);

  public abstract boolean onFatalError(int line, int column, String message);

  public void warning(CSSParseException exception) throws CSSException {
    // Positions come from the exception, and CSSEngine's skipping handler fills them from
    // LocatingParser, giving -1 when unknown. The same exception object is rethrown, unchanged.
    if (onWarning(exception.getLineNumber(), exception.getColumnNumber(), exception.getMessage()))
      throw exception;
  }

  public void error(CSSParseException exception) throws CSSException {
    if (onError(exception.getLineNumber(), exception.getColumnNumber(), exception.getMessage()))
      throw exception;
  }

  public void fatalError(CSSParseException exception) throws CSSException {
    if (onFatalError(exception.getLineNumber(), exception.getColumnNumber(), exception.getMessage()))
      throw exception;
  }
}
