/*
 * Attaches itself as mouse and motion listener to a label with HTML text, and finds the link under
 * the pointer by mapping the point into the label's HTML view. Moving the mouse switches between
 * the hand cursor and the default cursor. Clicking a link sends an ACTIVATED HyperlinkEvent to the
 * listener. A plain-text label has no view, so nothing happens for it.
 */
package dev.gui;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * Makes the links of a label's HTML text live: the hand cursor over a link and a
 * {@link HyperlinkEvent} to the listener when a link is clicked.
 */
public class HyperlinkSupport extends MouseAdapter {
	protected JLabel fLabel;
	protected HyperlinkListener fListener;

	public HyperlinkSupport(JLabel label, HyperlinkListener listener) {
		fLabel = label;
		fListener = listener;
		fLabel.addMouseListener(this);
		fLabel.addMouseMotionListener(this);
	}

	/**
	 * @return the href of the link under the point, or null
	 */
	protected String getHref(MouseEvent e) {
		// Swing keeps the rendered HTML view of a label under BasicHTML.propertyKey; the property
		// is null when the text is not HTML.
		View view = (View) fLabel.getClientProperty(BasicHTML.propertyKey);
		if (view == null)
			return null;
		// The view is laid out inside the label's insets, so the point is mapped against that
		// inner rectangle.
		Rectangle bounds = new Rectangle(fLabel.getInsets().left, fLabel.getInsets().top,
			fLabel.getWidth() - fLabel.getInsets().left - fLabel.getInsets().right,
			fLabel.getHeight() - fLabel.getInsets().top - fLabel.getInsets().bottom);
		Position.Bias[] bias = new Position.Bias[1];
		int offset = view.viewToModel(e.getX(), e.getY(), (Shape) bounds, bias);
		Document document = view.getDocument();
		if (!(document instanceof HTMLDocument))
			return null;
		// The leaf element at the offset carries the attributes of the enclosing a tag as one
		// AttributeSet stored under HTML.Tag.A.
		Element element = ((HTMLDocument) document).getCharacterElement(offset);
		Object anchor = element.getAttributes().getAttribute(HTML.Tag.A);
		if (anchor instanceof AttributeSet)
			return (String) ((AttributeSet) anchor).getAttribute(HTML.Attribute.HREF);
		return null;
	}

	public void mouseMoved(MouseEvent e) {
		fLabel.setCursor(Cursor.getPredefinedCursor(getHref(e) != null ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	public void mouseClicked(MouseEvent e) {
		String href = getHref(e);
		if (href == null)
			return;
		URL url = null;
		try {
			// A relative or malformed href leaves url null; the listener still gets the raw href
			// as the event's description.
			url = new URL(href);
		}
		catch (Exception ex) {
			// the event carries the description alone
		}
		// The label is the source of the event.
		fListener.hyperlinkUpdate(new HyperlinkEvent(fLabel, HyperlinkEvent.EventType.ACTIVATED, url, href));
	}
}
