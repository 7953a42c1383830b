package telnovan.es.plugin.nds;

import branorel.pro.common.NFCDLGenerator;
import branorel.pro.common.NFVector;

/**
 * Data and parameter information which is used by the data handler.
*/
public class ParamInfo implements Cloneable
{
	//  Constructors
	
	public ParamInfo(boolean hasTuples, boolean isQuoted, boolean isIndexed, int dimensions, boolean hasPoints)
	{
		// Chains to the seven-argument constructor with no vector, so no tuple prefixes are set.
		this(hasTuples, isQuoted, isIndexed, dimensions, null, hasPoints, false);
	}
	
	/**
	 * Another constructor
	 */	
	public ParamInfo(boolean hasTuples, boolean isQuoted, boolean isIndexed, int dimensions, boolean hasPoints,
					boolean emptyStringAsNull)
	{
		this(hasTuples, isQuoted, isIndexed, dimensions, (NFVector)null, hasPoints, emptyStringAsNull);
	}
	
	/**
	* Another constructor
	*/
	public ParamInfo(boolean hasTuples, boolean isQuoted, boolean isIndexed, int dimensions)
	{
		this(hasTuples, isQuoted, isIndexed, dimensions, (NFVector)null);
	}
	
	/**
	 * Another constructor
	 */	
	public ParamInfo(boolean hasTuples, boolean isQuoted, boolean isIndexed, int dimensions, NFVector vector)
	{
		this(hasTuples, isQuoted, isIndexed, dimensions, vector, false, false);
	}
	
	/**
	 * A default constructor
	 */	
	public ParamInfo()
	{
		// Unlike the others, this turns on tuples, quoting, indexing and scale; dimensions stays
		// -1.
		this.scale = true;
		this.tuples = true;
		this.quoted = true;
		this.indexed = true;
	}
	
	/**
	 * Another constructor
	 */	
	public ParamInfo(boolean hasTuples, boolean isQuoted, int dimensions)
	{
		this.tuples = hasTuples;
		// Every constructor but the default one ends here, so scale is false for them. Indexed and
		// points stay false unless a later step sets them.
		this.scale = false;
		this.quoted = isQuoted;
		this.dimensions = dimensions;
	}
	
	/**
	 * Another constructor
	 */	
	public ParamInfo(boolean hasTuples, boolean isQuoted, boolean isIndexed, int dimensions, String[] tuplePrefixFormat)
	{
		this(hasTuples, isQuoted, isIndexed, dimensions, tuplePrefixFormat, false);
	}
	
	/**
	 * Another constructor
	 */	
	public ParamInfo(boolean hasTuples, boolean isQuoted, boolean isIndexed, int dimensions, String[] tuplePrefixFormat,
					boolean hasPoints)
	{
		// Prefixes are set after chaining because the chained constructors have no slot for them.
		this(hasTuples, isQuoted, isIndexed, dimensions, hasPoints);
		this.tuplePrefixFormats = tuplePrefixFormat;
	}

	/**
	 * Another constructor
	 */	
	public ParamInfo(boolean hasTuples, boolean isQuoted, boolean isIndexed, int dimensions, NFVector vector, boolean hasPoints,
					boolean emptyStringAsNull)
	{
		this(hasTuples, isQuoted, dimensions);
		this.indexed = isIndexed;
		this.vector = vector;
		this.points= hasPoints;
		this.emptyStringAsNull = emptyStringAsNull;
	}
	
	/**
	 * Another constructor
	 */	
	public ParamInfo(boolean hasTuples,
			boolean isQuoted,
			int dimensions,
			NFCDLGenerator templateObject,
			String method)
	{
		// No vector, no prefixes, and not indexed.
		this(hasTuples, isQuoted, dimensions);
		this.templateObject = templateObject;
		this.method = method;
	}	
	
	
	// Attributes

	/**
	 * Does the parameter have tuples ?
	 */	
	private boolean tuples;
	
	/**
	 * How many elements are in the parameter ?
	 */	
	private int dimensions = -1;
	
	/**
	 * Is the parameter a scale ?
	 */	
	private boolean scale;
	
	/**
	 * Is the parameters String quoted ?
	 */	
	private boolean quoted;
	
	/**
	 * Does the parameter have an index ?
	 */	
	private boolean indexed;
	
	/**
	 * Are there points?
	 */	
	private boolean points;
	
	/**
	 * Parameters prefixed by index in tuples
	 */	
	private String[] tuplePrefixFormats;
	
	
	/**
	 * Method used by templateObject.
	 * @see #getTemplateObject
	 */
	private String method;


	/**
	* The object that owns the method which generates the chart data.
	*/ 
	private NFCDLGenerator templateObject;
	
	/**
	 * If we have a vector, we will use this instead of rebuilding an NFVector.
	 */
	private NFVector vector;
	/**
	 * An empty string should be treated as a null
	 */
	private boolean emptyStringAsNull;
	
	
	//  Accessors
	
	/**
	 * A copy whose settings can be changed without changing this one.
	 */
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError(e.toString());
		}
	}
	
	
	/**
	 * Returns the string which signifies a null value:
	 * "()" when the parameter has tuples, otherwise the empty string.
	 */
	public String getNullString()
	{
		// With tuples on this gives "()", with tuples off "".
		return tuples ? "()" : "";
	}
	
	/**
	 * Does the parameter have tuples ?
	 */
	public boolean hasTuples()
	{
		return this.tuples;
	}
	
	public void  setHasTuples(boolean t)
	{
		this.tuples = t;
	}
	
	/**
	 * Get dimensions
	 */
	public int getDimensions()
	{
		// -1 when not given. The column-wise writer divides by this and builds column ranges from
		// it, so it must be positive there.
		return this.dimensions;
	}

	public void  setDimensions(int d)
	{
		this.dimensions = d;
	}
	
	/**
	 * Is the parameter quoted ?
	 */
	public boolean isQuoted()
	{
		return this.quoted;
	}
	
	public void setIsQuoted(boolean q)
	{
		this.quoted = q;
	}

	/**
	 * Is a scale parameter ?
	 */
	public boolean isScale()
	{
		return this.scale;
	}
	
	public void setIsScale(boolean s)
	{
		this.scale = s;
	}
	
	/**
	 * Has an index ?
	 */
	public boolean isIndexed()
	{
		return this.indexed;
	}
	
	public void setIsIndexed(boolean i)
	{
		this.indexed = i;
	}
	
	/**
	 * Does it have points in the data?
	 */
	public boolean hasPoints()
	{
		return this.points;
	}
	
	public void setHasPoints(boolean i)
	{
		this.points = i;
	}
	
	
	/**
	 * @return the tuplePrefixFormats
	 */
	public String[] getTuplePrefixFormats() {
		// The stored array itself is returned, so changing it changes this info.
		return tuplePrefixFormats;
	}
	
	/**
	 * @return the templateObject
	 */
	public NFCDLGenerator getTemplateObject() {
		return templateObject;
	}

	/**
	 * @return the method
	 */
	public String getMethod() {
		return method;
	}

	/**
	 * @return the vector
	 */
	public NFVector getVector() {
		// When not null, loadDataModel fills this vector instead of creating a new one.
		return vector;
	}

	/**
	 * @return the emptyStringAsNull
	 */
	public boolean isEmptyStringAsNull() 
	{
		return emptyStringAsNull;
	}

	/**
	 * @param emptyStringAsNull the emptyStringAsNull to set
	 */
	public void setEmptyStringAsNull(boolean emptyStringAsNull) 
	{
		this.emptyStringAsNull = emptyStringAsNull;
	}

	/**
	 * Print the properties.
	 */
	@Override
	public String toString()
	{
		// Only the flags and dimensions are listed.
		return "PointInfo" + " - " +
		"Dimensions:" + 
		dimensions + " " +
		"HasPoints:" + 
		points + " " +
		"HasTuples:" +
		tuples + " " +
		"IsIndexed:" +
		indexed + " " +
		"IsQuoted:" +
		quoted + " " +
		"IsScale:" + 
		scale;
	}
}
