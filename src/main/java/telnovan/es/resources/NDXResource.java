/*
 * Runs scripts that declare required variables in a "variables" line and their defaults in a
 * "defaultvalues" line. getSubstitutions pairs those lists by position and then lays request
 * parameters on top, and doSubstitution refuses content unless every declared variable has a
 * value, appending the raw variables line after substituting. getMetaFile joins an include file's
 * lists with this file's before substituting again, and createReply resets output defaults then
 * copies selected request parameters into the properties before handing off to the parent.
 */
package telnovan.es.resources;

import telnovan.es.plugin.NDSPlugIn;
import telnovan.es.server.AgentContext;
import telnovan.es.util.CaseInsensitiveProperties;
import telnovan.es.util.HTTPException;
import telnovan.es.util.PropertiesLoader;
import telnovan.es.util.Reply;
import telnovan.es.util.Request;
import telnovan.es.util.StringUtil;
import telnovan.es.util.URLUtil;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Alternate versions of execution-resources that convert an incoming set of
 * parameters through a lookup to obtain the NDS file to execute.
 */
public class NDXResource extends NDSResource
	{
	// flag for determining whether to allow using all passed in parameters as
	//	values to substitute for NDS resource
	private boolean useAllPassedVariables = false;
	/**
	 * NDXResource constructor comment.
	 */
	public NDXResource ()
		{
		super();
		debugName = "NDXResource";
		debugFlags = 1048576L;
		}
	/**
	 *@see Resource.setContext
	 */
	public void setContext ( AgentContext context, String url, File fid )
		{
		super.setContext(context, url, fid);
		try
			{
			// Any value other than "true" in any case, including the "false" default, leaves this
			// false.
			useAllPassedVariables = new Boolean(context.getProperty("UseAllPassedVariablesInNDSReplacements", "false")).booleanValue();
			}
		catch ( Exception e )
			{
			useAllPassedVariables = false;
			}
		}

	/**
	 *  Do substitutions for NDX resources.  This is more complicated
	 *	because we need to get the variables list first; every listed
	 *	variable must be present, and the variables line is appended
	 *	to the substituted content.
	 *
	 * @param    content		string to substitute
	 */
	protected String doSubstitution ( String content, Hashtable vars )
		{

		if ( content == null )
			{ return content; }
		if ( vars == null )
			{ return content; }
		// get the variables.
		String variables = "";
		// Content with no "variables" text anywhere skips the check and gets nothing appended.
		if ( content.indexOf(VARIABLE_PARAM) >= 0 )
			{
			boolean gotvars = false;
			StringTokenizer str = new StringTokenizer(content, "\n");
			while ( gotvars == false && str.hasMoreTokens() )
				{
				String s = str.nextToken();
				if ( s == null )
					continue;
				// Only a line starting with the keyword counts, and its first token must be
				// exactly "variables", so "variables =a" or "variablesX=a" is ignored.
				if ( s.startsWith(VARIABLE_PARAM) )
					{
					variables = "\n" + s;
					// Splits on "=" and ",", so "variables=a,b" yields "variables", "a", "b".
					StringTokenizer st = new StringTokenizer(s, "=,");
					String t = st.nextToken();
					if ( t.equals(VARIABLE_PARAM) )
						{
						// there is only 1 "variables =" line
						gotvars = true;
						while ( st.hasMoreTokens() )
							{
							t = st.nextToken().trim();
							// A variable with a default passes, since getSubstitutions already put
							// defaults in vars; a missing one throws, and get() reports it as a
							// plug-in load failure.
							if ( !vars.containsKey(t) )
								{
								throw new IllegalArgumentException(
										"This NDX file requires the variable " + t + " be passed in");
								}
							}
						}
					}
				}
			}
		// The original variables line is appended after substitution so the loaded properties
		// still hold the declared list.
		content = super.doSubstitution(content, vars) + variables;
		return content;
		}
	
	/*
	 *  Method is protected to allow overriding implementations to also do 
	 *	substitutions.
	 * @param    content		string to substitute
	 * @param	request		Request object from which to obtain parameters.
	 */
	protected Hashtable getSubstitutions ( String content, Request request )
		{
		Hashtable vars = new Hashtable();
		// Defaults are read only when both keywords appear; otherwise vars holds just request
		// parameters.
		if ( content.indexOf(VARIABLE_PARAM) >= 0
				&& content.indexOf(VAR_VALUES_PARAM) >= 0 )
			{
			boolean gotvars = false;
			StringTokenizer str = new StringTokenizer(content, "\n");
			String[] varsArray = null;
			String[] defaultsArray = null;
			while ( gotvars == false && str.hasMoreTokens() )
				{
				String s = str.nextToken();
				if ( s == null )
					continue;
				// The loop ends once a variables line is seen after a defaults line; if variables
				// comes first it reads on to the end.
				if ( s.startsWith(VARIABLE_PARAM)
						|| s.startsWith(VAR_VALUES_PARAM) )
					{
					if ( s.startsWith(VARIABLE_PARAM) )
						{
						StringTokenizer st = new StringTokenizer(s, "=,", false);
						String t = st.nextToken();
						if ( t.equals(VARIABLE_PARAM) )
							{
							// there is only 1 "variables =" line
							if ( defaultsArray != null )
								gotvars = true;
							varsArray = new String[st.countTokens()];
							int i = 0;
							while ( st.hasMoreTokens() )
								{
								t = st.nextToken().trim();
								varsArray[i] = t;
								i++;
								}
							}
						}
					else
						{
						String value = s.substring(s.indexOf('=') + 1);
						Vector vt = StringUtil.parseVector(value);
						// Values are parsed with StringUtil.parseVector, so their separators and
						// quoting follow that parser, not a plain comma split.
						defaultsArray = (String[])vt.toArray(new String[vt
								.size()]);
						}
					}
				}
			// Pairs by position: with variables=a,b,c and defaultvalues=1,2 the table gets a=1 and
			// b=2, and c needs a request value.
			if ( varsArray != null && defaultsArray != null )
				{
				for ( int i = 0; i < varsArray.length; i++ )
					{
					if ( defaultsArray.length > i )
						vars.put(varsArray[i], defaultsArray[i]);
					}
				}
			}
		// Request parameters are added last, so they override defaults of the same name.
		URLUtil.addParametersToHashtable(request, vars, useAllPassedVariables);
		return vars;
		}
	private String joinList(String first, String second)
		{
		// joinList(null,null) gives "", ("a",null) gives "a", ("a","b") gives "a,b".
		if ( first == null )
			return second == null ? "" : second;
		return second == null ? first : first + "," + second;
		}
	private void copyParam(String param, Hashtable src, Hashtable dest)
		{
		String value = (String)src.get(param);
		// A parameter the request lacks is not copied, so the property keeps its current value.
		if ( value != null )
			dest.put(param, value);
		}
	/**
	 * Sets the request properties from the passed parameters and builds the reply.
	 * 
	 */
	protected void createReply ( Request request, Reply reply,
			Properties props, Hashtable params, NDSPlugIn plugIn ) throws HTTPException
		{
		// reset the request properties to their defaults.
		props.put("output", "html");
		props.put("protocol", "http");
		props.put("rate", "0");
		props.put("type", "DATA");

		// Change ndx params to ge params with user params overriding defaults
		copyParam("param", params, props);
		copyParam("chartType", params, props);
		copyParam("orderBy", params, props);
		copyParam("columnFilter", params, props);
		copyParam("rowFilter", params, props);
		copyParam("columnSort", params, props);
		copyParam("output", params, props);
		copyParam("cacheKey", params, props);
		copyParam("cacheLifeSpan", params, props);
		copyParam("cacheRefresh", params, props);
		copyParam("aggregateFunction", params, props);
		copyParam("aggregateLabel", params, props);
		copyParam("aggregateInclude", params, props);
		// The parent receives the unchanged params table, so the static createReply still picks
		// its branch from params "output".
		super.createReply(request, reply, props, params, plugIn);
		}
	/**
	 *	Return required properties from meta file.
	 *	overridden in NDX so the variables are added from the include file.
	 *
	 * @param    request		the request object
	 * @return       		Properties object for plug-in.
	 */
	protected Properties getMetaFile ( Request request ) throws IOException
		{
		String meta = getContentString();
		Hashtable vars = getSubstitutions(meta, request);
		Properties props = new CaseInsensitiveProperties();
		PropertiesLoader.load(props, new StringReader(doSubstitution(meta, vars)));
		// check for ndx include file.
		//	if it exists, and it must be in the same project as the original ndx file, load it.
		String ndxincFile = props.getProperty(NDXINCLUDE);
		if ( ndxincFile != null )
			{
			// Reads the include's properties and may flush its cache entry, the same as the
			// parent's method.
			Properties incProps = getNDXIncludeProperties(ndxincFile, props.getProperty("cacheKey"), props, request);
			// append the variables from the included ndx file
			// the add variable line and variable defaults
			String variables = joinList(incProps.getProperty(VARIABLE_PARAM), (props.containsKey(VARIABLE_PARAM) ? props.getProperty(VARIABLE_PARAM) : null));
			String defaults = joinList(incProps.getProperty(VAR_VALUES_PARAM), (props.containsKey(VAR_VALUES_PARAM) ? props.getProperty(VAR_VALUES_PARAM) : null));
			// Rebuilding vars from the joined lists lets the include's variables and defaults
			// apply to this file's substitution.
			vars = getSubstitutions(VARIABLE_PARAM + "=" + variables + "\n" + VAR_VALUES_PARAM + "=" + defaults, request);
			// now reload the original props using all vars
			PropertiesLoader.load(props, new StringReader(doSubstitution(meta, vars)));
			// now override with any properties from the original NDX but use included properties as defaults.
			incProps.putAll(props);
			props = incProps;
			// The joined lists replace whatever either file had, so the properties show the
			// include's variables followed by this file's.
			props.setProperty(VARIABLE_PARAM, variables);
			props.setProperty(VAR_VALUES_PARAM, defaults);
			}
		return props;
		}
	}
