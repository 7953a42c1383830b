/*
 * Lets number-like properties accept a short list of keywords on top of batik's length parsing.
 * createValue checks inherit and the identifiers first, and hands every other unit to
 * LengthManager, which keeps the written unit.
 */
package branorel.css.engine.value;

import org.apache.batik.css.engine.CSSEngine;
import org.apache.batik.css.engine.value.LengthManager;
import org.apache.batik.css.engine.value.StringValue;
import org.apache.batik.css.engine.value.Value;
import org.apache.batik.css.engine.value.ValueConstants;
import org.apache.batik.util.SVGTypes;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.dom.DOMException;
import org.w3c.dom.css.CSSPrimitiveValue;

/**
 * A property whose value is a number, a length or a percentage, kept in the unit it is written
 * in, or one of a few identifiers (such as auto or thin).
 */
public class NumberManager extends LengthManager {

  protected String   property;
  protected boolean  inherited;
  protected String[] idents;

  public NumberManager(String property, boolean inherited, String[] idents) {
    this.property = property;
    this.inherited = inherited;
    this.idents = idents;
  }

  public NumberManager(String property) {
    // With no identifiers, every ident value is rejected, so such a property takes only inherit
    // and numeric forms.
    this(property, false, new String[0]);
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
    return SVGTypes.TYPE_LENGTH;
  }

  public Value getDefaultValue() {
    return ValueConstants.NUMBER_0;
  }

  protected int getOrientation() {
    return BOTH_ORIENTATION;
  }

  public Value createValue(LexicalUnit lu, CSSEngine engine) throws DOMException {
    switch (lu.getLexicalUnitType()) {
      case LexicalUnit.SAC_INHERIT:
        return ValueConstants.INHERIT_VALUE;
      case LexicalUnit.SAC_IDENT:
        // Matching ignores case but returns the listed spelling: with idents {"auto", "thin"},
        // "AUTO" gives the ident "auto".
        for (int i = 0; i < idents.length; i++)
          if (idents[i].equalsIgnoreCase(lu.getStringValue()))
            return new StringValue(CSSPrimitiveValue.CSS_IDENT, idents[i]);
        // Any other identifier throws a DOMException. CSSEngine's skipping handler turns it into a
        // reported error and drops only this declaration.
        throw createInvalidIdentifierDOMException(lu.getStringValue());
    }
    // Numbers, lengths, percentages and any other unit go to LengthManager, which rejects what it
    // cannot read.
    return super.createValue(lu, engine);
  }
}
