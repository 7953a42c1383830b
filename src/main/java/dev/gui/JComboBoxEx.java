package dev.gui;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComboBox;

/**
 * A JComboBox with settable preferred and minimum widths and an indicator.
 */
public class JComboBoxEx extends JComboBox implements IndicatorHolder {
	protected int fPreferredWidth = -1;
	protected int fMinimumWidth = -1;
	protected String fIndicator;

	public JComboBoxEx() {
		super();
	}

	public JComboBoxEx(Object[] items) {
		super(items);
	}

	public void setPreferredWidth(int width) {
		fPreferredWidth = width;
		revalidate();
	}

	public void setMinimumWidth(int width) {
		fMinimumWidth = width;
		revalidate();
	}

	public Dimension getPreferredSize() {
		Dimension result = super.getPreferredSize();
		if (fPreferredWidth >= 0)
			result.width = fPreferredWidth;
		return result;
	}

	public Dimension getMinimumSize() {
		Dimension result = super.getMinimumSize();
		if (fMinimumWidth >= 0)
			result.width = fMinimumWidth;
		return result;
	}

	public void setIndicator(String indicator) {
		fIndicator = indicator;
		repaint();
	}

	public void paint(Graphics g) {
		super.paint(g);
		IndicatorPainter.paint(this, g, fIndicator);
	}
}
