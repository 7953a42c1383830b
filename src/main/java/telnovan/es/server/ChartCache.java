package telnovan.es.server;

import java.util.Vector;

import branorel.graphics.NFGraph;
import branorel.util.NFGlobal;

/**
 * <p>Maintains a cache of charts so that they do not need
 * to be created each time they are demanded.  A client
 * interface is provided to <tt>get</tt>/<tt>put</tt> charts
 * and to purge the cache down to its maximum size.</p>
 */
 
public class ChartCache
{
  //////////////////////////////////////////////////
  ///// Instance data.
  //////////////////////////////////////////////////
  
  /**
   * Number of chart types.
   */
     
  protected static int MAX_TYPES = NFGlobal.classSymbol.length-1;
  
  /**
   * Number of charts of each type in the cache.
   */
   
  protected int counts[] = new int[MAX_TYPES];
  
  /**
   * Cached charts, most recently added first.
   */
   
  protected Vector charts = null;
  
  /**
   * Maximum number of charts.
   */
  
  protected int maxCharts = 0;
  
  /**
   * Enable debug messages.
   */
   
  protected static boolean debug = false;
  
  //////////////////////////////////////////////////
  ///// Static factory methods.
  //////////////////////////////////////////////////
  
  /**
   * Current cache, if any.
   */
  
  protected static ChartCache defaultChartCache = null;
  
  /**
   * Sync object.
   */
   
  protected static Object defaultChartCacheLock = new Object();
  
  /**
   * Set default chart cache.
   */
   
  public static ChartCache createDefault(int maxCharts)
  {
    synchronized (defaultChartCacheLock)
    {
      // Replaces any previous default; callers already holding the old cache keep using it.
      defaultChartCache = new ChartCache(maxCharts);
      
      return defaultChartCache;
    }
  }
  
  /**
   * Create <tt>maxCharts</tt> cache.
   */
   
  public ChartCache(int maxCharts)
  {
    this.maxCharts = maxCharts;
    
    charts = new Vector(maxCharts);
  }
  
  /**
   * Return default chart cache (may be null if
   * <tt>createDefault(int maxCharts)</tt> is not called.
   */
   
  public static ChartCache getDefault()
  {
    synchronized (defaultChartCacheLock)
    {
      return defaultChartCache;
    }
  }
  
  //////////////////////////////////////////////////
  ///// Chart cache methods.
  //////////////////////////////////////////////////
  
  /**
   * Return a chart from the cache of type <tt>type</tt>,
   * or null if none available.
   * The chart <b>must be</b> added back to the cache by calling
   * <tt>put(NFGraph)</tt>.  The user is <b>not</b> allowed to
   * store a reference to the chart returned.
   */
   
  public NFGraph get(int type)
  {
    // counts is indexed by type-1, one slot per type.
    if ((type < 1) || (type > MAX_TYPES))
      return null;
      
    // The count lets a request for an uncached type return without scanning; the scan starts at
    // the front, so the most recently returned chart of that type is reused first.
    synchronized (charts)
    {
      // None left?
      
      if (counts[type-1] == 0)
        return null;
      
      // Try to find one.
      
      for (int i=0; i<charts.size(); i++)
      {
        NFGraph g = (NFGraph) charts.elementAt(i);
        
        if (getType(g) == type)
        {
          // Removal gives the caller sole use until put() returns it; counts must drop with it to
          // match the Vector's contents.
          charts.removeElementAt(i);
          counts[type-1]--;
          
          return g;
        }
      }
    }
    
    return null;
  }
  
  /**
   * Add a chart back to the cache.
   */
   
  public void put(NFGraph g)
  {
    int type = getType(g);
    
    if ((type >= 0) && (type <= MAX_TYPES))
    {
      // The chart is cleaned before other callers of get() can see it.
      g.clean();
      
      synchronized (charts)
      {
        // Newest goes first, so purge() trimming the tail drops the least recently returned
        // charts. Unknown types (getType -1) are never cached.
        charts.insertElementAt(g,0);
        counts[type-1]++;
      }
    }
  }
  
  /**
   * Clear all the charts in the cache, e.g., charts
   * must be regenerated so the cache does not return
   * any charts.
   */
   
  public void clear()
  {
    synchronized (charts)
    {
      for (int i=0; i<counts.length; i++)
        counts[i] = 0;
        
      charts.removeAllElements();
    }
  }
  
  /**
   * Purge excess charts on idle server.
   */
   
  public void purge()
  {
    synchronized (charts)
    {
      // Entries past maxCharts are about to be cut off by setSize, so their types are uncounted
      // first.
      for (int i=maxCharts; i<charts.size(); i++)
      {
        NFGraph g = (NFGraph) charts.elementAt(i);
        
        if (g != null)
          counts[getType(g)-1]--;
      }
      
      // With fewer than maxCharts entries, setSize pads with nulls; get() passes over them because
      // getType(null) is -1, and the null check above skips them.
      charts.setSize(maxCharts);
    }
  }
  
  //////////////////////////////////////////////////
  ///// Utility methods.
  //////////////////////////////////////////////////
  
  /**
   * Return the graph type number for a given <tt>NFGraph</tt>
   * object, or -1 if unknown.
   */
   
  public static int getType(NFGraph g)
  {
    if (g == null)
      return -1;
      
    String classname = g.getClass().getName();
    
    // The type is the position of the exact class name in graphClassNames; subclasses map to -1.
    for (int i=0; i<NFGlobal.graphClassNames.length; i++)
      if (NFGlobal.graphClassNames[i].equals(classname))
        return i;
        
    return -1;
  }
  
  /**
   * Print a debug message when debugging is enabled.
   */
   
  protected static void debug(String msg)
  {
    if (debug)
      System.out.println("ChartCache:"+msg);
  }
}
