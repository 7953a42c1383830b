package telnovan.es.server;

import telnovan.es.util.Reply;
import telnovan.es.util.Request;

/**
 * Interface for all observers of request activity.
 */
 
public interface RequestObserver
{
  /**
   * Called when request is read.
   */
   
  public void requestRead(Request r);
  
  /**
   * Called when request is completed.
   */
   
  public void requestCompleted(Request r, Reply reply);
}
