/*
 * A text field that routes its size queries and painting through a WidthIndicatorSupport, so its
 * widths can be overridden and an indicator drawn over it.
 */
package dev.gui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JTextField;

/**
 * A JTextField with settable preferred and minimum widths and an indicator.
 */
public class JTextFieldEx extends JTextField implements IndicatorHolder {
	private final WidthIndicatorSupport fSupport = new WidthIndicatorSupport(this);

	public void setPreferredWidth(int width) {
		fSupport.setPreferredWidth(width);
	}

	public void setMinimumWidth(int width) {
		fSupport.setMinimumWidth(width);
	}

	public Dimension getPreferredSize() {
		// The superclass computes the size first, and only the width is replaced when one is set.
		return fSupport.preferredSize(super.getPreferredSize());
	}

	public Dimension getMinimumSize() {
		return fSupport.minimumSize(super.getMinimumSize());
	}

	public void setIndicator(String indicator) {
		fSupport.setIndicator(indicator);
	}

	protected void paintComponent(Graphics g) {
		// Painting after super.paintComponent puts the indicator over the field's text, before the
		// border is painted.
		super.paintComponent(g);
		fSupport.paintIndicator(g);
	}
}
