package branorel.server.taglib;

import java.util.Hashtable;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
	Tag handler that records the rows, columns and order of chart data
	in the map of the enclosing <i>MainTag</i>, keyed by chart type.
 */
public class ChartDataTag extends TagSupport
{
	/** Constant: Default value for <i>rowMajor</i> property. */
	public static final boolean		DEFAULT_ROWMAJOR = false;
		
	/** Chart type. */						protected String	type = null;
	/** Rows property. */					protected String	rows = null;
	/** Columns property. */				protected String	columns = null;
	/** Whether data is row major order. */	protected boolean	rowMajor = DEFAULT_ROWMAJOR;

	/**
		Resets instance variables to default values.
	 */
	public void					release()
	{
		this.setType(null);
		this.setRows(null);
		this.setColumns(null);
		this.setRowMajor(DEFAULT_ROWMAJOR);
	}

	/**
		Callback called after end element reached.
		
		@exception JspException Indicates an error occurred while evaluating the tag.
	 */
	public int					doEndTag()
		throws JspException
	{
		MainTag						parent = null;
		Map							map = null;
		Hashtable					attributes = null;

		// Only the nearest MainTag is used. With no such ancestor, or one without a map, the tag
		// records nothing.
		parent = (MainTag) TagSupport.findAncestorWithClass(this, MainTag.class);
		map = (parent == null) ? null : parent.getMap();
		if (map != null)
		{
			attributes = new Hashtable();
			if (this.rows != null)
				attributes.put("ROWS", this.rows);
			if (this.columns != null)
				attributes.put("COLUMNS", this.columns);
			// ORDERBY is always set, to ROW when rowMajor and to COLUMN otherwise. ROWS and
			// COLUMNS are left out when null, because Hashtable rejects null values.
			attributes.put("ORDERBY", (this.rowMajor ? "ROW" : "COLUMN"));
			// The key is the chart type, so a later tag with the same type replaces an earlier
			// one. A null type makes Hashtable throw NullPointerException.
			map.put(this.type, attributes);
		}
		
		return EVAL_PAGE;
	}
	
	/**
		Chart type, used as key in the enclosing tag's map.
	 */
	public String	getType() { return this.type; }
	/**
		Chart type, used as key in the enclosing tag's map.
	 */
	public void		setType(String type) { this.type = type; }

	/**
		<i>Rows</i> attribute accessor.
	 */
	public String		getRows() { return this.rows; }
	/**
		<i>Rows</i> attribute accessor.
	 */
	public void			setRows(String rows) { this.rows = rows; }
	/**
		<i>Columns</i> attribute accessor.
	 */
	public String		getColumns() { return this.columns; }
	/**
		<i>Columns</i> attribute accessor.
	 */
	public void			setColumns(String columns) { this.columns = columns; }
	/**
		Whether data is in row major order.
	 */
	public boolean		getRowMajor() { return this.rowMajor; }
	/**
		Whether data is in row major order.
	 */
	public void			setRowMajor(boolean rowMajor) { this.rowMajor = rowMajor; }
}
