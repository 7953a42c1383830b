package branorel.server.taglib;

import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.tagext.TagSupport;

import branorel.server.api.NSToolKitException;
import branorel.server.api.NSWebToolKit;

/**
	Tag handler for BranoRel Server Tag Library <i>&lt;table&gt;</i> element.

	<P>
	Tag handlers are responsible for reading attributes set when the tag
	is called from within one or more containing tags, and creating the
	corresponding HTML or JavaScript code.
 */
public class TableTag extends MainTag
{	
	/** Table property. */					protected String	table = null;

	/**
		Resets instance variables to default values.
	 */
	public void		release()
	{
		super.release();
		
		this.setTable(null);
	}
	
	/**
		Generates the table.
		
		@param	tk		<i>NSWebToolKit</i> instance for sending request to NC Server.
		@return	An HTML <i>string</i> to place into the page.
		@exception NSToolKitException Indicates a fatal error has occurred.
	 */
	public String 	doWork(NSWebToolKit tk)
		throws NSToolKitException
	{
		// When no tabledata child supplied a TABLE entry, or it was empty, the defaults from
		// addDefaultTableMap are used. The three flags passed to mapIntoVariables are true only
		// when a cache ID exists.
		Map					map = null;

	//	Retrieve enclosing TABLE element (if any):
		if (super.map != null)
			map = (Map) super.map.get("TABLE");
		
	//	If there is no table element, add a default:
		if (map == null || map.size() == 0)
			map = TableTag.addDefaultTableMap(map);
		
	//	Move mapping into variables hashtable:
		Util.mapIntoVariables(map, super.variables, this.cacheID, "TABLE.", (this.cacheID != null), (this.cacheID != null), (this.cacheID != null), Util.getColumnNames(this.cacheID), Util.DEFAULT_QUOTE, Util.DEFAULT_ESCAPE);
		
	//	If we cached a query for this chart, use the server-side cache mechanism:
		if (this.cacheID != null)
		{
			// Server-side cached data is used only when a cache ID exists, whether this tag's own
			// or an inherited one.
			super.variables.put("tableDataSource", Util.getMapping("table.datasource"));
			super.variables.put("firstRowIsColumnNames", "true");
		}
		
	//	Set default URL to stylesheet:
		if (this.pageContext.getRequest() instanceof HttpServletRequest)
		{
			// Only HTTP requests get the stylesheet: "project.css" under the project root path
			// derived from the request URI.
			super.variables.put("tableStyleSheet", branorel.server.util.Util.getProjectRootPath(((HttpServletRequest) this.pageContext.getRequest()).getRequestURI()) + "project.css");
		}
	
	//	Call toolkit method that uses the values in the variables hashtable to make queries, etc. before
	//	generating code to send to client:
		return (tk.getTable(this.table, super.variables));
	}

	/**
		Utility routine that adds a default empty table element.
		
		@param	map		hashtable into which to add the table map. If <i>null</i>, a new one is created.
		@return The table's hashtable.
	 */
	public static Map		addDefaultTableMap(Map map)
	{
		// A given map is filled in place, so any existing ROWS, COLUMNS and ORDERBY values are
		// overwritten.
		if (map == null)
			map = new Hashtable();

		map.put("ROWS", "0*");
		map.put("COLUMNS", "0*");
		map.put("ORDERBY", "COLUMN");
		
		return map;
	}
		
	/**
		<i>Table</i> property accessor.
	 */
	public String	getTable() { return this.table; }
	/**
		<i>Table</i> property accessor.
	 */
	public void		setTable(String table) { this.table = table; }
}
