/*
 * Describes a clickable region of a generated map by its shape, mouse-over text, link URL and
 * target frame. It can also carry a selected item index, parameter and labels, plus extra outline
 * shapes. Every constructor passes its arguments straight to the branorel.common.sgi.MapElement
 * superclass, which holds all state; this subclass adds no fields or behaviour of its own.
 */
package branorel.server.api;

import java.awt.Shape;
import java.net.URL;
import java.util.List;

/**
 * Map element class for use for clickable regions on generated maps.
 */
public class MapElement extends branorel.common.sgi.MapElement {
	/**
	 * Fixed explicitly so the serialization identity does not depend on a computed default.
	 */
	private static final long serialVersionUID = 30L;

	public MapElement(){
		super();
	}

	/** Creates a MapElement object using a generic shape.
	 *
	 * @param alt       Mouse over text for the hit region
	 * @param link      URL to send the user to on click of the hit region.
	 * @param target    Target frame or window of the link
	 * @param geometry
	 */
	public MapElement(String alt, URL link, String target, Shape geometry) {
		super(alt,link,target,geometry);
	}

	/**
	 * @param alt       Mouse over text for the hit region
	 * @param link      URL to send the user to on click of the hit region.
	 * @param target    Target frame or window of the link
	 * @param geometry
	 * @param selectedItemIndex
	 * @param selectedItemParam
	 */
	public MapElement(String alt, URL link, String target, Shape geometry, int selectedItemIndex, String selectedItemParam) {
		super(alt,link,target,geometry,selectedItemIndex,selectedItemParam);
	}

	/**
	 * @param alt       Mouse over text for the hit region
	 * @param link      URL to send the user to on click of the hit region.
	 * @param target    Target frame or window of the link
	 * @param geometry
	 * @param selectedItemIndex
	 * @param selectedItemParam
	 * @param selectedItemLabels
	 */
	public MapElement(String alt, URL link, String target, Shape geometry, int selectedItemIndex, String selectedItemParam, String selectedItemLabels) {
		super(alt,link,target,geometry,selectedItemIndex,selectedItemParam,selectedItemLabels);
	}

	/** Creates a MapElement made up of several shapes, highlighted with "dwellHighlight".
	 *
	 * @param alt       Mouse over text for the hit region
	 * @param link      URL to send the user to on click of the hit region.
	 * @param target    Target frame or window of the link
	 * @param geometry
	 * @param selectedItemIndex
	 * @param selectedItemParam
	 * @param selectedItemLabels
	 * @param highlightGeometries List of shapes outlined while the pointer is over the region
	 */
	public MapElement(String alt, URL link, String target, Shape geometry, int selectedItemIndex, String selectedItemParam, String selectedItemLabels, List<Shape> highlightGeometries) {
		// The highlight style is always "dwellHighlight" here; callers cannot pick another style
		// through this class.
		super(alt,link,target,geometry,selectedItemIndex,selectedItemParam,selectedItemLabels,highlightGeometries,"dwellHighlight");
	}
}
