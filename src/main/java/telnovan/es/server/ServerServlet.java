/*
 * Starts the embedded server once from two init parameters, then answers each request through a
 * fixed sequence. The sequence wraps the servlet request and response, signals request observers,
 * and checks Basic credentials against ServerDatabase unless security is off for the path. It then
 * performs the HttpResource found for that path, signals completion observers and emits the reply.
 * A refused request and a performed one both reach the completion signal and emit, so observers
 * see every outcome.
 */
package telnovan.es.server;

import telnovan.es.db.ServerDatabase;
import telnovan.es.main.EmbeddedServer;
import telnovan.es.resources.FileCache;
import telnovan.es.resources.HttpResource;
import telnovan.es.util.HttpReply;
import telnovan.es.util.HttpRequest;
import telnovan.es.util.ReplyUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import branorel.server.util.Base64;

/**
 * The servlet that answers external requests: it starts the embedded server
 * when the init parameters ncsbaseurl and ncsworkingdir are given, checks the
 * user against the server database and performs the resource the URL names.
 */
 
public class ServerServlet extends HttpServlet
{
  /**
   * Name of the init parameter that represents the user's Base Url
   */
  protected static final String BASE_URL = "ncsbaseurl";

  /**
   * Name of the init parameter that represents the user's Working Directory;
   * a relative one is taken inside the web application.
   */
  protected static final String WORKING_DIR = "ncsworkingdir";

  @Override
  public void init() throws ServletException
  {
    String baseURL = getInitParameter(BASE_URL);
    String workingDir = getInitParameter(WORKING_DIR);

    // Both parameters are needed; if either is missing, init returns without starting the embedded
    // server and the servlet still goes into service.
    if (baseURL == null || workingDir == null)
      return;

    // A relative directory is resolved under the web application's root, e.g. "data" becomes the
    // real path of "/data"; an absolute one is used as given.
    if (!new File(workingDir).isAbsolute())
      workingDir = getServletContext().getRealPath("/" + workingDir);

    // Any Throwable, a malformed base URL included, is rethrown as a ServletException that keeps
    // the cause, so the container does not put the servlet into service.
    try
    {
      EmbeddedServer.init(new URL(baseURL), workingDir);
    }
    catch (Throwable e)
    {
      throw new ServletException("Could not initialize BranoRel Server " +
                                 "in embedded mode.  Exception: " + e.getMessage(), e);
    }
  }

  @Override
  protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException
  {
    HttpRequest request = new HttpRequest(req);
    HttpReply reply = new HttpReply(resp);
    reply.setProgrammatic(ReplyUtil.isProgrammaticRequest(request));

    // Signal request observers.

    EventManager.postRequestRead(request);

    // The path inside the context is the servlet path plus any path info, e.g. "/projects" and
    // "/a/b.txt" give "/projects/a/b.txt"; both the security check and the resource lookup use
    // this one string.
    String path = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());

    // Credentials are checked only when security is enabled for this path; otherwise every caller
    // reaches the resource.
    if (!ServerDatabase.isSecurityDisabled(path) && !isAuthorized(req, path))
    {
      // The Basic challenge header lets a browser ask for a user name and password and send the
      // request again.
      reply.setHeaderValue("WWW-Authenticate", "Basic realm=\"BranoRelServer\"");
      ReplyUtil.createReplyPage(reply, HttpServletResponse.SC_UNAUTHORIZED,
                                "You are not authorized to " + req.getMethod() + " this URL");
    }
    else
    {
      // Answer the request.

      HttpResource resource = (HttpResource)ServerReplyUtil.getResource(path);

      // Any exception from performing the resource becomes an internal server error page instead
      // of leaving service.
      try
      {
        if (resource == null)
          ReplyUtil.notFound(reply, request.getURL());
        else
          resource.perform(request, reply);
      }
      catch (Exception e)
      {
        ReplyUtil.internalServerError(reply, e);
      }

      // The file cache is purged after every request that reached this branch, found or not, but
      // not after a refused one.
      FileCache.purgeCache();
    }

    // Signal reply observers.

    EventManager.postRequestCompleted(request, reply);

    // Runs after both observer signals, whichever branch was taken.
    reply.emit();
  }

  /**
   * Authenticates the user of the request's basic credentials (the anonymous
   * user when none are sent) and authorizes the user for the method on the path.
   */
   
  protected boolean isAuthorized(HttpServletRequest req, String path) throws IOException
  {
    // Starts from the anonymous account, so a request without an Authorization header is judged as
    // that user.
    String user = ServerDatabase.getAnonymousUserName();
    String password = ServerDatabase.getAnonymousUserPassword();
    String authorization = req.getHeader("Authorization");

    // The scheme name is matched without regard to case; a header of any other scheme is ignored
    // and the anonymous user is checked.
    if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6))
    {
      String credentials = Base64.decode(authorization.substring(6).trim());
      // Split at the first colon, so the password may itself hold colons: "user:pa:ss" gives user
      // "user" and password "pa:ss".
      int colon = credentials.indexOf(':');

      // Decoded credentials without any colon are refused outright, without falling back to the
      // anonymous user.
      if (colon == -1)
        return false;

      user = credentials.substring(0, colon);
      password = credentials.substring(colon + 1);
    }

    // Authorization is asked only after authentication succeeds, for the request's own method on
    // the full path.
    return ServerDatabase.authenticateUser(user, password) &&
           ServerDatabase.authorizeUser(user, path, req.getMethod());
  }
}
