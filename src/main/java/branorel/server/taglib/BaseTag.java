package branorel.server.taglib;

import java.sql.ResultSet;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import branorel.server.api.NSToolKitException;
import branorel.server.api.NSWebToolKit;

/**
	Base class for BranoRel Server Tag Library tag handlers that talk to
	BranoRel Server.
	<P>
	Tag handlers are responsible for reading attributes set when the tag
	is called from within one or more containing tags, and creating the
	corresponding HTML or JavaScript code.
 */
public abstract class BaseTag extends TagSupport
{
	/** Constant: Default value for <i>secure</i> property. */
	public static final boolean		DEFAULT_SECURE = false;
		
	/** Server hostname. */					protected String		server = null;
	/** Server port. */						protected Integer		port = null;
	/** NC Server username. */				protected String		user = null;
	/** NC Server password. */				protected String		password = null;
	/** NC Server project. */				protected String		project = null;
	/** Character encoding on NC Server. */	protected String		encoding = null;
	/** Whether to use HTTPS. */			protected boolean		secure = DEFAULT_SECURE;
	/** JDBC <i>resultSet</i>. */			protected ResultSet		query = null;
	/** Cache ID for query data or ncxml. */ protected String		cacheID = null;
	/** Cache lifespan in seconds for query data or ncxml. */ protected int	cacheLifespan = Util.DEFAULT_CACHE_LIFESPAN;

	/**
		Resets instance variables to default values.
	 */
	public void release()
	{
		// Puts every field back to the value its declaration gives, so a handler the container
		// reuses starts with no settings left over from the last use.
		setServer(null);
		setPort(null);
		setUser(null);
		setPassword(null);
		setProject(null);
		setEncoding(null);
		setSecure(DEFAULT_SECURE);
		setQuery(null);
		setCacheID(null);
		// Must match the field initializer: 3600 seconds, one hour.
		setCacheLifespan(Util.DEFAULT_CACHE_LIFESPAN);
	}
	
	/**
		Callback called before body of element is evaluated.
		
		@return EVAL_BODY_INCLUDE.  This is the default which always evaluates the body of the tag.
	 */
	public int doStartTag()
	{
		return EVAL_BODY_INCLUDE;
	}
	
	/**
		Callback called after end element reached.
		
		@return EVAL_PAGE.  This is the default which always evaluates the remainder of the page.
		@exception JspException Indicates an error occurred while evaluating the tag.
	 */
	public int doEndTag()
		throws JspException
	{
		String			ret = null;
		NSWebToolKit	tk = null;
		
		// This runs before the query is cached. It also copies unset settings from the nearest
		// BaseTag ancestor into this tag's own fields, and they stay there until release().
		tk = this.createToolKit();

		// The order matters. putQuery sets cacheID before doWork reads it, and removeQuery runs
		// only after doWork has used the cached rows. Any failure is reported as a JspException
		// carrying the full stack trace.
		try {
		//	If query was specified, save it in cache with a randomly-generated unique ID:
			this.putQuery(tk);

		//	Call subclass' actual work method:
			ret = this.doWork(tk);
			
		//	If query was specified, remove it from cache:
			this.removeQuery(tk);
			
		} catch (Exception e)
			{ throw new JspException(Util.getStackTrace(e)); }
		
		// A null result writes nothing to the page. The data-only subclasses always return null.
		if (ret != null)
		{
			try {
				this.pageContext.getOut().write(ret);
			} catch (Exception e)
				{ throw new JspException("IO Error: " + e.getMessage()); }
		}			

		return EVAL_PAGE;
	}
	
	/**
		Saves query data in BranoRel Server cache.
		
		@param	tk		<i>NSWebToolKit</i> instance for sending request to NC Server.
		@exception NSToolKitException Indicates a fatal error has occurred.
	 */
	protected void	putQuery(NSWebToolKit tk)
		throws NSToolKitException
	{
	//	If a query is specified, save its data in cache:
		if (this.query != null)
		{
		//	Save rows on server:
			String	cacheID = Util.createUUID();
			// Each tag with a query gets its own fresh UUID key. The server keeps the entry for
			// cacheLifespan seconds.
			tk.putDataCacheEntry(cacheID, branorel.server.util.Util.convertResultSetToNCXML(this.query, true, this.encoding), this.cacheLifespan);
			
		//	Squirrel away column names in case they're needed for ?append= or TABLE:
			Util.putColumnNames(this.query, cacheID);
			// A query always replaces any cacheID set as an attribute with the generated one.
			this.setCacheID(cacheID);
			
		} else
		{
			// Without a query, a non-null cache ID of the nearest BaseTag ancestor overwrites this
			// tag's own. Otherwise, the tag keeps its own.
			BaseTag		parent = (BaseTag) TagSupport.findAncestorWithClass(this, BaseTag.class);
			
		//	if no query was specified but we have a enclosing query, then its cacheID should be inherited:
			if (parent != null && parent.getCacheID() != null)
				this.setCacheID(parent.getCacheID());
		}
	}
	
	/**
		Removes query data from BranoRel Server cache.
		
		@param	tk		<i>NSWebToolKit</i> instance for sending request to NC Server.	
		@exception NSToolKitException Indicates a fatal error has occurred.
	 */
	protected void	removeQuery(NSWebToolKit tk)
		throws NSToolKitException
	{
	//	If we cached a query for this tag, flush those rows from server cache:
		if (this.query != null)
		{
			// Runs only when this tag cached the rows itself. An inherited cacheID is left for the
			// ancestor that owns it to remove.
			Util.removeColumnNames(this.cacheID);
			tk.removeDataCacheEntry(this.cacheID);
		}
	}
	
	/**
		Creates the <i>NSWebToolKit</i> instance with any information inherited from parenting tags.
		
		@return An instance of <i>NSWebToolKit</i>.
	 */
	protected NSWebToolKit	createToolKit()
	{
		BaseTag			parent = null;
		NSWebToolKit	tk = null;
		
		// Only the nearest ancestor's fields are read. An ancestor whose own createToolKit has not
		// run yet passes on only its own attributes. SessionTag runs it in doStartTag, so it also
		// passes on what it inherited.
		parent = (BaseTag) TagSupport.findAncestorWithClass(this, BaseTag.class);
		if (parent != null)
		{
			if (this.getServer() == null)
				this.setServer(parent.getServer());
				
			if (this.getProject() == null)
				this.setProject(parent.getProject());
				
			if (this.getUser() == null)
				this.setUser(parent.getUser());
				
			if (this.getPassword() == null)
				this.setPassword(parent.getPassword());
				
			if (this.getEncoding() == null)
				this.setEncoding(parent.getEncoding());
				
			if (this.getPort() == null)
				this.setPort(parent.getPort());
				
			// Since false is the default, an ancestor's true overrides a false set on this tag;
			// secure can only be switched on by inheritance.
			if (this.getSecure() == DEFAULT_SECURE)
				this.setSecure(parent.getSecure());
		}
		
		// With no server, the short constructor is used and port and secure are not passed. With a
		// server, the port defaults to 8001.
		if (this.server == null)
			tk = new NSWebToolKit(this.project, this.user, this.password);
		else
			tk = new NSWebToolKit(this.server, (this.port == null ? Util.DEFAULT_PORT : this.port.intValue()), this.project, this.user, this.password, this.secure);
		tk.setEncoding(this.encoding);
	
		return tk;
	}
	
	/**
		Implemented by subclasses for the actual creation
		of chart, table, etc.
		
		@param	tk		<i>NSWebToolKit</i> instance for sending request to NC Server.
		@return	An HTML <i>string</i> to place into the page.
		@exception NSToolKitException Indicates a fatal error has occurred.
	 */
	abstract public String	doWork(NSWebToolKit tk)
		throws NSToolKitException;

	/**
		<i>Server</i> attribute accessor.
	 */
	public String		getServer() { return this.server; }
	/**
		<i>Server</i> attribute accessor.
	 */
	public void			setServer(String server) { this.server = server; }
	/**
		<i>Port</i> attribute accessor.
	 */
	public Integer		getPort() { return this.port; }
	/**
		<i>Port</i> attribute accessor.
	 */
	public void			setPort(Integer port) { this.port = port; }

	/**
		<i>User</i> property for accessing BranoRel Server.
	 */
	public String		getUser() { return this.user; }
	/**
		<i>User</i> property for accessing BranoRel Server.
	 */
	public void			setUser(String user) { this.user = user; }

	/**
		<i>Password</i> property for accessing BranoRel Server.
	 */
	public String		getPassword() { return this.password; }
	/**
		<i>Password</i> property for accessing BranoRel Server.
	 */
	public void			setPassword(String password) { this.password = password; }

	/**
		Project on BranoRel Server.
	 */
	public String		getProject() { return this.project; }
	/**
		Project on BranoRel Server.
	 */
	public void			setProject(String project) { this.project = project; }

	/**
		Character encoding expected by BranoRel Server.
	 */
	public String		getEncoding() { return this.encoding; }
	/**
		Character encoding expected by BranoRel Server.
	 */
	public void			setEncoding(String encoding) { this.encoding = encoding; }

	/**
		<i>True</i> if the toolkit should use SSL to
		communicate with BranoRel Server.
	 */
	public boolean		getSecure() { return this.secure; }
	/**
		<i>True</i> if the toolkit should use SSL to
		communicate with BranoRel Server.
	 */
	public void			setSecure(boolean secure) { this.secure = secure; }
	
	/**
		A JDBC <i>Result Set</i> of row data to use.
	 */
	public ResultSet	getQuery() { return this.query; }
	/**
		A JDBC <i>Result Set</i> of row data to use.
	 */
	public void			setQuery(ResultSet query) { this.query = query; }
	/**
		Cache ID where corresponding query is stored.
	*/
	public String		getCacheID() { return this.cacheID; }
	/**
		Cache ID where corresponding query is stored.
	 */
	public void			setCacheID(String cacheID) { this.cacheID = cacheID; }
	/**
		Seconds that the query data will be saved on BranoRel Server.
	 */
	public int			getCacheLifespan() { return this.cacheLifespan; }
	/**
		Seconds that the query data will be saved on BranoRel Server.
	 */
	public void			setCacheLifespan(int cacheLifespan) { this.cacheLifespan = cacheLifespan; }
}
