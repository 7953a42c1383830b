/*
 * Holds the width overrides and the indicator text for one component, which hands its size queries
 * and painting to it.
 */
package dev.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;

/**
 * The settable preferred and minimum widths and the indicator of a component, shared by
 * {@link JTextFieldEx}, {@link JPasswordFieldEx} and {@link JComboBoxEx}. A width below 0 leaves
 * the width of the component's own size; the indicator is painted in the top right corner.
 */
class WidthIndicatorSupport {
	protected final JComponent fComponent;
	/**
	 * -1 means no override; any negative value behaves the same way.
	 */
	protected int fPreferredWidth = -1;
	protected int fMinimumWidth = -1;
	protected String fIndicator;

	WidthIndicatorSupport(JComponent component) {
		fComponent = component;
	}

	void setPreferredWidth(int width) {
		fPreferredWidth = width;
		// revalidate makes the layout ask for the sizes again.
		fComponent.revalidate();
	}

	void setMinimumWidth(int width) {
		fMinimumWidth = width;
		fComponent.revalidate();
	}

	Dimension preferredSize(Dimension size) {
		if (fPreferredWidth >= 0)
			size.width = fPreferredWidth;
		return size;
	}

	Dimension minimumSize(Dimension size) {
		if (fMinimumWidth >= 0)
			size.width = fMinimumWidth;
		return size;
	}

	void setIndicator(String indicator) {
		fIndicator = indicator;
		fComponent.repaint();
	}

	void paintIndicator(Graphics g) {
		if (fIndicator == null || fIndicator.length() == 0)
			return;
		Insets insets = fComponent.getInsets();
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.red);
		// Right-aligns the text against the right inset and puts its baseline one ascent below the
		// top inset, so its top meets the inner edge; it uses the current font of the graphics.
		g.drawString(fIndicator, fComponent.getWidth() - insets.right - fm.stringWidth(fIndicator), insets.top + fm.getAscent());
	}
}
