package dev.gui;

/**
 * A component that can show a small indicator, for example the mark of a required field.
 */
public interface IndicatorHolder {

	/**
	 * @param indicator the text of the indicator, or null to hide it
	 */
	void setIndicator(String indicator);
}
