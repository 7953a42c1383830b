/*
 * Returns the very arrays it was built with, not copies. Changes to them after construction reach
 * every engine created later, and their order fixes property indices.
 */
package branorel.css.engine;

import org.apache.batik.css.engine.value.ShorthandManager;
import org.apache.batik.css.engine.value.ValueManager;

/**
 * A manager factory holding fixed lists of value and shorthand managers.
 */
public class DefaultManagerFactory implements ManagerFactory {

  protected ValueManager[]     valueManagers;
  protected ShorthandManager[] shorthandManagers;

  public DefaultManagerFactory(ValueManager[] valueManagers, ShorthandManager[] shorthandManagers) {
    this.valueManagers = valueManagers;
    this.shorthandManagers = shorthandManagers;
  }

  public ValueManager[] getValueManagers() {
    return valueManagers;
  }

  public ShorthandManager[] getShorthandManagers() {
    return shorthandManagers;
  }
}
