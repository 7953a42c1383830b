package branorel.server.api;

import java.awt.Shape;
import java.net.URL;
import java.util.List;

/**
 * Map element class for use for clickable regions on generated maps.
 */
public class MapElement extends branorel.common.sgi.MapElement {
	private static final long serialVersionUID = 30L;

	public MapElement(){
		super();
	}

	/** Creates a MapElement object using a generic shape.
	 *
	 * @param alt       Mouse over text for the hit region
	 * @param link      URL to send the user to on click of the hit region.
	 * @param mapName   Name of the imagemap
	 * @param geometry
	 */
	public MapElement(String alt, URL link, String mapName, Shape geometry) {
		super(alt,link,mapName,geometry);
	}

	/**
	 * @param alt       Mouse over text for the hit region
	 * @param link      URL to send the user to on click of the hit region.
	 * @param mapName   Name of the imagemap
	 * @param geometry
	 * @param radius
	 * @param tag
	 */
	public MapElement(String alt, URL link, String mapName, Shape geometry, int radius, String tag) {
		super(alt,link,mapName,geometry,radius,tag);
	}

	/**
	 * @param alt       Mouse over text for the hit region
	 * @param link      URL to send the user to on click of the hit region.
	 * @param mapName   Name of the imagemap
	 * @param geometry
	 * @param radius
	 * @param tag
	 * @param target
	 */
	public MapElement(String alt, URL link, String mapName, Shape geometry, int radius, String tag, String target) {
		super(alt,link,mapName,geometry,radius,tag,target);
	}

	/** Creates a MapElement made up of several shapes, highlighted with "dwellHighlight".
	 *
	 * @param alt       Mouse over text for the hit region
	 * @param link      URL to send the user to on click of the hit region.
	 * @param mapName   Name of the imagemap
	 * @param geometry
	 * @param radius
	 * @param tag
	 * @param target
	 * @param mpaGeometries List of shapes that make up the region
	 */
	public MapElement(String alt, URL link, String mapName, Shape geometry, int radius, String tag, String target, List<Shape> mpaGeometries) {
		super(alt,link,mapName,geometry,radius,tag,target,mpaGeometries,"dwellHighlight");
	}
}
