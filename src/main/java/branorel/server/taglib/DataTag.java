package branorel.server.taglib;

import java.sql.ResultSet;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import branorel.server.api.NSToolKit;
import branorel.server.api.NSToolKitException;
import branorel.server.api.NSWebToolKit;

/** 
	Page-scoped utility tag for caching and retrieving data or NCXML
	on BranoRel Server.
 */
public class DataTag extends BaseTag
{
	/** Constant: Default value for <i>includeHeaders</i> property. */
	public static final boolean		DEFAULT_INCLUDE_HEADERS = true;
	
	/** Cache action: remove, put, get or getncxml. */	protected String	action = null;
	/** NCXML data to cache. */		protected String	ncxml = null;
	/** Whether to include column headers. */	protected boolean	includeHeaders = DEFAULT_INCLUDE_HEADERS;
	/** Name of page context variable for the result. */	protected String	output = null;
	
	/**
		Resets instance variables to default values.
	 */
	public void			release()
	{
		super.release();
		
		this.setAction(null);
		this.setNcxml(null);
		this.setIncludeHeaders(DEFAULT_INCLUDE_HEADERS);
		this.setOutput(null);
	}
	
	/**
		Callback called after end element reached.
		
		@exception JspException Indicates an error occurred while evaluating the tag.
	 */
	public int		doEndTag()
		throws JspException
	{
		NSToolKit		tk = null;
		
	//	Create toolkit instance with any inherited data:
		tk = this.createToolKit();
		
		try {					
			// Every action needs an explicit key.
			if (this.cacheID == null)
				throw(new NSToolKitException("Cache key must be specified."));

			// Actions match regardless of case. A null or unknown action does nothing and raises
			// no error.
			if ("remove".equalsIgnoreCase(this.action))
			{
			//	delete a cache entry:
				tk.removeDataCacheEntry(this.cacheID);
				
			} else if ("put".equalsIgnoreCase(this.action))
			{
			//	add or replace a cache entry:
				if (this.query != null)
				{
					// A query takes precedence over ncxml. If neither is given, "put" does
					// nothing.
					Object[][]		rows = branorel.server.util.Util.convertResultSetToObjectArray(this.query, this.includeHeaders);
					
					tk.putDataCacheEntry(this.cacheID, rows, this.cacheLifespan);
				
				} else if (this.ncxml != null)
					tk.putDataCacheEntry(this.cacheID, this.ncxml, this.cacheLifespan);
				
			} else if ("get".equalsIgnoreCase(this.action))
			{
			//	get a cache entry as a result set:
				ResultSet		rows = null;
				
				if (this.output == null)
					throw(new NSToolKitException("Output variable name must be specified."));
					
				// A null result is treated as a missing key and reported with that key.
				rows = tk.getDataCacheEntryAsResultSet(this.cacheID, false, this.includeHeaders);
				if (rows == null)
					throw(new NSToolKitException("Could not retrieve cached data with key " + this.cacheID));
				// Results go to page scope, replacing any earlier value under that name.
				this.pageContext.setAttribute(this.output, rows);
					
			} else if ("getncxml".equalsIgnoreCase(this.action))
			{
			//	get a cache entry as a string of NCXML:
				String			ncxml = null;
				
				if (this.output == null)
					throw(new NSToolKitException("Output variable name must be specified."));
					
				ncxml = tk.getDataCacheEntryAsNCXML(this.cacheID, false);
				if (ncxml == null)
					throw(new NSToolKitException("Could not retrieve cached data with key " + this.cacheID));
				this.pageContext.setAttribute(this.output, ncxml);
			}

		} catch (Exception e)
			{ throw new JspException(Util.getStackTrace(e)); }
		
		return EVAL_PAGE;
	}

	/**
		Dummy for base class.
	 */
	public String 	doWork(NSWebToolKit tk)
		throws NSToolKitException
	{
		// Never called, because doEndTag is overridden.
		return null;
	}
	
	/**
		Cache action: remove, put, get or getncxml.
	 */
	public String		getAction() { return this.action; }
	/**
		Cache action: remove, put, get or getncxml.
	 */
	public void			setAction(String action) { this.action = action; }

	/**
		Whether to include column headers.
	 */
	public boolean		getIncludeHeaders() { return this.includeHeaders; }
	/**
		Whether to include column headers.
	 */
	public void			setIncludeHeaders(boolean includeHeaders) { this.includeHeaders = includeHeaders; }

	/**
		NCXML data to cache.
	 */
	public String		getNcxml() { return this.ncxml; }
	/**
		NCXML data to cache.
	 */
	public void			setNcxml(String ncxml) { this.ncxml = ncxml; }
	/**
		Name of page context variable for the result.
	 */
	public String		getOutput() { return this.output; }
	/**
		Name of page context variable for the result.
	 */
	public void			setOutput(String output) { this.output = output; }
}
