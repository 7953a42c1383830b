/*
 * Stores a name/value pair in the variable map of the nearest enclosing MainTag when the tag ends;
 * with no such ancestor, or a null map, nothing is stored.
 */
package branorel.server.taglib;

import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * @see MainTag
 */
public class VariableTag extends TagSupport
{
	protected String name		= null;
	protected String value		= null;


	public void release()
	{
		setName(null);
		setValue(null);
	}


	public int doEndTag() throws JspException
	{
		MainTag mainTag			= (MainTag)findAncestorWithClass(this, MainTag.class);
		Map variables			= mainTag == null ? null : mainTag.getVariables();
		if (variables != null)
			variables.put(name, value);

		return EVAL_PAGE;
	}


	public void setName(String value)
	{
		name = value;
	}


	public void setValue(String value)
	{
		this.value = value;
	}
}
