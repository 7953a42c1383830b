package dev.gui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * Paints the indicator of an {@link IndicatorHolder} in the top right corner of its component.
 */
class IndicatorPainter {

	static void paint(JComponent component, Graphics g, String indicator) {
		if (indicator == null || indicator.length() == 0)
			return;
		Insets insets = component.getInsets();
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.red);
		g.drawString(indicator, component.getWidth() - insets.right - fm.stringWidth(indicator), insets.top + fm.getAscent());
	}
}
