package branorel.server.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import branorel.server.api.NSToolKit;
import branorel.server.api.NSToolKitException;
import branorel.server.api.NSWebToolKit;

/** 
	JSP (JSTL-style) tag for using the BranoRel Data Server to retrieve
	data and store it in a page context variable.
 */
public class NDSTag extends MainTag
{
	/** Constant: Default value for <i>includeHeaders</i> property. */
	public static final boolean		DEFAULT_INCLUDE_HEADERS = true;
	
	/** NDS property. */			protected String	nds = null;
	/** Action: get, getncxml or getcsv. */	protected String	action = null;
	/** Whether to include column headers. */	protected boolean	includeHeaders = DEFAULT_INCLUDE_HEADERS;
	/** CSV delimiter; only its first character is used. */	protected String	delimiter = null;
	/** Name of page context variable for the result. */	protected String	output = null;
	
	/**
		Resets instance variables to default values.
	 */
	public void			release()
	{
		super.release();
		
		this.setNds(null);
		this.setAction(null);
		this.setIncludeHeaders(DEFAULT_INCLUDE_HEADERS);
		this.setDelimiter(null);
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
			// Checked before the action, so a name is required even when the action turns out to
			// be unknown.
			if (this.output == null)
				throw(new NSToolKitException("Output variable name must be specified."));
	
			// Actions match regardless of case. A null or unknown action stores nothing.
			if ("get".equalsIgnoreCase(this.action))
				this.pageContext.setAttribute(this.output, tk.getNDSDataAsResultSet(this.nds, this.variables, this.includeHeaders));
	
			else if ("getncxml".equalsIgnoreCase(this.action))
				this.pageContext.setAttribute(this.output, tk.getNDSDataAsNCXML(this.nds, this.variables));
				
			else if ("getcsv".equalsIgnoreCase(this.action))
			{
				// An empty string passes this check, but charAt(0) then throws. That error is
				// caught and reported as a JspException.
				if (this.delimiter == null)
					throw(new NSToolKitException("Delimiter must be specified."));
				
				// Only the first character is used; for example, ";," gives ';'.
				this.pageContext.setAttribute(this.output, tk.getNDSDataAsCSV(this.nds, this.variables, this.delimiter.charAt(0)));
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
		return null;
	}
	
	/**
		<i>NDS</i> attribute accessor.
	 */
	public String		getNds() { return this.nds; }
	/**
		<i>NDS</i> attribute accessor.
	 */
	public void			setNds(String nds) { this.nds = nds; }

	/**
		Whether to include column headers.
	 */
	public boolean		getIncludeHeaders() { return this.includeHeaders; }
	/**
		Whether to include column headers.
	 */
	public void			setIncludeHeaders(boolean includeHeaders) { this.includeHeaders = includeHeaders; }

	/**
		CSV delimiter; only its first character is used.
	 */
	public String		getDelimiter() { return this.delimiter; }
	/**
		CSV delimiter; only its first character is used.
	 */
	public void			setDelimiter(String delimiter) { this.delimiter = delimiter; }

	/**
		Action: get, getncxml or getcsv.
	 */
	public String		getAction() { return this.action; }
	/**
		Action: get, getncxml or getcsv.
	 */
	public void			setAction(String action) { this.action = action; }

	/**
		Name of page context variable for the result.
	 */
	public String		getOutput() { return this.output; }
	/**
		Name of page context variable for the result.
	 */
	public void			setOutput(String output) { this.output = output; }
}
