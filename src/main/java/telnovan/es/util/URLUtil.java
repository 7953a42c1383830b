package telnovan.es.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import branorel.util.NFDebug;
import branorel.util.NFFile;

public class URLUtil {

	/**
 	 Prints a debug line, prefixed with "URLUtil: ", at debug level 4.
	 @param arg   contents of debug line
	 */
	public static void debug(String arg) {
			NFDebug.print( 4L , "URLUtil: " + arg );
	}
    
    /**
     This method appends the specified name-value pair to the input stringBuffer which
     contains an existing data string that may contain other name-value pairs, if the
     input stringbuffer is not empty, the name-value pair is preceded with an ampersand "&" 
     as a separator.
    */
    public static void appendNameValuePairEncodedWithCharacterEncoding(
    	StringBuffer inputStringBuffer, 
    	String name, 
    	String value
    ) {
    	// Bail if null arguments
    	if (inputStringBuffer == null || name == null) {
    		return;
    	}
    	
    	// Handle adding of "&" if needed
		if (inputStringBuffer.length() > 0) {
			inputStringBuffer.append("&");
		}
		inputStringBuffer.append(encode(name));
		inputStringBuffer.append("=");
		// A null value still writes "name=" with an empty value.
		if (value != null) {
			inputStringBuffer.append(encode(value));
		}
    }

	/**
	Converts the given string by replacing illegal characters with:<br>
	"%xy", where xy is the 2-digit (ascii) hex code of the character. 
	@param dataString - the STRING to translate into legal URL data
	@return String - the "cleaned-up" URL.
	 */
   protected static String _encode(final String dataString) {
   	if ( dataString == null ) {
   		return dataString;
	   }
	   try {
	   	// URLEncoder applies form encoding, so a space becomes '+'. If encoding fails, the input
	   	// is returned unencoded.
	   	return java.net.URLEncoder.encode(dataString, "UTF-8");
	   } catch ( Exception ex ) {
		   return dataString;
	   }
   }

	public static String encode(final String dataString) {
		return encode(dataString, false);
	}

	/**
	When urlContainsPath is set, each path segment is encoded on its own
	and the '/' separators are kept.
	 */
	public static String encode(final String dataString, boolean urlContainsPath) {
		if ( ! urlContainsPath )  {
			return _encode(dataString);
		}

		// Delimiters come back as tokens, so each '/' is copied and only the text between them is
		// encoded. "a b/c" gives "a+b/c".
		java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(dataString, "/", true);

		StringBuffer buffer = new StringBuffer();
		while ( tokenizer.hasMoreTokens() ) {
			final String token = tokenizer.nextToken();
			if ( token.equals("/") ) {
				buffer.append(token);
			}
			else {
				buffer.append(_encode(token));
			}
		}
		return buffer.toString();
	}

	/**
	Escapes the HTML characters '&amp;', '&lt;' and '&gt;' in the given string
	as "&amp;amp;", "&amp;lt;" and "&amp;gt;".
	@param dataString - the STRING to escape
	@return String - the escaped string.
	 */
   public static String encodeWithHTMLElements(final String dataString) {
   	// '&' must be escaped first, or the '&' in "&lt;" and "&gt;" would be escaped again.
   	String value = StringUtil.replace("&", "&amp;", dataString);
   	value = StringUtil.replace("<", "&lt;", value);
   	value = StringUtil.replace(">", "&gt;", value);
	return value;
   }

   public static String decode(final String encodedURLString) {
		if ( encodedURLString == null ) {
			return null;
		}
		try {
			// '+' decodes to a space. A malformed '%' escape throws, and the input is then
			// returned undecoded.
			return java.net.URLDecoder.decode(encodedURLString, "UTF-8");
		} catch (Exception e) {
			return encodedURLString;
		}
   }

   /**
   This method decodes a query string.
   */
   public static Hashtable parseParameters(final String queryString) {
	   return parseParameters(queryString, null);
   }

   /**
    * Pairs split on '&' or ';', and a pair with no '=' or an empty name is dropped. A repeated
    * name turns its value from a String into a String[] that grows by one per repeat, so
    * "a=1&a=2;b=" maps a to {"1","2"} and b to "". The given table is filled in place and
    * returned.
    */
   public static Hashtable parseParameters(final String queryString, Hashtable parmHash) {
	   if ( parmHash == null ) {
   	    parmHash = new Hashtable();
	   }
	   if ( queryString != null )  {
		   java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(queryString, "&;");
   		while ( tokenizer.hasMoreTokens() ) {
   			final String nameValuePair = tokenizer.nextToken();
   			final int equalIndex = nameValuePair.indexOf("=");
   			if ( equalIndex > 0 ) {
   				final String name = decode(nameValuePair.substring(0, equalIndex));
   				final String value = decode(nameValuePair.substring(equalIndex+1));
   				final Object o = parmHash.get(name);
   				if ( o == null ) {
   					parmHash.put(name, value);
   				}
   				else if ( o instanceof String ) {
   					parmHash.put(name, new String[] { (String)o, value });
   				}
   				else {
   					final String[] oldArr = (String[])o;
   					final String[] newArr = new String[oldArr.length+1];
   					System.arraycopy(oldArr, 0, newArr, 0, oldArr.length);
   					newArr[newArr.length-1] = value;
   					parmHash.put(name, newArr);
   				}
   			}
   		}
	   }
	   return parmHash;
   }
	
   // This method will add parameters present in the request object to
   // the hashtable passed in as the second argument.  If the parameters
   // are not null, they will overwrite any parameters of the same name
   // already in the hashtable, but parameters in the hashtable that are
   // not present in the request will still retain their values.
   public static void addParametersToHashtable(Request request, Hashtable parms){
   	addParametersToHashtable(request, parms, true);
   }
   
   /**
    * With useAllParameters, every request parameter is copied. Otherwise only keys already in parms
    * are replaced, and only when the request has a value, so the key set never changes during the
    * enumeration.
    */
   public static void addParametersToHashtable(Request request, Hashtable parms, boolean useAllParameters){
   	String key = null;
   
   	if(useAllParameters){
   		Enumeration names = request.getParameterNames();
   		while (names.hasMoreElements()) {
   			key = (String)names.nextElement();
   			parms.put(key, request.getParameter(key));
   		}
   	}else{
   		Enumeration hashtableKeys = parms.keys();
   		while(hashtableKeys.hasMoreElements()){
   			key = (String)hashtableKeys.nextElement();
   			if(request.getParameter(key) != null)
   				parms.put(key, request.getParameter(key));
   		}
   	}
   }

	/**
	 * Collapses each run of '/' before '?' into one slash and drops a trailing slash, except for a
	 * lone "/". The query is left untouched, so "//a///b/?x=//y" gives "/a/b?x=//y". Every
	 * character before '?' is scanned, including a scheme's "//".
	 */
	public static String filter(String url){
		if(url == null)
			return null;
		
		String uri = null;
		String params = null;
		
		// Look for a '?' - if one exists then we have params
		int paramPos = url.indexOf('?');
		if(paramPos != -1){
			uri = url.substring(0, paramPos);
			params = url.substring(paramPos + 1);
		}else
			uri = url;
			
		// Collapse every run of '/' into a single '/'
		StringBuffer buildUri = new StringBuffer();
		for(int i = 0; i < uri.length(); i++){
			char c = uri.charAt(i);
			if(c != '/'){
				buildUri.append(c);
			}else if(i == 0){
				buildUri.append(c);
			}else if(uri.charAt(i-1) != '/'){
				buildUri.append(c);
			}
		}
		
		// Prepare the string to be returned ...
		String filteredUrl = buildUri.toString();
		
		// Ensure no trailing slash '/'
		if(filteredUrl.length() > 1 && filteredUrl.endsWith("/"))
			filteredUrl = filteredUrl.substring(0, filteredUrl.lastIndexOf("/"));
		
		// Append params
		if(params != null)
			filteredUrl += ("?" + params);
		
		return filteredUrl;
	}	
	
	/**
	 * "/a/b" gives "/a", "/a" gives "/" and "/a/" gives "/a". A string without '/' is returned as
	 * is.
	 */
	public static String getParent(String url){
		if(url == null)
			return null;
		if(url.equals("/"))
			return "/";
			
		String parent = null;
		
		// Get last index of slash '/' in URL
		int lastSlash = url.lastIndexOf("/");
		
		// Return our parent
		if(lastSlash != -1){
			if((lastSlash != 0))
				parent = url.substring(0, lastSlash);
			else	
				parent = "/";
		}else
			parent = url;
		return parent;
	}
	
	public static String getRelativeURL(String context, String target){
		if(context == null || target == null)
			return target;
		
		// Create prepended reference
		String dotdotref = "";
		
		// Create the appended reference
		String appendedref = "";
		
		// Since the HttpFileSep is ALWAYS [/] ...
		// lets make sure backslashes match and that the ending base
		// ends with a slash ...
		context = StringUtil.replace(NFFile.localFileSep, NFFile.httpFileSep, context);
		target = StringUtil.replace(NFFile.localFileSep, NFFile.httpFileSep, target);
		// The trailing slash and the dummy "file.file" make the context's last segment count as a
		// directory. The "../" counting below relies on that extra token.
		if(!context.endsWith(NFFile.httpFileSep))
			context += NFFile.httpFileSep;
		
		// Apply dummy filename so our URL appears to point to a file ...
		context += "file.file";
		
		// Parse the URL and extract only the file component 
		// (its default path for all non file METHODS)
		String parsedBase = null;
		String parsedURL = null;
		try{
			URL aURL = new URL(context);
			parsedBase = aURL.getFile();
		}catch(MalformedURLException mue){
			parsedBase = context;
		}
		try{
			URL aURL = new URL(target);
			parsedURL = aURL.getFile();
		}catch(MalformedURLException mue){
			parsedURL = target;
		}
		
		// A target on another host or port can't be made relative
		try{
			// The host and port check runs only when both strings parse as URLs; otherwise
			// segments are compared anyway.
			URL baseURL = new URL(context);
			URL targetURL = new URL(target);
			if(!targetURL.getHost().equalsIgnoreCase(baseURL.getHost()))
				return target;
			// getPort is -1 when no port is written, so "h" and "h:80" count as different.
			if(targetURL.getPort() != baseURL.getPort())
				return target;
		}catch(MalformedURLException mue){
		}
		
		// Remove any lead HttpFileSep
		if(parsedBase.startsWith(NFFile.httpFileSep))
			parsedBase = parsedBase.substring(1);
		if(parsedURL.startsWith(NFFile.httpFileSep))
			parsedURL = parsedURL.substring(1);
					
		// Tokenize by HttpFileSep and compare 
		String lastParsedBase = null;
		String lastParsedURL = null;
		
		// Look for a '?' - if one exists then we have params
		String params = "";
		// Only the target's query is split off, and it is added back after the relative path.
		int paramPos = parsedURL.indexOf('?');
		if(paramPos != -1){
			params = parsedURL.substring(paramPos);
			parsedURL = parsedURL.substring(0, paramPos);
		}
		
		// Create our first tokenizer ...
		StringTokenizer baseTok = new StringTokenizer(parsedBase, NFFile.httpFileSep, false);
		int libMatch = baseTok.countTokens();
		
		// Create our second tokenizer ...
		StringTokenizer urlTok = new StringTokenizer(parsedURL, NFFile.httpFileSep, false);
		
		// Examine the total number of tokens in each URL 
		// If equal then we must be in the same directory level
		int numTok = urlTok.countTokens();
		// With equal counts, the target segments left after the first mismatch equal those left in
		// the base, so each one adds one "../".
		if(numTok == libMatch){
			
			// Create a boolean to compare directories/files in the same directory
			boolean match = true;
			
			// While directory match comparison is true ...
			while(match == true){
				
				// We have more tokens in our target ...
				if(!urlTok.hasMoreTokens()){
					break;
				}
				
				lastParsedURL = urlTok.nextToken();
				lastParsedBase = baseTok.nextToken();
							
				// Directories devistate matching ...
				if(lastParsedBase.equalsIgnoreCase(lastParsedURL)){
					libMatch--;
				}else{
					match = false;	// failure on this token ...
				}
			}
			
			// Apply appended reference starting point ...
			appendedref = "";
			
			// Look for a trailing recurse dir - which the directory matches ...
			if(urlTok.hasMoreTokens()){	// still have tokens in our TARG ...
				while(urlTok.hasMoreTokens()){
					// Reference next token
					String token = urlTok.nextToken();
					
					// Reference has not matched, on it's own, yet
					// append it
					appendedref += lastParsedURL + "/";
					
					// Promote reference and continue ...
					lastParsedURL = token;
				
					// Append the dotdotref recursion
					dotdotref += "../";
				}
			}
		
			// Apply appended reference
			appendedref += lastParsedURL;
		}else if(numTok < libMatch){
			// Create a boolean to compare directories/files in the same directory
			boolean match = true;
			
			// While directory match comparison is TRUE and we still have tokens ...
			while(match == true){
				// As long as we have tokens ...
				if(!urlTok.hasMoreTokens()){	// no more tokens in our TARGET ...
					break;	// bail out ...
				}
				
				// Get the next token
				lastParsedURL = urlTok.nextToken();
				lastParsedBase = baseTok.nextToken();
				
				// Directories devistate matching ...
				if(lastParsedBase.equalsIgnoreCase(lastParsedURL)){
					libMatch--;
				}else{
					match = false;
				}
			}
			
			// In some cases (see above), urlTok and baseTok are one full token off ...
			// the (StringTokenizer)urlTok.hasMoreTokens() will return FALSE for it
			// may still contain tokens that wether it matches on it's own will result
			// in a successful relative URL. Thus WILL it always return FALSE as well!!
			// So we have to address this problem!!
			if(baseTok.hasMoreTokens()){	// still have tokens in our BASE ...
				// The dummy file token stands in for the mismatched base segment already consumed.
				// So base "app/docs/sub/file.file" against target "app/x.png" leaves "sub" and
				// "file.file", giving "../../x.png".
				if(lastParsedURL == null){
					// An empty target consumed no base token, so skip the dummy file here
					baseTok.nextToken();
					lastParsedURL = "";
				}
				while(baseTok.hasMoreTokens()){
					baseTok.nextToken();	// Skip over it...
					// Append the dotdotref recursion
					dotdotref += "../";
				}
			}
			
			// Reference has not matched, on it's own, yet
			// append it
			appendedref = lastParsedURL;
			
			// Join the rest of the tokens in targ
			while(urlTok.hasMoreTokens()){
				appendedref += ("/" + urlTok.nextToken());
			}
			
		}else{ // TARGET contains more segments then BASE
			// Create a boolean to compare directories/files in the same directory
			boolean match = true;
			
			// While directory match comparison is TRUE and we still have tokens ...
			while(match == true){
				// As long as we have tokens ...
				if(!urlTok.hasMoreTokens()){	// no more tokens in our TARGET ...
					break;	// bail out ...
				}
				
				// Get the next token
				lastParsedURL = urlTok.nextToken();
				lastParsedBase = baseTok.nextToken();
				
				// Directories devistate matching ...
				if(lastParsedBase.equalsIgnoreCase(lastParsedURL)){
					libMatch--;
				}else{
					match = false;
				}
			}
			
			// In some cases (see above), urlTok and baseTok are one full token off ...
			// the (StringTokenizer)urlTok.hasMoreTokens() will return FALSE for it
			// may still contain tokens that wether it matches on it's own will result
			// in a successful relative URL. Thus WILL it always return FALSE as well!!
			// So we have to address this problem!!
			if(baseTok.hasMoreTokens()){	// still have tokens in our BASE ...
				// For example, base "app/file.file" against target "app/img/x.png" mismatches on
				// "file.file" and leaves no base tokens. The result is "img/x.png".
				while(baseTok.hasMoreTokens()){
					baseTok.nextToken();	// Skip over it...
					// Append the dotdotref recursion
					dotdotref += "../";
				}
			}
			
			// Reference has not matched, on it's own, yet
			// append it
			appendedref = lastParsedURL;
			
			// Join the rest of the tokens in targ
			while(urlTok.hasMoreTokens()){
				appendedref += ("/" + urlTok.nextToken());
			}
		}
		
		return (dotdotref + appendedref + params);
	}
}
