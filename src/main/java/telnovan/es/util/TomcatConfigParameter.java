/*
 * Reads and writes one setting kept at one or more XML locations, listed as comma-separated node
 * paths in location. determineValue takes the value from the first path that resolves to a node,
 * while storeValue writes it, passed through filter, to every path that resolves. Storing an empty
 * value to an attribute path removes that attribute instead.
 */
package telnovan.es.util;

import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class TomcatConfigParameter extends telnovan.es.util.NameValuePair{
	protected String location = "";
	protected String filter = "";
	protected boolean hasValue = false;
	
	public TomcatConfigParameter(boolean hasValue){
		this.hasValue = hasValue;
	}
	
	public boolean hasValue(){
		return this.hasValue;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getFilter() {
		return filter;
	}
	
	public void setFilter(String filter){
		this.filter=filter;
	}
	
	/**
	 * Paths are tried in order and later ones are only fallbacks; if none resolves, the current
	 * value is left unchanged.
	 */
	public void determineValue(Node parent){
        StringTokenizer tok = new StringTokenizer(getLocation(), ",");
        while( tok.hasMoreTokens() ){
        	Node node = BeanUtil.getNodeForPath( parent, tok.nextToken() );
        	if(node != null){
        		setValue(node.getNodeValue());
        		break;
        	}
        }
	}
	
	public void storeValue(Node parent){
		storeValue(parent, null);
	}
	
	/**
	 * There is no break here, so every listed path is updated. A non-empty value sets the build
	 * flag, which is passed with doc to the path lookup.
	 */
	public void storeValue(Node parent, Document doc){
        StringTokenizer tok = new StringTokenizer(getLocation(), ",");
        while( tok.hasMoreTokens() ){
        	 String path = tok.nextToken();
        	 boolean buildNodes = false;
        	 if(getValue().length() > 0)
        		 buildNodes = true;
        	Node node = BeanUtil.getNodeForPath( parent, path, buildNodes, doc);
        	if(node != null){
	        	if(path.indexOf("@") > -1 && getValue().length() == 0){
	        		removeAttr(parent, path);
        		}else{
	        		node.setNodeValue(filter(getValue()));
        		}
        	}
        }
	}
	
	protected void removeAttr(Node parent, String path){
		// The character just before '@' is dropped as the separator, so "Connector/@port" gives
		// the target "Connector" and the attribute "port".
		String targetPath = path.substring(0, path.indexOf("@")-1);
		String targetAttr = path.substring(path.indexOf("@")+1);
    	Node target = BeanUtil.getNodeForPath(parent, targetPath);
    	target.getAttributes().removeNamedItem(targetAttr);
	} 
	
	/**
	 * A filter such as "a=b" replaces each "a" in the value with "b" before it is stored; a null
	 * or blank filter leaves the value as it is.
	 */
	protected String filter(String value){
		if(filter == null || filter.trim().length() == 0)
			return value;
		else{
			String token1 = filter.substring(0, filter.indexOf("="));
			String token2 = filter.substring(filter.indexOf("=")+1);
			return StringUtil.replace(token1, token2, value);
		}
	}
			
	
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("[TomcatConfigParameter ");
		buf.append("[NAME=");
		buf.append(super.name);
		buf.append("] [DESCRIPTION=");
		buf.append(super.description);
		buf.append("] [FILTER=");
		buf.append(filter);
		buf.append("] [LOCATION=");
		buf.append(location);
		buf.append("] [VALUE=");
		buf.append(super.value);
		buf.append("] ]");
		return buf.toString();
	}	
}
