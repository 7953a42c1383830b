/*
 * Base of the HTML writers for a chart image, with shared URL and attribute helpers. getImageURL
 * adds the image id to the servlet URL unless it is already there. getResourceURL replaces the
 * query with a resource name. The subclasses use both while writing getScript and getPage output.
 */
package branorel.common.page;

import branorel.common.util.Util;
import branorel.server.api.ServerGeneratedImage;

/**
 * Writes the HTML that shows a chart image of one kind. The image is fetched from the servlet
 * named in the page settings with "?image=" and the image's unique id; the page's own
 * resources (such as the rollover script) from the same servlet with "?resource=".
 */
public abstract class PageExtension {

  /**
   * Query parameter names the servlet must read: one for the image id, one for page resources.
   */
  public static final String IMAGE_PARAMETER = "image";
  public static final String RESOURCE_PARAMETER = "resource";

  public PageParams getPageParamsInstance() {
    return new PageParams();
  }

  /**
   * @return the HTML that loads the page's script, "" if it needs none
   */
  public abstract String getScript(PageParams params);

  /**
   * @return the HTML showing the image
   */
  public abstract String getPage(ServerGeneratedImage chart, PageParams params) throws Exception;

  /**
   * Adds the image parameter to the servlet URL, unless the URL carries it already.
   */
  protected static String getImageURL(String servletName, String uniqueID) {
    int query = servletName.indexOf('?');
    // The query is prefixed with '&' so a parameter at its start also matches, and so "myimage="
    // does not. For example, "chart?x=1&image=a" is returned unchanged.
    if (query != -1 && ("&" + servletName.substring(query + 1)).indexOf("&" + IMAGE_PARAMETER + "=") != -1)
      return servletName;
    // "chart" gives "chart?image=ID" and "chart?x=1" gives "chart?x=1&image=ID". A null
    // servletName throws on indexOf.
    return servletName + (query == -1 ? "?" : "&") + IMAGE_PARAMETER + "=" + Util.urlEncode(uniqueID);
  }

  /**
   * @return the URL of a resource of the page extensions, served by the servlet
   */
  protected static String getResourceURL(String servletName, String resource) {
    int query = servletName.indexOf('?');
    // Any existing query is dropped. For example, "chart?x=1" with "rollover.js" gives
    // "chart?resource=rollover.js".
    String base = query == -1 ? servletName : servletName.substring(0, query);
    return base + "?" + RESOURCE_PARAMETER + "=" + Util.urlEncode(resource);
  }

  /** Quotes text for an attribute value. */
  protected static String attribute(String value) {
    // Only double quotes are replaced, so the value must go inside double-quoted attributes. Null
    // becomes "".
    return value == null ? "" : Util.replaceVar(value, "\"", "&quot;", true);
  }
}
