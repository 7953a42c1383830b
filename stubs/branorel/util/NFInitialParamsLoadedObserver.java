// Stand-in of the chart engine: told when a parameter table has loaded its initial parameters.
package branorel.util;

public interface NFInitialParamsLoadedObserver {

  /** The initial parameters of obj (an NFLoadParams) are loaded. */
  public void initialParamsLoaded (Object obj);

  /** Loading the initial parameters of obj (an NFLoadParams) failed. */
  public void initialParamsLoadFailure (Object obj, String message);
}
