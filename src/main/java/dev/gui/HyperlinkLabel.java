/*
 * Makes a label behave as a link: one mouse listener swaps the foreground colour on enter and
 * exit, and opens the address on click. fNormalColor is non-null only while the hover colour is
 * shown. setForeground uses it to keep the colour to restore instead of replacing the hover
 * colour.
 */
package dev.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * A label that acts as a link: it shows the hand cursor, takes the hyperlink colour while
 * the mouse is over it and opens its address in the browser when clicked.
 */
public class HyperlinkLabel extends JLabel {
	protected String fHyperlinkURL;
	protected Color fHyperlinkColor;
	protected Color fNormalColor;

	public HyperlinkLabel() {
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent e) {
				if (fHyperlinkColor != null && isEnabled()) {
					// Remembers the current colour so that exit can restore it; hover does nothing
					// without a hyperlink colour or while the label is disabled.
					fNormalColor = getForeground();
					// Calling super bypasses the override below, which would otherwise store the
					// hover colour as the normal one.
					HyperlinkLabel.super.setForeground(fHyperlinkColor);
				}
			}

			public void mouseExited(MouseEvent e) {
				if (fNormalColor != null) {
					HyperlinkLabel.super.setForeground(fNormalColor);
					fNormalColor = null;
				}
			}

			public void mouseClicked(MouseEvent e) {
				if (fHyperlinkURL != null && isEnabled())
					ExternalBrowser.callBrowser(fHyperlinkURL, HyperlinkLabel.this);
			}
		});
	}

	/**
	 * While hovered, a new colour only replaces the one to restore, so it shows once the mouse
	 * leaves.
	 */
	public void setForeground(Color color) {
		if (fNormalColor != null)
			fNormalColor = color;
		else
			super.setForeground(color);
	}

	public String getHyperlinkURL() {
		return fHyperlinkURL;
	}

	public void setHyperlinkURL(String url) {
		fHyperlinkURL = url;
	}

	public Color getHyperlinkColor() {
		return fHyperlinkColor;
	}

	public void setHyperlinkColor(Color color) {
		fHyperlinkColor = color;
	}
}
