/*
 * Hands an address to the desktop's browser or mail program through java.awt.Desktop, and reports
 * any failure in an error dialog instead of throwing.
 */
package dev.gui;

import java.awt.Component;
import java.awt.Desktop;
import java.net.URI;
import java.net.URL;

import javax.swing.JOptionPane;

/**
 * Opens addresses in the system browser or mail program.
 */
public class ExternalBrowser {

	/**
	 * Opens the address; a mailto address goes to the mail program.
	 * @return true if the address was handed over
	 */
	public static boolean callBrowser(String url, Component owner) {
		if (url == null)
			return false;
		try {
			URI uri = new URI(url);
			Desktop desktop = Desktop.getDesktop();
			// The scheme test ignores case, so MAILTO: also goes to mail; an address with no
			// scheme has a null scheme and is browsed.
			if ("mailto".equalsIgnoreCase(uri.getScheme()))
				desktop.mail(uri);
			else
				desktop.browse(uri);
			return true;
		}
		catch (Exception e) {
			// Catches everything, including a malformed address or a desktop without support, and
			// shows the address with the exception text.
			JOptionPane.showMessageDialog(owner, url + "\n" + e, null, JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public static boolean callBrowser(URL url, Component owner) {
		// A null URL returns false without showing a dialog.
		return url != null && callBrowser(url.toExternalForm(), owner);
	}
}
