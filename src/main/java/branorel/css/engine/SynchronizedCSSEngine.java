/*
 * Overrides each public entry point with a synchronized call to the same CSSEngine method. All of
 * them lock the one engine instance, so no two can overlap, and nested calls from one thread
 * simply re-enter the lock.
 */
package branorel.css.engine;

import java.net.URL;

import org.apache.batik.css.engine.CSSStylableElement;
import org.apache.batik.css.engine.StyleMap;
import org.apache.batik.css.engine.StyleSheet;
import org.apache.batik.css.engine.value.Value;
import org.apache.batik.util.ParsedURL;

/**
 * A CSS engine that concurrent requests may share: parsing and cascading run one at a time,
 * since the parser and the engine keep state while they work.
 */
public class SynchronizedCSSEngine extends CSSEngine {

  public SynchronizedCSSEngine(ManagerFactory factory, URL base) {
    super(factory, base);
  }

  public synchronized void setErrorHandler(ErrorHandlerAdapter handler) {
    super.setErrorHandler(handler);
  }

  public synchronized StyleSheet parseStyleSheet(String rules) {
    return super.parseStyleSheet(rules);
  }

  public synchronized StyleSheet parseStyleSheet(ParsedURL uri, String media) {
    return super.parseStyleSheet(uri, media);
  }

  public synchronized Value parsePropertyValue(CSSStylableElement element, String property, String value) {
    return super.parsePropertyValue(element, property, value);
  }

  /**
   * The single-sheet overload inherited from CSSEngine is not overridden, yet it is covered: it
   * calls this array version, which takes the lock.
   */
  public synchronized StyleMap getCascadedStyleMap(String pseudo, String elementName, String className, StyleSheet[] styleSheets) {
    return super.getCascadedStyleMap(pseudo, elementName, className, styleSheets);
  }
}
