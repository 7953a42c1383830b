package branorel.server.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import branorel.server.api.NSToolKit;

/**
	ChartServer Tag Library tag handler for <i>&lt;nc:chartscript&gt;</i> elements.
	<P>
	Writes the rollover JavaScript into the page.
 */
public class ChartScriptTag extends TagSupport
{
	/**
		Callback called after end element reached.
		
		@return EVAL_PAGE.  This is the default which always evaluates the remainder of the page.
		@exception JspException Indicates an error occurred while evaluating the tag.
	 */
	public int	doEndTag()
		throws JspException
	{
		try {
			// The same script is written on every use. A write failure is reported with its
			// message only.
			this.pageContext.getOut().write(NSToolKit.getRolloverJavaScript());
		} catch (Exception e)
			{ throw new JspException("IO Error: " + e.getMessage()); }

		return EVAL_PAGE;
	}
}
