/*
 * Fixes the flags and default shared by plain named properties. A subclass then supplies only the
 * property type and the reading of values.
 */
package branorel.css.engine.value;

import org.apache.batik.css.engine.value.AbstractValueManager;
import org.apache.batik.css.engine.value.Value;
import org.apache.batik.css.engine.value.ValueConstants;

/**
 * A property under the name it is given that is not inherited, animated nor additive, and is
 * none by default. Subclasses read its values.
 */
public abstract class NamedValueManager extends AbstractValueManager {

  protected String property;

  public NamedValueManager(String property) {
    this.property = property;
  }

  public String getPropertyName() {
    return property;
  }

  public boolean isInheritedProperty() {
    return false;
  }

  public boolean isAnimatableProperty() {
    return false;
  }

  public boolean isAdditiveProperty() {
    return false;
  }

  public Value getDefaultValue() {
    // CSSEngine cascades leave unset properties null, so this default is seen only by code that
    // asks the manager for it.
    return ValueConstants.NONE_VALUE;
  }
}
