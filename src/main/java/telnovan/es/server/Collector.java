package telnovan.es.server;

import telnovan.es.util.Reply;
import telnovan.es.util.Request;

/**
 * Helper class to perform garbage collections in low traffic
 * periods for servers (runs in GC thread).
 */
 
public class Collector implements RequestObserver, Runnable
{
  private Boolean lock = new Boolean(false);
  private boolean gcPending=false;
  private long lastRequestTime=0;
  private long idleTimeout=5000;  // Msec idle time after last request

  //////////////////////////////////////////////////
  ///// Contruction.
  //////////////////////////////////////////////////
   
  /**
   * Start up the Collector, which listens (passively)
   * to all requests as they are read/completed.
   */
   
  public Collector()
  {
    // Listen to request activity.
    
    EventManager.addRequestObserver(this);
    
    // Start collection thread.
    
    Thread cthread = new Thread(this);
    // Daemon, so this endless loop does not keep the JVM alive.
    cthread.setDaemon(true);
    cthread.start();
  }
    
  //////////////////////////////////////////////////
  ///// RequestObserver implementation.
  //////////////////////////////////////////////////
  
  @Override
  public void requestRead(Request r) {}
  
  @Override
  public void requestCompleted(Request r, Reply reply)
  {
    synchronized(lock)
    {
      // Only completed external requests mark a GC as due; internal requests use a separate
      // observer list and never reach here.
      gcPending = true;
      lastRequestTime = System.currentTimeMillis();
    }
  }
  
  //////////////////////////////////////////////////
  ///// Runnable implementation.
  //////////////////////////////////////////////////
  
  @Override
  public void run()
  {
    int count=0;
  
    // One tick per sleep, so checks run about every 60 seconds; an interrupted sleep still counts
    // as a tick.
    for(;;)
    {
      // Every 60 ticks, do a GC if one is pending.
      
      if (count == 60)
      {
        synchronized(lock)
        {
          if (gcPending)
          {
            System.gc();
            gcPending=false;
          }
        
          // The server has been idle long enough, so purge
          // excess cached charts.
          
          if (System.currentTimeMillis()-lastRequestTime >= idleTimeout)
          {
            // Reached only when no request has completed within idleTimeout ms; lastRequestTime
            // starts at 0, so the first check always qualifies.
            ChartCache cache = ChartCache.getDefault();
            
            if (cache != null)
              cache.purge();
          }
          
          count = 0;
        }
      }
          
      // Sleep one second.
      
      try { Thread.sleep(1000); }
      catch (InterruptedException e) {}
      
      // Inc. count for GC/clean up.
      
      count++;
    }
  }
}
