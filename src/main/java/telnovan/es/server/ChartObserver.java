package telnovan.es.server;

/**
 * Interface for all observers of chart properties changing.
 */
 
public interface ChartObserver
{
  /**
   * Called when chart property is modified.
   */
   
  public void chartChanged(String userName, String property);
}
