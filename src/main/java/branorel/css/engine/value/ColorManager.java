/*
 * Reuses batik's SVG colour parsing under a configurable property name and inheritance, with black
 * as the default. getRGBColorValue turns a parsed value into an RGB colour through the base
 * class's keyword table.
 */
package branorel.css.engine.value;

import org.apache.batik.css.engine.value.Value;
import org.apache.batik.css.engine.value.ValueConstants;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSValue;

/**
 * A colour property under any name: rgb(), #hex, and the CSS and SVG colour keywords.
 */
public class ColorManager extends org.apache.batik.css.engine.value.svg.ColorManager {

  protected String  property;
  protected boolean inherited;

  public ColorManager(String property, boolean inherited) {
    this.property = property;
    this.inherited = inherited;
  }

  public String getPropertyName() {
    return property;
  }

  public boolean isInheritedProperty() {
    return inherited;
  }

  public Value getDefaultValue() {
    return ValueConstants.BLACK_RGB_VALUE;
  }

  /**
   * Returns a colour value as an RGB colour: an RGB value is returned as is and a colour keyword
   * as its RGB colour. Anything else, such as a system colour or a value that is no colour, gives
   * null.
   */
  public static Value getRGBColorValue(Value value) {
    // Value lists and other non-primitive values give null before their primitive type is ever
    // asked for.
    if (value == null || value.getCssValueType() != CSSValue.CSS_PRIMITIVE_VALUE)
      return null;
    switch (value.getPrimitiveType()) {
      case CSSPrimitiveValue.CSS_RGBCOLOR:
        return value;
      case CSSPrimitiveValue.CSS_IDENT:
        // Keywords are looked up lowercased, so "Red" finds red's RGB value. An identifier missing
        // from the table gives null.
        return (Value)computedValues.get(value.getStringValue().toLowerCase());
    }
    return null;
  }
}
