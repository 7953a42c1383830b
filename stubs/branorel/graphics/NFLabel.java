// Stand-in of the chart engine: a text with its color, font, justification and box.
package branorel.graphics;

import java.awt.Color;
import java.awt.Font;

public class NFLabel {

  public static final int RIGHT = 0;
  public static final int LEFT = 1;
  public static final int CENTER = 2;

  protected String text;
  protected Color color;
  protected Font font;
  protected int justify;
  protected NFRegion region;

  public NFLabel (String text, Color color, Font font, int justify, NFRegion region) {
    this.text = text;
    this.color = color;
    this.font = font;
    this.justify = justify;
    this.region = region;
  }

  public String getText () { return text; }

  public Color getColor () { return color; }

  public Font getFont () { return font; }

  /** RIGHT (0), LEFT (1) or CENTER (2). */
  public int getJustify () { return justify; }

  /** The box drawn behind the text, or null. */
  public NFRegion getRegion () { return region; }
}
