/*
 * Each listed word becomes an ident value in the map the base class reads values against. The
 * property is typed as an identifier and is neither animatable nor additive.
 */
package branorel.css.engine.value;

import org.apache.batik.css.engine.value.IdentifierManager;
import org.apache.batik.css.engine.value.StringMap;
import org.apache.batik.css.engine.value.StringValue;
import org.apache.batik.css.engine.value.Value;
import org.apache.batik.util.SVGTypes;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * A property whose value is one of a fixed set of identifiers; the first is the default.
 */
public class IdentManager extends IdentifierManager {

  protected String    property;
  protected boolean   inherited;
  protected StringMap identifiers = new StringMap();
  protected Value     defaultValue;

  public IdentManager(String property, boolean inherited, String[] idents) {
    this.property = property;
    this.inherited = inherited;
    // A word listed twice keeps a single entry, the later value replacing the earlier one.
    for (int i = 0; i < idents.length; i++)
      identifiers.put(idents[i], new StringValue(CSSPrimitiveValue.CSS_IDENT, idents[i]));
    // An empty idents array throws ArrayIndexOutOfBoundsException here, so at least one identifier
    // is needed. The default is the same instance that is stored in the map.
    defaultValue = (Value)identifiers.get(idents[0]);
  }

  public StringMap getIdentifiers() {
    return identifiers;
  }

  public String getPropertyName() {
    return property;
  }

  public boolean isInheritedProperty() {
    return inherited;
  }

  public boolean isAnimatableProperty() {
    return false;
  }

  public boolean isAdditiveProperty() {
    return false;
  }

  public int getPropertyType() {
    return SVGTypes.TYPE_IDENT;
  }

  public Value getDefaultValue() {
    return defaultValue;
  }
}
