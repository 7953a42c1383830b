package branorel.server.taglib;

import java.util.Hashtable;

/**
	Base class for BranoRel Server Tag Library tag handlers 
	representing objects (chart, table, etc.) on a page.
	<P>
	Tag handlers are responsible for reading attributes set when the tag
	is called from within one or more containing tags, and creating the
	corresponding HTML or JavaScript code.
 */
public abstract class MainTag extends BaseTag
{
	/* Semantic Map.  Subclasses may use this Hashtable in
	 * a manner of their choosing to store semantic mapping 
	 * of query data. */
								protected Hashtable	map = new Hashtable();
	/** Variables sent to BranoRel Server. */protected Hashtable	variables = new Hashtable();
	
	/**
		Resets instance variables to default values.
	 */
	public void		release()
	{
		super.release();
		
		// Cleared rather than replaced, so the same Hashtable instances stay in use. Child
		// chartdata and tabledata tags fill map while the body runs.
		this.map.clear();
		this.variables.clear();
	}
	
	/**
		Returns the <i>map</i> instance variable.
	 */
	public Hashtable	getMap() { return this.map; }
	
	/**
		Returns the <i>variables</i> instance variable.
	 */
	public Hashtable	getVariables() { return this.variables; }
}
