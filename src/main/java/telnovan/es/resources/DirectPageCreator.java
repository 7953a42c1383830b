/*
 * Builds the page markup for a server-generated image through PageCreator, pointing it at the
 * getresource path under the request's context, and wraps non-text results in a minimal HTML body.
 * Its shared instance is passed to PageCreator as the creator, and its process method stores each
 * image in the HTTP session under the image's unique ID.
 */
package telnovan.es.resources;

import telnovan.es.util.HttpRequest;
import telnovan.es.util.Request;

import branorel.server.api.ServerGeneratedImage;
import branorel.server.util.DefaultPageCreator;
import branorel.server.util.PageCreator;

public class DirectPageCreator extends DefaultPageCreator
{

  protected static DirectPageCreator defaultInstance = new DirectPageCreator();

  protected DirectPageCreator()
  {
    super();
  } 

  public static String getPage(ServerGeneratedImage sgi, Request request, boolean isApplet)
  {
    StringBuffer appNameBuffer = new StringBuffer();
    if (request instanceof HttpRequest)
    {
      appNameBuffer.append(((HttpRequest)request).getContextPath());
    }
    // For context path /app the result is /app/getresource; a request that is not an HttpRequest
    // gives /getresource.
    String appName = appNameBuffer.append("/").append("getresource").toString();
    String page = PageCreator.getPage(sgi, appName, true, null, false, null, "", isApplet, defaultInstance, request);
    // non-text content is wrapped in an HTML page
    if (!MimeTypeTable.isText(((branorel.common.sgi.ServerGeneratedImage)sgi).getMimeType()))
    {
      page = "<html><body>" + page + "</body></html>";
    }
    return (page);
  }

  public void process(ServerGeneratedImage sgi, String sgiKey, boolean genSgiKey, String appName, Object state)
  {
    if (state instanceof HttpRequest)
    {
      HttpRequest r = (HttpRequest)state;
      // When state is not an HttpRequest, the image is not stored anywhere.
      r.setSessionAttribute(((branorel.common.sgi.ServerGeneratedImage)sgi).getUniqueID(), sgi);
    }
  }
}
