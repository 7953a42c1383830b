/*
 * Writes a java.awt.Color as a parenthesized list of its 0-255 components for CDL text.
 */
package branorel.util;

import java.awt.Color;

/**
 * Colors in CDL form.
 */
public class NFColor
{
    /**
     * Returns the CDL form of a color: "(r,g,b)", or "(r,g,b,a)" when the color is not opaque;
     * "null" for a null color. E.g. red gives "(255,0,0)".
     */
    public static String toString(Color c)
    {
        if (c == null)
            return "null";
        StringBuffer buf = new StringBuffer();
        buf.append('(');
        buf.append(c.getRed()).append(',');
        buf.append(c.getGreen()).append(',');
        buf.append(c.getBlue());
        // Alpha is added only when it is not 255, so red with alpha 128 gives "(255,0,0,128)".
        if (c.getAlpha() != 255)
            buf.append(',').append(c.getAlpha());
        buf.append(')');
        return buf.toString();
    }
}
