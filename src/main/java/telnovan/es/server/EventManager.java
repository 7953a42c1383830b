/*
 * Keeps three static observer lists and broadcasts to them: request observers, internal request
 * observers, and chart observers. Each post method calls every registered observer in registration
 * order on the posting thread, while holding that list's monitor. Add or remove calls from other
 * threads therefore wait until a broadcast ends. ServerReplyUtil posts its in-process requests
 * only to the internal list, so observers registered with addRequestObserver, such as Collector,
 * never see them.
 */
package telnovan.es.server;

import telnovan.es.util.Reply;
import telnovan.es.util.Request;

import java.util.Vector;

/**
 * Controls distribution of events on server.
 */
 
public class EventManager
{
  //////////////////////////////////////////////////
  ///// Request events.
  //////////////////////////////////////////////////
  
  /**
   * List of RequestObservers.
   */
   
  private static Vector requestObservers = new Vector();
  /**
   * Separate list for requests built inside the server; observers on one list are never called for
   * events posted to the other.
   */
  private static Vector internalRequestObservers = new Vector();
  
  /**
   * Add observer.
   */
   
  static public void addRequestObserver(RequestObserver o)
  {
    synchronized(requestObservers)
    {
      // There is no duplicate check, so an observer added twice is called twice per event.
      requestObservers.addElement(o);
    }
  }
  
  /**
   * Remove observer.
   */
   
  static public void removeRequestObserver(RequestObserver o)
  {
    synchronized(requestObservers)
    {
      // removeElement drops only the first occurrence, so an observer added twice stays registered
      // once.
      if (requestObservers.contains(o))
        requestObservers.removeElement(o);
    }
  }
  
  /**
   * Call all requestRead()'s.
   */
   
  static public void postRequestRead(Request r)
  {
    synchronized(requestObservers)
    {
      // size() is re-read on each pass and the monitor is reentrant, so a callback that adds an
      // observer on this thread makes the new one be called in the same broadcast.
      for(int i=0; i<requestObservers.size(); i++)
      {
        RequestObserver o = (RequestObserver) requestObservers.elementAt(i);
        
        o.requestRead(r);
      }
    }
  }
  
  /**
   * Call all requestCompleted()'s.
   */
   
  static public void postRequestCompleted(Request r,Reply reply)
  {
    synchronized(requestObservers)
    {
      for(int i=0; i<requestObservers.size(); i++)
      {
        RequestObserver o = (RequestObserver) requestObservers.elementAt(i);
        
        // There is no catch, so an exception from one observer stops the loop and the remaining
        // observers are not called.
        o.requestCompleted(r,reply);
      }
    }
  }
  
  /**
   * Add observer.
   */
   
  static public void addInternalRequestObserver(RequestObserver o)
  {
    synchronized(internalRequestObservers)
    {
      internalRequestObservers.addElement(o);
    }
  }
  
  /**
   * Remove observer.
   */
   
  static public void removeInternalRequestObserver(RequestObserver o)
  {
    synchronized(internalRequestObservers)
    {
      if (internalRequestObservers.contains(o))
        internalRequestObservers.removeElement(o);
    }
  }
  
  /**
   * Call all requestRead()'s.
   */
   
  static public void postInternalRequestRead(Request r)
  {
    synchronized(internalRequestObservers)
    {
      for(int i=0; i<internalRequestObservers.size(); i++)
      {
        RequestObserver o = (RequestObserver) internalRequestObservers.elementAt(i);
        
        o.requestRead(r);
      }
    }
  }
  
  /**
   * Call all requestCompleted()'s.
   */
   
  static public void postInternalRequestCompleted(Request r,Reply reply)
  {
    synchronized(internalRequestObservers)
    {
      for(int i=0; i<internalRequestObservers.size(); i++)
      {
        RequestObserver o = (RequestObserver) internalRequestObservers.elementAt(i);
        
        o.requestCompleted(r,reply);
      }
    }
  }
  
  //////////////////////////////////////////////////
  ///// Chart events.
  //////////////////////////////////////////////////
  
  /**
   * List of ChartObservers.
   */
   
  private static Vector chartObservers = new Vector();

  /**
   * Add observer.
   */
   
  static public void addChartObserver(ChartObserver o)
  {
    synchronized(chartObservers)
    {
      chartObservers.addElement(o);
    }
  }
  
  /**
   * Remove observer.
   */
   
  static public void removeChartObserver(ChartObserver o)
  {
    synchronized(chartObservers)
    {
      if (chartObservers.contains(o))
        chartObservers.removeElement(o);
    }
  }
  
  /**
   * Call all chartChanged()'s.
   */
   
  static public void postChartChanged(String userName, String property)
  {
    synchronized(chartObservers)
    {
      for(int i=0; i<chartObservers.size(); i++)
      {
        ChartObserver o = (ChartObserver) chartObservers.elementAt(i);
        
        // As with request events, an observer that throws ends the broadcast for the rest.
        o.chartChanged(userName,property);
      }
    }
  }
}
