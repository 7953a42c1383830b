/*
 * Expands a box shorthand of one to four values onto four longhand properties, and supplies the
 * helpers single and isLength that BorderShorthandManager also uses. setValues first copies each
 * value off the SAC chain with single, then checks the count, then maps value positions to sides
 * through a small index table and calls the engine's PropertyHandler once per side.
 */
package branorel.css.engine.value.css2;

import java.util.ArrayList;

import org.apache.batik.css.engine.CSSEngine;
import org.apache.batik.css.engine.value.ShorthandManager;
import org.apache.batik.css.parser.CSSLexicalUnit;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.dom.DOMException;

/**
 * A shorthand for the four sides of a box, such as padding or border-width: one to four values
 * set top, right, bottom and left as CSS does (a missing right copies top, bottom copies top and
 * left copies right).
 */
public class SidesShorthandManager implements ShorthandManager {

  /**
   * property is both the shorthand's name and the text of error messages; sides holds full
   * longhand names in top, right, bottom, left order.
   */
  protected String   property;
  protected String[] sides;

  /**
   * @param property name of the shorthand.
   * @param sides names of the top, right, bottom and left properties.
   */
  public SidesShorthandManager(String property, String[] sides) {
    this.property = property;
    this.sides = sides;
  }

  public String getPropertyName() {
    return property;
  }

  public boolean isAnimatableProperty() {
    return false;
  }

  public boolean isAdditiveProperty() {
    return false;
  }

  public void setValues(CSSEngine engine, PropertyHandler ph, LexicalUnit lu, boolean imp) throws DOMException {
    // Every unit goes through single while collecting, so an unsupported unit throws before any
    // longhand is set.
    ArrayList values = new ArrayList();
    for (; lu != null; lu = lu.getNextLexicalUnit())
      values.add(single(lu));
    // An empty value (lu null from the start) and five or more values both throw, so no side is
    // ever half set.
    if (values.size() < 1 || values.size() > 4)
      throw new DOMException(DOMException.SYNTAX_ERR, "one to four values expected for " + property);
    // use[i] is the index of the value for side i. One value gives {0,0,0,0}; "1px 2px" gives
    // {0,1,0,1}, so top and bottom get 1px and right and left 2px; three values give {0,1,2,1};
    // four give {0,1,2,3}.
    int[] use = { 0, values.size() > 1 ? 1 : 0, values.size() > 2 ? 2 : 0, values.size() > 3 ? 3 : (values.size() > 1 ? 1 : 0) };
    // use has four entries, so sides must hold at most four names.
    for (int i = 0; i < sides.length; i++)
      ph.property(sides[i], (LexicalUnit)values.get(use[i]), imp);
  }

  /**
   * Returns a lexical unit standing alone, so that the property it is handed to reads it and
   * not the values that follow it in the shorthand.
   */
  protected static LexicalUnit single(LexicalUnit lu) {
    // Each case builds a fresh unit with no previous unit, so it has no next link either; handing
    // on the original unit would let the longhand manager read the rest of the shorthand chained
    // after it.
    switch (lu.getLexicalUnitType()) {
      case LexicalUnit.SAC_INHERIT:
        return CSSLexicalUnit.createSimple(LexicalUnit.SAC_INHERIT, null);
      case LexicalUnit.SAC_INTEGER:
        return CSSLexicalUnit.createInteger(lu.getIntegerValue(), null);
      case LexicalUnit.SAC_IDENT:
      case LexicalUnit.SAC_STRING_VALUE:
      case LexicalUnit.SAC_URI:
        return CSSLexicalUnit.createString(lu.getLexicalUnitType(), lu.getStringValue(), null);
      case LexicalUnit.SAC_RGBCOLOR:
        // Only the outer unit is new; the parameter chain of rgb() or another function is reused
        // as it stands.
        return CSSLexicalUnit.createPredefinedFunction(LexicalUnit.SAC_RGBCOLOR, lu.getParameters(), null);
      case LexicalUnit.SAC_FUNCTION:
        return CSSLexicalUnit.createFunction(lu.getFunctionName(), lu.getParameters(), null);
      case LexicalUnit.SAC_DIMENSION:
        return CSSLexicalUnit.createDimension(lu.getFloatValue(), lu.getDimensionUnitText(), null);
    }
    // Lengths and percentages keep their unit type through createFloat; any other type, such as an
    // operator like a comma, is rejected.
    if (isLength(lu) || lu.getLexicalUnitType() == LexicalUnit.SAC_PERCENTAGE)
      return CSSLexicalUnit.createFloat(lu.getLexicalUnitType(), lu.getFloatValue(), null);
    throw new DOMException(DOMException.SYNTAX_ERR, "unexpected value in " + lu);
  }

  /**
   * Tells whether a lexical unit is a real number or a length in one of the CSS units.
   */
  protected static boolean isLength(LexicalUnit lu) {
    // SAC_REAL is included so unitless reals count as lengths; integers and percentages are not,
    // and callers test for them separately.
    switch (lu.getLexicalUnitType()) {
      case LexicalUnit.SAC_REAL:
      case LexicalUnit.SAC_EM:
      case LexicalUnit.SAC_EX:
      case LexicalUnit.SAC_PIXEL:
      case LexicalUnit.SAC_INCH:
      case LexicalUnit.SAC_CENTIMETER:
      case LexicalUnit.SAC_MILLIMETER:
      case LexicalUnit.SAC_POINT:
      case LexicalUnit.SAC_PICA:
        return true;
    }
    return false;
  }
}
