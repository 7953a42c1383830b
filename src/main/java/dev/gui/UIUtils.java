/*
 * Applies the default locale's text direction to a whole component tree in one call.
 */
package dev.gui;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.util.Locale;

/**
 * Swing helpers.
 */
public class UIUtils {

	/**
	 * Lays the component and all it holds out in the orientation of the default locale.
	 */
	public static void applyComponentOrientation(Component component) {
		// The locale is read at each call, so a later Locale.setDefault affects later calls.
		component.applyComponentOrientation(ComponentOrientation.getOrientation(Locale.getDefault()));
	}
}
