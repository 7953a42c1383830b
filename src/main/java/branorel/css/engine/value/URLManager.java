/*
 * Parses chart properties that name an image with url(...) or turn it off with none. The result is
 * a Batik URI value or the shared none constant. createValue serves style-sheet text and
 * createStringValue serves typed values. Both resolve a URL against the engine's current CSS base
 * URI, so a relative url(a.png) keeps both the text as written and its resolved address.
 */
package branorel.css.engine.value;

import org.apache.batik.css.engine.CSSEngine;
import org.apache.batik.css.engine.value.URIValue;
import org.apache.batik.css.engine.value.Value;
import org.apache.batik.css.engine.value.ValueConstants;
import org.apache.batik.util.SVGTypes;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * A property whose value is url(...) or none. The URL resolves against the base of the style
 * sheet it is written in.
 */
public class URLManager extends NamedValueManager {

  public URLManager(String property) {
    super(property);
  }

  public int getPropertyType() {
    return SVGTypes.TYPE_URI_OR_IDENT;
  }

  public Value createValue(LexicalUnit lu, CSSEngine engine) throws DOMException {
    switch (lu.getLexicalUnitType()) {
      case LexicalUnit.SAC_INHERIT:
        return ValueConstants.INHERIT_VALUE;
      case LexicalUnit.SAC_URI:
        // The base URI is read from the engine when the value is parsed. The same relative text in
        // sheets with different bases therefore resolves to different addresses.
        return new URIValue(lu.getStringValue(), resolveURI(engine.getCSSBaseURI(), lu.getStringValue()));
      case LexicalUnit.SAC_IDENT:
        // none matches in any letter case. Any other identifier is reported as an invalid
        // identifier, not as an invalid unit type.
        if (lu.getStringValue().equalsIgnoreCase("none"))
          return ValueConstants.NONE_VALUE;
        throw createInvalidIdentifierDOMException(lu.getStringValue());
    }
    throw createInvalidLexicalUnitDOMException(lu.getLexicalUnitType());
  }

  public Value createStringValue(short type, String value, CSSEngine engine) throws DOMException {
    if (type == CSSPrimitiveValue.CSS_URI)
      return new URIValue(value, resolveURI(engine.getCSSBaseURI(), value));
    if (type == CSSPrimitiveValue.CSS_IDENT && value.equalsIgnoreCase("none"))
      return ValueConstants.NONE_VALUE;
    // An identifier other than none also ends here, but it is reported as a bad string type rather
    // than a bad identifier.
    throw createInvalidStringTypeDOMException(type);
  }
}
