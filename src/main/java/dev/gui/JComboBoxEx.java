/*
 * A combo box that routes its size queries and painting through a WidthIndicatorSupport, so its
 * preferred and minimum widths can be overridden and an indicator drawn over it.
 */
package dev.gui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComboBox;

/**
 * A JComboBox with settable preferred and minimum widths and an indicator.
 */
public class JComboBoxEx extends JComboBox implements IndicatorHolder {
	private final WidthIndicatorSupport fSupport = new WidthIndicatorSupport(this);

	public JComboBoxEx() {
		super();
	}

	public JComboBoxEx(Object[] items) {
		super(items);
	}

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

	/**
	 * Overrides paint rather than paintComponent, so the indicator is drawn after the whole combo,
	 * including its editor and arrow button.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		fSupport.paintIndicator(g);
	}
}
