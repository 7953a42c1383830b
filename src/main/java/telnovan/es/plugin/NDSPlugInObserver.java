/*
 * Callback invoked by NDSPlugIn.fireUpdated on each registered observer.
 */
package telnovan.es.plugin;

public interface NDSPlugInObserver
{
    public void plugInUpdated();
}
