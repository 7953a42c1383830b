package branorel.server.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import branorel.server.api.NSToolKitException;

/**
	ChartServer Tag Library tag handler for <i>&lt;nc:cacheID&gt;</i> elements.
	<P>
	Generates a unique ID string and stores it in the
	specified page context variable.
 */
public class CacheIDTag extends TagSupport
{
	/** String name of page context variable where generated cache ID will be left. */
	protected String	output = null;

	/**
		Resets instance variables to default values.
	 */
	public void		release()
	{
		this.setOutput(null);
	}
	
	/**
		Callback called after end element reached.
		
		@return EVAL_PAGE.  This is the default which always evaluates the remainder of the page.
		@exception JspException Indicates an error occurred while evaluating the tag.
	 */
	public int		doEndTag()
		throws JspException
	{
		// A missing output name is thrown here, then wrapped below in a JspException with the
		// stack trace.
		try {
		//	Allocate a unique cache ID:
			if (this.output == null)
				throw(new NSToolKitException("Output variable name must be specified."));
			// Each time the tag ends, a new ID is stored in page scope under the given name,
			// replacing any earlier value.
			super.pageContext.setAttribute(this.output, Util.createUUID());

		} catch (Exception e)
			{ throw new JspException(Util.getStackTrace(e)); }

		return EVAL_PAGE;
	}
	
	/**
		<i>Output</i> attribute accessor.
	 */
	public String	getOutput() { return this.output; }
	/**
		<i>Output</i> attribute accessor.
	 */
	public void		setOutput(String output) { this.output = output; }
}
