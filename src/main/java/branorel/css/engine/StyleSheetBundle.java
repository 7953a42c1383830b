/*
 * Pairs a sheet with its engine, since a sheet is cascaded by the engine whose managers fixed its
 * property indices.
 */
package branorel.css.engine;

import org.apache.batik.css.engine.StyleSheet;

/**
 * A parsed style sheet together with the engine that parsed it and cascades it.
 */
public class StyleSheetBundle {

  protected CSSEngine  engine;
  protected StyleSheet styleSheet;

  public StyleSheetBundle() {
  }

  public StyleSheetBundle(StyleSheetBundle bundle) {
    // The copy shares the engine and the sheet with the original; neither is duplicated.
    this.engine = bundle.getEngine();
    this.styleSheet = bundle.getStyleSheet();
  }

  public CSSEngine getEngine() {
    return engine;
  }

  public void setEngine(CSSEngine engine) {
    this.engine = engine;
  }

  public StyleSheet getStyleSheet() {
    return styleSheet;
  }

  public void setStyleSheet(StyleSheet styleSheet) {
    this.styleSheet = styleSheet;
  }
}
