package branorel.server.util;

import branorel.common.sgi.ImageMapGenerator;
import branorel.common.sgi.MapElement;

/**
 * @see ImageMapGenerator
 */
public class ImageMapCreator implements branorel.common.sgi.ImageMapCreator
{
	/**
	 * Creates an image map based on map attributes of the elements.  The
	 * links are not one-shot links.
	 */
	public static String createImageMap(MapElement[] elements, String imageURL, String imageAlt, String imageTitle, String linkTarget)
	{
		// No map name, and links are not one-shot.
		return createImageMap(elements, imageURL, imageAlt, imageTitle, null, linkTarget, false);
	}


	/**
	 * Creates an image map based on map attributes of the elements.
	 *
	 * @param mapName
	 *   The map name used by HTML.
	 *
	 * @param oneShot
	 *   Whether all links are one-shot links.
	 */
	public static String createImageMap(MapElement[] elements, String imageURL, String imageAlt, String imageTitle, String mapName, String linkTarget, boolean oneShot)
	{
        // Both ie6 and escapeAltText are off on this path.
        return createImageMap(elements, imageURL, imageAlt, imageTitle,
                              mapName, linkTarget, false, false, oneShot);
	}


	/**
	 * Creates an image map based on map attributes of the elements.
	 *
	 * @param mapName
	 *   The map name used by HTML.
	 *
	 * @param oneShot
	 *   Whether all links are one-shot links.
	 */
	public static String createImageMap(MapElement[] elements, String imageURL,
        String imageAlt, String imageTitle, String mapName, 
        String linkTarget, boolean ie6, boolean escapeAltText, boolean oneShot)
	{
		// All overloads end here; the HTML itself is built by ImageMapGenerator.
		return ImageMapGenerator.createImageMap(elements, imageURL, imageAlt, imageTitle,
                mapName, linkTarget, ie6, escapeAltText, oneShot);
	}

}
