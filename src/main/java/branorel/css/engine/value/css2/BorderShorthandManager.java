/*
 * Turns one border shorthand value into width, style and colour longhands for each side it covers,
 * calling the engine's PropertyHandler once per part and side. It reuses single and isLength from
 * SidesShorthandManager and the BORDER_STYLES and BORDER_WIDTHS tables of ManagerFactory, so
 * editing those tables changes what this parser recognises.
 */
package branorel.css.engine.value.css2;

import org.apache.batik.css.engine.CSSEngine;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.dom.DOMException;

/**
 * The border shorthand for some sides (border for all four, border-top for one): width, style
 * and colour in any order, each at most once, set on every side given. What the shorthand leaves
 * out is left unset rather than reset.
 */
public class BorderShorthandManager extends SidesShorthandManager {

  /**
   * @param property name of the shorthand.
   * @param sides the sides it sets, such as top.
   */
  public BorderShorthandManager(String property, String[] sides) {
    super(property, sides);
  }

  /**
   * Each unit is tested as a style first, then as a width, and anything else is taken as the
   * colour, so "solid 2px red" and "red solid 2px" both give style solid, width 2px and colour
   * red. A second unit for a part already taken, as in "red blue" or "solid dashed", throws
   * SYNTAX_ERR before any longhand is written. single runs on every unit first, so an unsupported
   * unit type throws there instead. An empty chain sets nothing.
   */
  public void setValues(CSSEngine engine, PropertyHandler ph, LexicalUnit lu, boolean imp) throws DOMException {
    LexicalUnit width = null, style = null, color = null;
    for (; lu != null; lu = lu.getNextLexicalUnit()) {
      LexicalUnit v = single(lu);
      if (isStyle(lu) && style == null)
        style = v;
      else if (isWidth(lu) && width == null)
        width = v;
      else if (!isStyle(lu) && !isWidth(lu) && color == null)
        color = v;
      else
        throw new DOMException(DOMException.SYNTAX_ERR, "width, style and colour expected at most once in " + property);
    }
    // For border with all four sides and only a width of 2px, this writes border-top-width through
    // border-left-width and nothing else.
    for (int i = 0; i < sides.length; i++) {
      if (width != null)
        ph.property("border-" + sides[i] + "-width", width, imp);
      if (style != null)
        ph.property("border-" + sides[i] + "-style", style, imp);
      if (color != null)
        ph.property("border-" + sides[i] + "-color", color, imp);
    }
  }

  protected static boolean isStyle(LexicalUnit lu) {
    return lu.getLexicalUnitType() == LexicalUnit.SAC_IDENT &&
      contains(ManagerFactory.BORDER_STYLES, lu.getStringValue());
  }

  /**
   * Integers count as widths so a unitless 0 is accepted, and identifiers are matched against
   * BORDER_WIDTHS ignoring case.
   */
  protected static boolean isWidth(LexicalUnit lu) {
    if (lu.getLexicalUnitType() == LexicalUnit.SAC_IDENT)
      return contains(ManagerFactory.BORDER_WIDTHS, lu.getStringValue());
    return lu.getLexicalUnitType() == LexicalUnit.SAC_INTEGER || isLength(lu);
  }

  /**
   * Linear, case-insensitive scan, so "SOLID" matches "solid"; a null s never matches.
   */
  protected static boolean contains(String[] idents, String s) {
    for (int i = 0; i < idents.length; i++)
      if (idents[i].equalsIgnoreCase(s))
        return true;
    return false;
  }
}
