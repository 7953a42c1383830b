/*
 * Holds the library version as a constant string.
 */
package branorel.util;

/**
 * The library version, as it follows the product name in a licence text.
 */
public class NFVersion
{
    public static final String version = "1.0";
}
