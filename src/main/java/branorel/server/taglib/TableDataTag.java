package branorel.server.taglib;

import java.util.Hashtable;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
	Tag handler for BranoRel Server Tag Library <i>&lt;nc:tabledata&gt;</i> elements.

	<P>
	Records the rows, columns and order of table data under the
	<i>TABLE</i> key in the map of the enclosing <i>MainTag</i>.
 */
public class TableDataTag extends TagSupport
{
	/** Constant: Default value for <i>rowMajor</i> property. */
	public static final boolean		DEFAULT_ROWMAJOR = false;

	/** Rows property. */			protected String	rows = null;
	/** Columns property. */		protected String	columns = null;
	/** Whether data is row major order. */	protected boolean	rowMajor = DEFAULT_ROWMAJOR;
	
	/**
		Resets instance variables to default values.
	 */
	public void					release()
	{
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

		// Only the nearest MainTag is used. With no such ancestor, the tag records nothing.
		parent = (MainTag) TagSupport.findAncestorWithClass(this, MainTag.class);
		map = (parent == null) ? null : parent.getMap();
		if (map != null)
		{
			attributes = new Hashtable();
			if (this.rows != null)
				attributes.put("ROWS", this.rows);
			if (this.columns != null)
				attributes.put("COLUMNS", this.columns);
			// ORDERBY is always set. ROWS and COLUMNS are left out when null, because Hashtable
			// rejects null values.
			attributes.put("ORDERBY", (this.rowMajor ? "ROW" : "COLUMN"));
			// This fixed key is the one TableTag.doWork reads, so a later tabledata tag replaces
			// an earlier one in the same table.
			map.put("TABLE", attributes);
		}
		
		return EVAL_PAGE;
	}
	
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
