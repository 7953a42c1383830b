/*
 * Parses chart properties that hold free-form keywords or quoted strings into Batik string values.
 * No fixed keyword set is checked. createValue handles style-sheet text and createStringValue
 * handles typed values. Both reject any other form with a DOMException.
 */
package branorel.css.engine.value;

import org.apache.batik.css.engine.CSSEngine;
import org.apache.batik.css.engine.value.StringValue;
import org.apache.batik.css.engine.value.Value;
import org.apache.batik.css.engine.value.ValueConstants;
import org.apache.batik.util.SVGTypes;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * A property whose value is any identifier or quoted string, kept as written (an identifier in
 * lower case).
 */
public class StringManager extends NamedValueManager {

  public StringManager(String property) {
    super(property);
  }

  public int getPropertyType() {
    return SVGTypes.TYPE_IDENT;
  }

  /**
   * Only inherit, an identifier or a quoted string is accepted here. A number, URL or color falls
   * through to the exception after the switch.
   */
  public Value createValue(LexicalUnit lu, CSSEngine engine) throws DOMException {
    switch (lu.getLexicalUnitType()) {
      case LexicalUnit.SAC_INHERIT:
        return ValueConstants.INHERIT_VALUE;
      case LexicalUnit.SAC_IDENT:
        // Identifiers are lowercased so that Dashed and dashed cascade as the same value. Quoted
        // strings keep their case.
        return new StringValue(CSSPrimitiveValue.CSS_IDENT, lu.getStringValue().toLowerCase());
      case LexicalUnit.SAC_STRING_VALUE:
        return new StringValue(CSSPrimitiveValue.CSS_STRING, lu.getStringValue());
    }
    throw createInvalidLexicalUnitDOMException(lu.getLexicalUnitType());
  }

  /**
   * Unlike createValue, this method stores an identifier exactly as given, with no lowercasing, so
   * Dashed stays Dashed.
   */
  public Value createStringValue(short type, String value, CSSEngine engine) throws DOMException {
    if (type != CSSPrimitiveValue.CSS_IDENT && type != CSSPrimitiveValue.CSS_STRING)
      throw createInvalidStringTypeDOMException(type);
    return new StringValue(type, value);
  }
}
