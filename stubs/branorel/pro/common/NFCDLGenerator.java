// Stand-in of the chart engine: an object that writes itself as CDL.
package branorel.pro.common;

public interface NFCDLGenerator {

  public String getCDL ();
}
