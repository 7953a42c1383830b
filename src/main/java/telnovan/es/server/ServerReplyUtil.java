/*
 * Runs a request inside the server without a network connection and returns its rendered body. The
 * shorter overloads fill in null for what they lack and pass the GET method, all ending in the
 * seven-argument form. That form builds an InternalRequest on the URLPrefix property and hands it
 * to getReply. getReply finds the resource through FileCache, performs it, and posts internal
 * observer events. It then emits the reply into a byte array wrapped in a ServerReply, or throws
 * when the status is not 200.
 */
package telnovan.es.server;

import telnovan.es.main.Main;
import telnovan.es.resources.FileCache;
import telnovan.es.resources.HttpResource;
import telnovan.es.resources.Resource;
import telnovan.es.util.HTTPException;
import telnovan.es.util.InternalReply;
import telnovan.es.util.InternalRequest;
import telnovan.es.util.ReplyUtil;
import telnovan.es.util.ServerReply;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Hashtable;

import branorel.util.NFDebug;

/**
 * Helper class to return ServerReplys.
 */
 
public class ServerReplyUtil
{
  /**
   * Special methods for performing requests from internal
   * programs.
   */
  
  public static ServerReply getServerReply(String file) throws Exception
  {
    // The String cast picks the (String,String) overload; a bare null would match both it and
    // (String,Hashtable) and not compile.
    return getServerReply(file,(String)null);
  }
  
  public static ServerReply getServerReply(String file,String userAgent) throws Exception
  {
    return getServerReply(file,null,userAgent);
  }
  
  public static ServerReply getServerReply(String file,Hashtable params) throws Exception
  {
    return getServerReply(file,params,null);
  }
  
  public static ServerReply getServerReply(String file,Hashtable params,String userAgent) throws Exception
  {
    return getServerReply(file,params,null,null,userAgent);
  }
  
  public static ServerReply getServerReply(String file,Hashtable params,String userAgent,Hashtable headers) throws Exception
  {
    return getServerReply(file,params,null,null,userAgent,headers);
  }
    
  public static ServerReply getServerReply(String file,Hashtable params,String data,String mimeType) throws Exception
  {
    return getServerReply(file,params,data,mimeType,null);
  }
  
  public static ServerReply getServerReply(String file,Hashtable params,String data,String mimeType,String userAgent) throws Exception
  {
    return getServerReply(file,params,data,mimeType,userAgent,null);
  }
  
  public static ServerReply getServerReply(String file,Hashtable params,String data,String mimeType,String userAgent,Hashtable headers) throws Exception
  {
    // Every overload without a method argument lands here and uses GET.
    return getServerReply("GET",file,params,data,mimeType,userAgent,headers);
  }
  
  public static ServerReply getServerReply(String method,String file,Hashtable params,String data,String mimeType,String userAgent) throws Exception
  {
    return getServerReply(method,file,params,data,mimeType,userAgent,null);
  }
  
  public static ServerReply getServerReply(String method,String file,Hashtable params,String data,String mimeType,String userAgent,Hashtable headers) throws Exception
  {
    // The file is appended to the prefix with no separator. If URLPrefix is unset, string
    // concatenation yields "null" followed by the file.
    InternalRequest ireq = new InternalRequest((Main.m_agentContext.getProperty("URLPrefix")+file),params,data,mimeType);
    ireq.setMethod(method);
    
    if (headers != null)
      ireq.addHeaders(headers);
      
    if (userAgent != null)
      ireq.setUserAgent(userAgent);
      
    InternalReply ireply = new InternalReply();
    // This flag is set after the method, headers and user agent are applied to the request.
    ireply.setProgrammatic(ReplyUtil.isProgrammaticRequest(ireq));
      
    return getReply(ireq,ireply);
  }
  
  /**
   * Synchronous way to get a reply for the current chain of Resources.
   */
   
  protected static ServerReply getReply(InternalRequest ireq, InternalReply ireply) throws Exception  
  {
    // Signal request observers.

    EventManager.postInternalRequestRead(ireq);

    // Answer the request.

    HttpResource resource = (HttpResource)getResource(ireq);

    // When no resource matches, a not-found reply is written instead of performing anything, and
    // the completed event is still posted.
    if (resource == null)
    {
      ReplyUtil.notFound(ireply,ireq.getURL());
    }
    else
    {
      try
      {
        // If perform throws anything other than HTTPException, the cache is not purged and the
        // completed event is not posted.
        resource.perform(ireq,ireply);

        FileCache.purgeCache();
      }
      catch (HTTPException e)
      {
        // FileCache is purged on the HTTPException path as well, then the exception is rethrown,
        // skipping the completed event.
        FileCache.purgeCache();

        throw e;
      }
    }

    // Signal reply observers.

    EventManager.postInternalRequestCompleted(ireq,ireply);
    
    byte content[] = null;
    // Read before emitting. When set, it becomes the ServerReply's cache key through the
    // three-argument constructor.
    Object cacheKey = ireply.getState("ContentObject");
    
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ireply.emit(bos);
      content = bos.toByteArray();
    }
    catch (Exception e) {
      // On an emit failure only a debug message is printed and content stays null.
      NFDebug.print(131072L, "ServerReplyUtil: Can't read reply content");
    }
    
    // Any status other than 200 becomes an Exception whose message is the emitted body, decoded
    // with the platform default charset.
    if (ireply.getStatus() != 200)
      throw new Exception(new String(content));
    
    String contentType = ireply.getContentType();
    
    ServerReply reply=null;
    
    if (cacheKey == null)
      reply = new ServerReply(content,contentType);
    else
      reply = new ServerReply(content,cacheKey,contentType);
    
    return reply;
  }
  
  //////////////////////////////////////////////////
  ///// Access to resources via a URL or a path name.
  //////////////////////////////////////////////////

  /**
   * Find an application resource for the request's URL.
   */

  public static Resource getResource (InternalRequest ireq)
  {
    // get url and translate into filename
    URL url = ireq.getURL();
    String filename;
    
    // URL.getFile() excludes the fragment, so it is re-appended; for example, /doc.html#top gives
    // the key "/doc.html#top" rather than "/doc.html".
    if (url.getRef() != null)
      filename = url.getFile()+"#"+url.getRef();
    else
      filename = url.getFile();
    
    return getResource(filename);
  }

  public static Resource getResource(String filename)
  {
    // Resolution is entirely FileCache's, given the server's shared AgentContext.
    return FileCache.get(Main.m_agentContext,filename);
  }
}
