/*
 * Implemented by DefaultManagerFactory. CSSEngine reads both arrays in its constructor to set up
 * its properties and shorthands.
 */
package branorel.css.engine;

import org.apache.batik.css.engine.value.ShorthandManager;
import org.apache.batik.css.engine.value.ValueManager;

/**
 * Supplies the value and shorthand managers of a CSS engine. The index of a value manager is the
 * index of its property in every style map the engine builds.
 */
public interface ManagerFactory {

  ValueManager[] getValueManagers();

  ShorthandManager[] getShorthandManagers();
}
