/*
 * Delegates the property name, inheritance, type, default and every single value to the wrapped
 * item manager. Only createValue adds list handling, walking the lexical units and skipping comma
 * operators.
 */
package branorel.css.engine.value;

import org.apache.batik.css.engine.CSSEngine;
import org.apache.batik.css.engine.value.AbstractValueManager;
import org.apache.batik.css.engine.value.ListValue;
import org.apache.batik.css.engine.value.Value;
import org.apache.batik.css.engine.value.ValueManager;
import org.w3c.css.sac.LexicalUnit;
import org.w3c.dom.DOMException;

/**
 * A property that takes one value or a list of values separated by commas or spaces, each read
 * by the item manager. A single value is returned as it is, a list as a list value.
 */
public class ListManager extends AbstractValueManager {

  protected ValueManager item;

  public ListManager(ValueManager item) {
    this.item = item;
  }

  public String getPropertyName() {
    return item.getPropertyName();
  }

  public boolean isInheritedProperty() {
    return item.isInheritedProperty();
  }

  public boolean isAnimatableProperty() {
    return false;
  }

  public boolean isAdditiveProperty() {
    return false;
  }

  public int getPropertyType() {
    return item.getPropertyType();
  }

  public Value getDefaultValue() {
    return item.getDefaultValue();
  }

  public Value createValue(LexicalUnit lu, CSSEngine engine) throws DOMException {
    // A lone unit yields the item's own value, so "red" gives a plain value, not a one-element
    // list.
    if (lu.getNextLexicalUnit() == null)
      return item.createValue(lu, engine);
    // The comma is the separator used when the list is printed. "red, blue green" gives three
    // items (red, blue and green), since commas are skipped and spaces already split units.
    ListValue list = new ListValue(',');
    for (; lu != null; lu = lu.getNextLexicalUnit()) {
      // Any other operator, such as a slash, goes to the item manager, which decides whether to
      // throw.
      if (lu.getLexicalUnitType() != LexicalUnit.SAC_OPERATOR_COMMA)
        list.append(item.createValue(lu, engine));
    }
    return list;
  }

  public Value createFloatValue(short unitType, float floatValue) throws DOMException {
    return item.createFloatValue(unitType, floatValue);
  }

  public Value createStringValue(short type, String value, CSSEngine engine) throws DOMException {
    return item.createStringValue(type, value, engine);
  }
}
