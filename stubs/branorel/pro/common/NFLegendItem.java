// Stand-in of the chart engine: a legend item, written as the CDL tuple ("text",symbol,color).
package branorel.pro.common;

import java.awt.Color;

import branorel.util.NFParam;

public class NFLegendItem extends NFBaseClass implements NFCDLGenerator {

  protected String text;
  protected int symbol;
  protected Color color;

  public NFLegendItem (String text, int symbol, Color color) {
    this.text = text;
    this.symbol = symbol;
    this.color = color;
  }

  public void setText (String text) {
    this.text = text;
  }

  /** The item as a CDL tuple; a missing text or color is null. */
  public String getCDL () {
    StringBuffer buf = new StringBuffer ("(");
    buf.append (text == null ? "null" : "\"" + NFParam.doEscapes (text) + "\"");
    buf.append (",").append (symbol).append (",");
    buf.append (color == null ? "null" : "x" + Integer.toHexString (0x1000000 | color.getRGB () & 0xffffff).substring (1));
    return buf.append (")").toString ();
  }
}
