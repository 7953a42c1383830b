package branorel.server.taglib;

import branorel.server.api.NSToolKitException;
import branorel.server.api.NSWebToolKit;

/**
	Tag that caches its query on BranoRel Server for the duration of
	its body, so that enclosed tags can inherit its settings and cache ID.
 */
public class SessionTag extends BaseTag
{
	/** Toolkit used while the body is evaluated. */
	protected NSWebToolKit	toolkit = null;
		
	/**
		Callback called before body of element is evaluated.
		
		@return EVAL_BODY_INCLUDE.
	 */
	public int		doStartTag()
	{
			
		try {
			// Done before the body so that enclosed tags find this tag's settings and generated
			// cacheID already resolved. Any failure is ignored and the body is still evaluated.
			this.toolkit = this.createToolKit();
			this.putQuery(this.toolkit);
						
		} catch (Exception e)
			{ }
		
		return EVAL_BODY_INCLUDE;
	}
	
	/**
		Callback called after end element reached.
		
		@return EVAL_PAGE.
	 */
	public int		doEndTag()
	{
	//	If we cached a query for this tag, flush those rows from server cache:
		try {
			// Removes the cached rows only if this tag had a query. Errors are ignored.
			this.removeQuery(this.toolkit);
		} catch (Exception e)
			{ }
			
		// Dropped so that a reused handler does not keep the toolkit from an earlier use.
		this.toolkit = null;
		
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
	
}
