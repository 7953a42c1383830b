package telnovan.es.resources;

import telnovan.es.server.AgentContext;

import java.io.File;
import java.io.FileInputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import branorel.util.NFDebug;
import branorel.util.NFExprMatch;
import branorel.util.NFFile;
import branorel.util.NFKeyValue;
import branorel.util.NFToken;

/**
 * A factory creating Objects (which extend the Resource class) based on
 * the contents of the Resource configuration file (property "ResourceFile"),
 * which maps URL expressions to Resource class names.
 */
public class ResourceFactory {

    /** The cached root directory, returned as a String []. */
    private static volatile String rootDirs[] = null;
    /**
     * Index of the RootDir entry in rootDirs, which is 0 once the list is built.
     */
    private static int    defaultRootIndex = -1;

    private static File configFile = null;

    /** The cached layout info. */
    private static Vector resourceTable = null;
    private static long   configLastModified = -1;

    /**
     * A rootDir with this value means the URL already is the file path.
     */
    protected final static String NO_ROOT = ""; // not "/".

    //
    // Send debug outputs.
    //
    private static void logMessage(String msg) {
        NFDebug.print("ResourceFactory: " + msg);
    }

    /**
     * Canonicalize the 'file' value and attempt to map it to a specific Resource. 
     * If the resource cannot be found, return the file to some default resource.
     * @param agentContext the server context
     * @param rootDir  previously mapped root directory, or null
     * @param url      url of resource
     */
    public static Resource newResource(AgentContext agentContext,
                                       String rootDir, String url) {

        // Don't create a file that has an extra '.' or space at the end of the filename.
        if (File.separatorChar == '\\') {
            // Windows ignores a trailing dot or space in file names, so such a URL would reach the
            // same file under a different string; it is refused.
            if (url.charAt(url.length() - 1) == ' ' ||
                url.charAt(url.length() - 1) == '.') {
                return null;
            }
        }

        String fileString = resolveFilePath(agentContext, rootDir, url);
        // Error finding root.
        if (fileString == null) {
            return null;
        }

        // Form canonical path to file.
        File file = new File(fileString);
        if (file == null) {
            return null;
        }

        // Check for either RESERVED or CUSTOM Resource
        String resourceClass = findResourceMapping(agentContext, url);
        if (resourceClass != null) {
            // A configured mapping takes precedence over the directory and file defaults.
            return createResource(resourceClass, agentContext, url, file);
        }
    
        // Default directory/file
        String defaultClass;
        if (file.isDirectory()) {
            defaultClass = agentContext.getProperty("DirectoryResource", 
                                                    "telnovan.es.resources.DirectoryResource");
        } else {
            defaultClass = agentContext.getProperty("FileResource", 
                                                    "telnovan.es.resources.FileResource");
        }

        return createResource(defaultClass, agentContext, url, file);
    }

    //
    // Attempt to create an object of the named Resource class.
    //
    private static Resource createResource(String resourceClass,
                                           AgentContext agentContext,
                                           String url,
                                           File fid) {
        Class cls;
        try {
            cls = Class.forName(resourceClass);
            // The class needs a public no-argument constructor. Any failure to load or construct
            // it is logged and yields null.
            Object obj = cls.newInstance();
            if (!(obj instanceof Resource)) {
                logMessage(resourceClass + " does not extend" +
                                    " telnovan.es.resources.Resource");
                return null;
            }
            Resource resource = (Resource) obj;
            resource.setContext(agentContext, url, fid);

            return resource;
        }
        catch (Exception ex) {
            logMessage("Unable to load " + resourceClass);
        }
        return null;
    }

    /**
     * Search the predefined mappings for the URL pattern matching exceptions.
     */
    private static String findResourceMapping(AgentContext agentContext,
                                              String url) {
        // Load resource table
        Vector table = loadResourceTable(agentContext);
        if (table == null) {
            return null;
        }

        // Entries are tried in file order, so the first matching expression wins.
        for (int i = 0; i < table.size(); i++) {

            // Pull pair of strings
            NFKeyValue rvalue =  (NFKeyValue) table.elementAt(i);

            // Return the class of the first matching expression
            if (NFExprMatch.exprMatch((String) rvalue.key, url)) {
                return ((String) rvalue.value);
            } 

        } // ENDFOR

        // No match
        return null;
    }

    // 
    // Init the Resource configuration file.
    //
    private static synchronized Vector loadResourceTable(AgentContext agentContext) {

        // Already loaded table
        if (resourceTable != null) {
            // Once loaded, the table is returned as is on every later call.
            return resourceTable;
        }

        if (configFile == null) {
            String resourceFileName = agentContext.getProperty("ResourceFile", 
                                                               "etc/Resource.conf");
            // Resolved once. A relative name is taken against the process working directory.
            configFile = new File(resourceFileName);
        }

        if (configFile != null && 
            configFile.exists()) {

            // Table missing or file has changed
            if (resourceTable == null ||
                configLastModified < configFile.lastModified()) {
      
                if (resourceTable == null) {
                    resourceTable = new Vector();
                } else {
                    resourceTable.removeAllElements();
                }

                // Load the table
                try {

                    FileInputStream fis = new FileInputStream(configFile);
                    NFToken.loadTable(resourceTable, fis);
                    fis.close();

                } catch (Exception excp) {
                    logMessage("Unable to load " + configFile);
                    return null;
                } // END try/catch
            } else {

                // Cached version is unchanged
                return resourceTable;
            }
        } else {

            // Missing configFile
            return null;
        }

        // After loading, update the timestamp
        configLastModified = configFile.lastModified();

        return resourceTable;
    }


    /**
     * Map a completely relative URL (/cust/data/somefile.cdf) to the absolute
     * ROOT/cust/data/somefile or a previously mapped absolute path.
     * <p>
     * @param rootDir a previously mapped, absolute path to the RootDir or mapped-to servlet-container root.  If this value is null, implies that no mapping yet happened, or the client sent an altogether absolute URL.
     * @param url a possibly relative, possible absolute URL
     * @return java.lang.String the absolute path of the file, or null if such an absolute path cannot be found
     */
    private static String resolveFilePath(AgentContext agentContext, String rootDir, String url) {

        // A previously mapped root directory is simply prefixed.
        if (rootDir != null) { 

            // No root: the URL is the path
            if ("".equals(rootDir)) {
                // Any other rootDir is prefixed without a separator, so it must not end in one and
                // url must start with one.
                return url;
            }

            return new StringBuffer(rootDir).append(url).toString();
        }
    
        if (rootDirs == null) {
            // Initialize list the first time only.

            // Optional image cache root directory
            String cacheRootDir = agentContext.getProperty("ImageCacheRootDir");

            // Set-up RootDirs (comma-separated)
            StringTokenizer tok = new StringTokenizer(agentContext.getProperty("RootDirs", ""), ",");

            // Create array: +1 for RootDir, +1 for CacheRootDir if given
            String newDirs[] = new String[tok.countTokens() + 1 + (cacheRootDir == null ? 0 : 1)];
            // The default dir is at the head of the list
            defaultRootIndex = 0;
            // The list holds RootDir first, then RootDirs in the order given, then
            // ImageCacheRootDir last. For RootDir "root", RootDirs "a,b" and ImageCacheRootDir "c"
            // it is {"root", "a", "b", "c"}.
            newDirs[defaultRootIndex] = normalizeRoot(agentContext.getProperty("RootDir", "root"));

            // Set alternate root directories
            for (int i=1; tok.hasMoreTokens(); i++) {
                newDirs[i] = normalizeRoot(tok.nextToken());
            }

            // Append CacheRootDir (if specified)
            if (cacheRootDir != null) {
                newDirs[newDirs.length - 1] = normalizeRoot(cacheRootDir);
            }
            rootDirs = newDirs;
        }

        // Return a path to one of the root directories
        return resolveUnderRoots(url);
    }

    /**
     * Convert the root directory to HTTP file separators and remove a
     * trailing separator.
     */
    private static String normalizeRoot(String rootDir) {

        // Format non-'\' as '/'
        String newRoot = NFFile.httpFormat(rootDir);

        // Remove trailing '/' if present
        if (newRoot.endsWith(NFFile.httpFileSep)) {
            // Only one trailing separator is removed, so "root/" becomes "root", which matches
            // URLs that start with '/'.
            newRoot = newRoot.substring(0, newRoot.length() - 1);
        }

        return newRoot;
    }


    /**
     * Try to resolve a file name under the given RootDirs. For security, check
     * to see that the new URL still starts with a RootDir before returning it.
     */
    private static String resolveUnderRoots(String url) {

        // Ensure a leading file separator on the URL.
        if (!url.startsWith(NFFile.httpFileSep)) {
            url = NFFile.httpFileSep + url;
        }

        // First real file separator after '/' (variable depth)
        int firstSep = url.indexOf(NFFile.httpFileSep, 1);
        String baseDirStr = null;
        if (firstSep != -1) {
            // The first path segment: for "/cust/data/x.cdf" it is "cust". A URL with no second
            // '/' has none.
            baseDirStr = url.substring(1, firstSep);
        }

        String dataBaseDir = null;
        File file, dataFile;
        int i = 0;
        while (rootDirs != null && i < rootDirs.length) {
            // Test the applicability first (right away)
            File rootDir = (new File(rootDirs[i])).getAbsoluteFile();

            String applyToUrl = new StringBuffer(rootDirs[i]).append(url).toString();
            file = new File(applyToUrl);
            dataFile = (baseDirStr == null ? null : new File(rootDirs[i], baseDirStr));

            // Security check against '..'.
            boolean isRootOK = isUnderRoot(rootDir, file);

            if (isRootOK) {
                // Found file under rootDir
                if (file.exists()) {
                    // The first root in list order that holds the file wins.
                    return applyToUrl;
                } else if (dataFile != null && 
                           dataFile.exists() && 
                           dataFile.isDirectory()) {

                    // Save found root directory and continue
                   if (dataBaseDir == null) {
                       // Otherwise the first root that holds the URL's top-level directory is kept
                       // as the fallback.
                       dataBaseDir = rootDirs[i];
                   }
                }
            }

            // Next
            i++;
        } // ENDWHILE


        // Return the first found directory
        if (dataBaseDir != null) {
            // This root already passed the containment check in the loop.
            return dataBaseDir + url;

        // Not found: map to the default root
        } else if (rootDirs != null && rootDirs.length > defaultRootIndex) {
            String defaultPath = rootDirs[defaultRootIndex] + url;
            File defaultRoot = (new File(rootDirs[defaultRootIndex])).getAbsoluteFile();
            // The default path is checked too, since the URL may still step outside the root with
            // "..".
            if (!isUnderRoot(defaultRoot, new File(defaultPath))) {
                return null;
            }
            return defaultPath;
        }

        // No root directories
        return null;
    }

    /**
     * Check that the canonical path of the file lies within the root directory.
     */
    private static boolean isUnderRoot(File rootDir, File file) {
        try {
            // Canonical paths resolve ".." and symbolic links before the comparison.
            String realRootDir = rootDir.getCanonicalPath();
            String realFile    = file   .getCanonicalPath();
            // The trailing separator keeps a sibling such as /srv/root2 from passing as inside
            // /srv/root.
            String rootPrefix  = realRootDir.endsWith(File.separator)
                ? realRootDir : realRootDir + File.separator;
            return realFile.equals(realRootDir) || realFile.startsWith(rootPrefix);
        } catch (Exception excp) {
            // A path that cannot be resolved counts as outside the root.
            return false;
        }
    }
}
