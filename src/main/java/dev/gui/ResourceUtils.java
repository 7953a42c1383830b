/*
 * Loads an image icon relative to a class with Class.getResource, and returns null for a missing
 * resource instead of an icon.
 */
package dev.gui;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loading of resources that sit next to classes.
 */
public class ResourceUtils {

	/**
	 * @return the image resource of the class as an icon, or null when there is none
	 */
	public static ImageIcon loadImageIcon(Class aClass, String name) {
		// A name without a leading slash resolves against the class's own package.
		URL url = aClass.getResource(name);
		return url == null ? null : new ImageIcon(url);
	}
}
