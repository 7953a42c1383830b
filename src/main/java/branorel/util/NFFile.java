/*
 * Converts file paths from the local separator to the forward slash used in HTTP paths.
 */
package branorel.util;

import java.io.File;

/**
 * File name separators of the local file system and of HTTP paths.
 */
public class NFFile
{
    /** The separator of the local file system ("/" or "\"). */
    public static final String localFileSep = File.separator;

    /** The separator of HTTP paths. */
    public static final String httpFileSep = "/";

    /**
     * Returns the path with every local or Windows separator turned into the HTTP separator,
     * e.g. "root\projects\a.cdl" gives "root/projects/a.cdl".
     */
    public static String httpFormat(String path)
    {
        if (path == null)
            return null;
        // The second replace turns backslashes into slashes even where the local separator is '/',
        // so Windows-style paths from any host come out in HTTP form.
        return path.replace(File.separatorChar, '/').replace('\\', '/');
    }
}
