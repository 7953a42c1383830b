package telnovan.es.resources;

import telnovan.es.server.AgentContext;
import telnovan.es.util.HTTPException;
import telnovan.es.util.License;
import telnovan.es.util.Reply;
import telnovan.es.util.ReplyUtil;
import telnovan.es.util.Request;

import java.io.File;

import branorel.util.NFVersion;

public class LicenseResource extends HttpResource {

  //-- Constructor
  /** LicenseResource() */
  public LicenseResource() {
    debugName = "LicenseResource";
  }

  //-- Resource Methods
  /** setContext(AgentContext) */
  public void setContext(AgentContext ctx, String resname, File f) {
    super.setContext(ctx, resname, f);
  }

  /** get(Request, Reply) */
  public void get(Request request, Reply reply) throws HTTPException {

    final String license = License.getEmbeddedLicense(request);
 	// Only the line starting with "BranoRel" plus the library version is returned, up to the next
 	// newline. A license without that line, or without a newline after it, gives 500.
 	int begin = license == null ? -1 : license.indexOf("BranoRel"+NFVersion.version);
    int end   = license == null ? -1 : license.indexOf("\n", begin);
    if (begin >= 0 && end - begin > 0) {
        ReplyUtil.createReplyMessage(reply, 200,  license.substring(begin, end));
    } else
        ReplyUtil.internalServerError(reply, "License is missing");

    // Last-Modified is set after either reply, success or error.
    reply.setLastModified(agentContext.getCurrentTime());
  }

}
