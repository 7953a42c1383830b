package telnovan.es.util;

import telnovan.es.db.AclRecord;
import telnovan.es.db.InternalAclDatabase;
import telnovan.es.db.InternalDatabase;
import telnovan.es.resources.ChartResource;
import telnovan.es.resources.DirectoryResource;
import telnovan.es.resources.FileResource;
import telnovan.es.resources.NDSResource;
import telnovan.es.resources.Resource;
import telnovan.es.resources.TextTableResource;
import telnovan.es.server.ServerReplyUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import branorel.util.NFDebug;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class ProjectUtil {
    
    /**
     * Root URL of the project tree; it starts and ends with a slash, so PROJECTS + name gives
     * "/projects/name". It is not final, and every project URL and listing in this class is built
     * from it, so changing it moves all of them at once.
     */
    public static String PROJECTS   = "/projects/";
    
    // results
    public static final String INVALID_RENAME       = "invalidRename";
    /**
     * Result codes that createProject, createFile, createDirectory, copy, rename, renameProject
     * and copyProject return as strings; SUCCESS marks a completed operation and each other code
     * names the kind of refusal or failure.
     */
    public static final String INVALID_RENAME_NAME  = "invalidRenameName";
    public static final String INVALID_CREATE       = "invalidCreate";
    public static final String INVALID_COPY     	= "invalidCopy";
    public static final String RENAME_EXISTS        = "renameExists";
    public static final String CREATE_EXISTS        = "createExists";
    public static final String FILE_EDITED      	= "fileEdited";
    public static final String COPY_EXISTS      	= "copyExists";
    public static final String SUCCESS              = "Success";
    
    // file types
    public static final int CHART           = 1;
    /**
     * Type codes returned by the two getFileType methods. Neither method ever returns ALL, which
     * is the wildcard filter for getProjectContentList. PAGE comes only from the name-based
     * overload, and DIRECTORY only from the resource-based one.
     */
    public static final int TABLE           = 2;
    public static final int DATA            = 3;
    public static final int ALL         	= 0;
    public static final int JSP         	= 4;
    public static final int XML         	= 5;
    public static final int IMAGE       	= 6;
    public static final int HTML        	= 7;
    public static final int OTHER       	= 8;
    public static final int TEXT        	= 9;
    public static final int DIRECTORY   	= 10;
    public static final int PAGE        	= 11;
    public static final int BINARY      	= 12;
    /**
     * Maps each type code, boxed as an Integer, to a display label. It is filled once when the
     * class loads, holds one entry for each of the thirteen codes, and labels PAGE as "PGL".
     */
    public static Hashtable fileTypes 	= null;
    static {
        fileTypes = new Hashtable();
        fileTypes.put(new Integer(CHART),       "Chart");
        fileTypes.put(new Integer(TABLE),       "Table");
        fileTypes.put(new Integer(DATA),        "Data");
        fileTypes.put(new Integer(ALL),         "All");
        fileTypes.put(new Integer(JSP),         "JSP");
        fileTypes.put(new Integer(XML),         "XML");
        fileTypes.put(new Integer(IMAGE),       "Image");
        fileTypes.put(new Integer(HTML),        "HTML");
        fileTypes.put(new Integer(OTHER),       "Other");
        fileTypes.put(new Integer(TEXT),        "Text");
        fileTypes.put(new Integer(PAGE),        "PGL");
        fileTypes.put(new Integer(DIRECTORY),   "Directory");
        fileTypes.put(new Integer(BINARY),      "Binary");
    }
    
    // file extensions
    protected static final String[] tableExtensions = {"tbl"};
    /**
     * Extensions are stored in lowercase and without the dot, because fileHasExtension lowercases
     * the file name and adds the dot itself. getFileType(String) uses these lists, but
     * getFileType(Resource) checks its own literal extensions, so a FileResource named "scan.tga"
     * is OTHER there while the string "scan.tga" is IMAGE.
     */
    protected static final String[] chartExtensions = {"cdl", "cdx"};
    protected static final String[] dataExtensions  = {"nds", "ndx"};
    protected static final String[] imageExtensions = {"png", "jpg", "jpeg", "bmp", "tga", "gif", "tiff"};
    protected static final String[] pageExtensions  = {"pgl"};
    protected static final String[] jspExtensions   = {"jsp"};
    protected static final String[] xmlExtensions   = {"xml"};
    protected static final String[] htmlExtensions  = {"html", "htm"};
    protected static final String[] textExtensions  = {"txt"};
    protected static final String[] binaryExtensions  = {"zip"};
    protected static final String[] cssExtensions 	= {"css"};
    
    // project
    
    public static Resource getProject(String name) {
        // A null result means the server returned no resource, or the resource has no file, or its
        // file lies outside the projects folder.
        return insideProjects(ServerReplyUtil.getResource(PROJECTS + name));
    }
    
    public static Resource getResource(String projectName, String resourceName) {
        // resourceName may contain slashes to reach nested items. Segments such as ".." are
        // resolved by the canonical path check in insideProjects, so a name that climbs out of the
        // projects folder yields null.
        return insideProjects(ServerReplyUtil.getResource(PROJECTS + projectName + "/" + resourceName));
    }
    
    // returns the resource only if its file lies inside the projects folder, otherwise null
    private static Resource insideProjects(Resource r) {
        // The projects root is looked up again on every call. If the root, its file or the
        // candidate's file cannot be obtained, the resource is refused.
        if (r == null) return null;
        Resource projects = ServerReplyUtil.getResource(PROJECTS);
        if (projects == null || projects.getFile() == null || r.getFile() == null) return null;
        return checkDirectory(projects.getFile(), r.getFile()) == null ? null : r;
    }
    
    public static String getName(Resource r) {
        return getName(r, null);
    }
    
    // NOTE: if prepend is passed, then we assume the name is for a file inside the project and
    // prepend the project relative name:
    // e.g. resource /projects/myproject/stuff/mychart.cdx -> stuff/mychart.cdx
    public static String getName(Resource r, String prepend) {
        
        if (r == null) return "";
        
        // Without a matching prepend, the result is the text after the last slash:
        // "/projects/p/a/b.cdx" gives "b.cdx", a URL ending in "/" gives "", and a URL with no
        // slash is returned whole. With prepend "p", the same URL gives "a/b.cdx", and a URL
        // outside "/projects/p/" falls back to its last segment.
        String url = r.getURL();
        
        if (prepend != null) {
            String base = PROJECTS + prepend + "/";
            if (url.startsWith(base)) {
                return url.substring(base.length());
            }
        }
        
        return url.substring(url.lastIndexOf("/")+1);
    }
    
    public static boolean isValidDirectoryName(String s) {
        return isValid(s, false);
    }
    
    public static boolean isValidFileName(String s) {
        return isValid(s, true);
    }
    
    /**
     * A name fails if it is null, blank after trimming, or longer than 256 characters. Every
     * character must be a Unicode letter or digit, a space character, '-' or '_', and file names
     * may also use '.'. Because '/' is never accepted, a valid name is always a single path
     * segment; "my chart.cdx" passes as a file name but fails as a directory name.
     */
    protected static boolean isValid(String s, boolean includePeriods) {
        // Length is measured before trimming, so leading and trailing spaces count toward the 256
        // limit and are kept as part of the name.
        if((s==null) || (s.trim().length() == 0) || (s.length() > 256)) {
            return false;
        } else {
            String srcString = s;
            for(int i=0;i<srcString.length();i++) {
                char ch = srcString.charAt(i);
                boolean goodName = false;
                if(Character.isLetterOrDigit(ch))
                    goodName = true;
                if(Character.isSpaceChar(ch))
                    goodName = true;
                if(ch == '-' || ch == '_')
                    goodName = true;
                if(includePeriods && ch == '.')
                    goodName = true;
                
                if(!goodName)
                    return false;
            }
            return true;
        }
    }
    
    /**
     * The instanceof tests run in the order shown, so a resource that matches more than one class
     * takes the first match. The extension is consulted only when the FileResource branch is
     * reached, and a null resource or an unmatched class gives OTHER.
     */
    public static int getFileType(Resource resource) {
        
        int result = OTHER;
        
        if (resource == null) return result;  // nothing
        
        if (resource instanceof NDSResource) {
            
            result = DATA;
            
        } else if (resource instanceof ChartResource) {
            
            result = CHART;
            
        } else if (resource instanceof TextTableResource) {
            
            result = TABLE;
            
        } else if (resource instanceof DirectoryResource) {
            
            result = DIRECTORY;
            
        } else if (resource instanceof FileResource) {
            
            // The extension is the lowercased text after the last period: "Report.Final.HTM"
            // yields "htm" and so HTML. A name with no period yields "" and ends as OTHER.
            String ext = "";
            String name = getName(resource);
            int ind = name.lastIndexOf(".");
            if (ind >= 0) ext = name.substring(ind+1).toLowerCase();
            
            if (ext.equals("jsp")) {
                
                result = JSP;
                
            } else if (ext.equals("html") || ext.equals("htm")) {
                
                result = HTML;
                
            } else if (ext.equals("bmp") || ext.equals("jpg") || ext.equals("gif") ||
            ext.equals("jpeg")|| ext.equals("png") || ext.equals("tiff")) {
                
                result = IMAGE;
                
            } else if (ext.equals("txt")) {
                
                result = TEXT;
                
            } else if (ext.equals("xml")) {
                
                result = XML;
                
            } else if (isBinaryName(name)) {
                
                result = BINARY;
            }
        }
        
        return result;
    }
    
    /**
     * Classifies by name alone and ignores case. The extension lists do not overlap, so the order
     * of the tests never changes the answer. It never returns DIRECTORY or ALL, and a name without
     * a listed extension, such as "README", gives OTHER.
     */
    public static int getFileType(String fileName) {
        
        if (isPageName(fileName)) {
            return PAGE;
        }
        
        if (isHTMLName(fileName)) {
            return HTML;
        }
        
        if (isImageName(fileName)) {
            return IMAGE;
        }
        
        if (isChartName(fileName)) {
            return CHART;
        }
        
        if (isTextName(fileName)) {
            return TEXT;
        }
        
        if (isXMLName(fileName)) {
            return XML;
        }
        
        if (isDataName(fileName)) {
            return DATA;
        }
        
        if (isTableName(fileName)) {
            return TABLE;
        }
        
        if(isJSPName(fileName)) {
            return JSP;
        }
        
        if(isBinaryName(fileName)) {
            return BINARY;
        }
        
        return OTHER;
    }
    
    public static boolean isPageName(String fileName) {
        return fileHasExtension(fileName, pageExtensions);
    }
    
    public static boolean isXMLName(String fileName) {
        return fileHasExtension(fileName, xmlExtensions);
    }
    
    public static boolean isChartName(String fileName) {
        return fileHasExtension(fileName, chartExtensions);
    }
    
    public static boolean isHTMLName(String fileName) {
        return fileHasExtension(fileName, htmlExtensions);
    }
    
    public static boolean isJSPName(String fileName) {
        return fileHasExtension(fileName, jspExtensions);
    }
    
    public static boolean isDataName(String fileName) {
        return fileHasExtension(fileName, dataExtensions);
    }
    
    public static boolean isTextName(String fileName) {
        return fileHasExtension(fileName, textExtensions);
    }
    
    public static boolean isTableName(String fileName) {
        return fileHasExtension(fileName, tableExtensions);
    }
    
    public static boolean isImageName(String fileName) {
        return fileHasExtension(fileName, imageExtensions);
    }
    
    public static boolean isBinaryName(String fileName) {
        return fileHasExtension(fileName, binaryExtensions);
    }
    
    public static boolean isCssName(String fileName) {
    	return fileHasExtension(fileName, cssExtensions);
    }
    
    /**
     * Matches a suffix made of "." plus an extension after lowercasing the name, so "Sales.CDX"
     * matches "cdx" but a file named just "cdx" does not. A null fileName throws
     * NullPointerException whenever the list is non-empty.
     */
    public static boolean fileHasExtension(String fileName, String[] extensions) {
        for (int i = 0; i < extensions.length; i++) {
            if (fileName.toLowerCase().endsWith("." + extensions[i])) return true;
        }
        return false;
    }
    
    // this tells us if authenication is turned on for a particular project resource
    public static String getMode(Resource resource) {
        // A new ACL database object is created on each call and queried by the resource URL. Any
        // exception, including one caused by a null resource, is swallowed and leaves acl null.
        // The result is therefore "Enabled" only when a record is found and getDisableSecurity()
        // on it returns false.
        InternalDatabase database = new InternalAclDatabase();
        AclRecord acl = null;
        try {
            acl = (AclRecord)database.select(resource.getURL());
        } catch (Exception e) { }
        return (acl == null || acl.getDisableSecurity()) ? "Disabled" : "Enabled";
    }
    
    // returns the file only if it lies inside the base directory, otherwise null
    public static File checkDirectory(File base, String name) {
        // A relative name here resolves against the process working directory, not against base.
        // Pass an absolute path, or use the File overload with a File already built from base.
        return checkDirectory(base, new File(name));
    }
    
    public static File checkDirectory(File base, File name) {
        try {
            // Canonical paths resolve "." and ".." segments, and symbolic links where the platform
            // supports them, before the comparison. The separator is appended to the base so that
            // "/srv/projects2/x" does not count as inside "/srv/projects", while a path equal to
            // the base is accepted. Any exception, such as an IOException from canonicalization,
            // gives null. On success the original name object is returned, not its canonical form.
            String p1 = base.getAbsoluteFile().getCanonicalPath();
            String p2 = name.getAbsoluteFile().getCanonicalPath();
            String prefix = p1.endsWith(File.separator) ? p1 : p1 + File.separator;
            if (!p2.equals(p1) && !p2.startsWith(prefix)) return null;
        } catch (Exception ex) {
            return null; // bad
        }
        return name;
    }
    
    
    // workbench manipulation methods
    
    protected static boolean delete(String name) {
        // Deletion is a DELETE request to the server for a URL such as "/projects/p/a.txt".
        // Success means only that no exception was thrown; the reply itself is not examined.
        try {
            ServerReplyUtil.getServerReply("DELETE", name, null, null, null, null);
            return true;
        } catch (Exception e) {
            logError("delete error - " + e.getMessage());
            return false;
        }
    }
    
    /**
     * The path is resolved against the target's own file, so it may name nested directories
     * such as "a/b". True is returned whenever the boundary check passes; the mkdirs result is not
     * consulted.
     */
    protected static boolean makeDirectory(Resource target, String path) {
        if (target == null) return false;
        
        File base = target.getFile();
        File name = new File(base, path);
        
        // check for type boundary
        File result = checkDirectory(base, name);
        // A path such as "../other" canonicalizes to a location outside base, so it is refused
        // before any folder is created.
        if (result == null) return false;
        name.mkdirs();
        return true;
    }
    
    /**
     * Renames the target in place inside its parent folder, and checks `to` against that parent:
     * "x/../y" stays inside, but "../y" is refused. No resource locks are taken, and the result is
     * the value File.renameTo returns. This is used for directories and for whole projects.
     */
    protected static boolean renameDirectory(Resource target, String to) {
        if (target == null) return false;
        
        File base = target.getFile().getParentFile();
        File name = new File(base, to);
        
        // check for type boundary
        File result = checkDirectory(base, name);
        if (result == null) return false;
        
        return target.getFile().renameTo(name);
    }
    
    protected static boolean copy (File src, File dest) {
        // File.equals compares the abstract paths as written, so this test catches only a
        // destination spelled the same way as the source.
        if(!src.exists() || src.equals(dest))
            return false;
        
        FileInputStream srcFis = null;
        FileOutputStream destFos = null;
        
        try
        {
            srcFis = new FileInputStream(src);
            // Missing parent folders of the destination are created first. A destination with no
            // parent makes getParentFile() null, and the resulting exception is caught, giving
            // false.
            dest.getParentFile().mkdirs(); // create path if does not exist!
            destFos = new FileOutputStream(dest);
            
            int i;
            
            // Copies one byte per read call until read() returns -1 at the end of the stream. The
            // output stream truncates the destination, so the copy is written from the start.
            while( (i=srcFis.read()) != -1) {
                destFos.write(i);
            }
            
            srcFis.close();
            destFos.close();
            
            return true;
        } catch(Exception e) {
            // On failure each stream is closed separately, so a failing close on one does not skip
            // the other. The destination may keep whatever bytes were written before the error.
            try { if(srcFis != null) srcFis.close(); } catch(Exception ex) {}
            try { if(destFos != null) destFos.close(); } catch(Exception ex) {}
            return false;
        }
    }
    
    /**
     * Holds a read lock on the source and a write lock on the target for the whole copy, taking
     * them in that order and releasing them in reverse. The chart's companion file is therefore
     * copied under the same locks.
     */
    protected static boolean copy(Resource from, Resource to)
    {
        if (from == null || to == null)
            return false;
        
        from.acquireReadLock();
        to.acquireWriteLock();
        
        boolean result = copy(from.getFile(), to.getFile());
        
        // copy plvar file
        if (result && getFileType(from) == CHART && getFileType(to) == CHART) {
            // For chart-to-chart copies, the companion file is found by replacing everything from
            // the last period of the full path: "/data/p/sales.cdx" pairs with
            // "/data/p/sales.variables". The result of this copy is ignored, so a chart without a
            // companion file still copies successfully.
            ProjectUtil.copy(new File(from.getFile().getPath().substring(0,from.getFile().getPath().lastIndexOf(".")) + ".variables"), new File(to.getFile().getPath().substring(0,to.getFile().getPath().lastIndexOf(".")) + ".variables"));
        }
        
        to.releaseWriteLock();
        from.releaseReadLock();
        
        return result;
    }
    
    /**
     * Copies a directory within one project, where from and to are project-relative paths. Any
     * existing target is deleted and the target folder is created. Each listed entry then goes
     * through copy(project, ...), which calls back here for subfolders, so the tree is copied
     * depth first. Because of the && in the loop, entries after the first failure are not copied
     * at all, and a null listing entry counts as a failure. An empty source gives true once the
     * folder exists.
     */
    protected static boolean copyDirectory(String project, String from, String to)
    {
        Resource pResource = getProject(project);
        Resource fromDirectory = ProjectUtil.getResource(project, from);
        
        if (pResource == null || fromDirectory == null)
            return false;
        
        if (exists(project, to)) {
            if (!deleteResource(project, to))
                return false;
        }
        
        boolean bCopy = ProjectUtil.makeDirectory(pResource, to);
        
        if(bCopy) {
            // getDirectoryListing returns an empty vector on error, so an unreadable source looks
            // like an empty one and the copy still reports success.
            Vector vFiles = getDirectoryListing(fromDirectory.getURL());
            for(int i = 0; vFiles != null && i < vFiles.size(); i++) {
                Resource tmpFile = (Resource)vFiles.elementAt(i);
                
                if (tmpFile == null)
                    bCopy = false;
                else
                    bCopy = bCopy && copy(project, from + "/" + ProjectUtil.getName(tmpFile),
                    to + "/" + ProjectUtil.getName(tmpFile));
            }
        }
        
        return bCopy;
    }
    
    /**
     * Copies a directory from project `from` into project `to` under the same relative path
     * fromDirString, replacing any directory already there. Entries are copied through copy2,
     * which comes back here for subfolders. As in copyDirectory, the first failure stops the
     * remaining entries from being copied.
     */
    protected static boolean copyDirectory2(String from, String fromDirString, String to)
    {
        // Get Parent Directories and Directories
        Resource brResourceFrom = getProject(from);
        Resource brResourceTo = getProject(to);
        Resource brResourceFromDirectory = ProjectUtil.getResource(from, fromDirString);
        
        if (brResourceFrom == null || brResourceFromDirectory == null || brResourceTo == null)
            return false;
        
        // Delete duplicate
        {
            if (exists(to, fromDirString)) {
                if (!deleteResource(to, fromDirString))
                    return false;
            }
        }
        
        // Make Directory in To.
        boolean bCopy = ProjectUtil.makeDirectory(brResourceTo, fromDirString);
        
        if(bCopy) {
            
            Vector vFiles = getDirectoryListing(brResourceFromDirectory.getURL());
            for(int i = 0; vFiles != null && i < vFiles.size(); i++) {
                Resource tmpFile = (Resource)vFiles.elementAt(i);
                if(tmpFile == null)
                    bCopy = false;
                else
                    bCopy = bCopy && copy2(from, fromDirString + '/' + ProjectUtil.getName(tmpFile), to);
            }
        }
        
        return bCopy;
    }
    
    
    // Sometimes we have to copy files to new ones.  Make sure that
    // if we are copying from a chart file "ParamTest.cdx" to
    // "DummyTest", that the target keeps the ".cdx" extension.
    protected static boolean copy(String project, String from, String to)
    {
        
        // The name is cut at the first period of `to`: copying "ParamTest.cdx" to "Dummy.v2.bak"
        // gives "Dummy.cdx", and "DummyTest" gives "DummyTest.cdx". Only ".cdx" sources trigger
        // this; files with other extensions are copied to `to` unchanged.
        if( (from.endsWith(".cdx")) && !(to.endsWith(".cdx")) ) {
            if(to.indexOf(".") > -1) {
                to = to.substring(0, to.indexOf(".")) + ".cdx";
            } else {
                to += ".cdx";
            }
        }
        
        Resource rFrom = getResource(project, from);
        if(rFrom == null)
            return false;
        
        boolean result = false;
        
        // A directory source goes to copyDirectory, which copies the tree entry by entry back
        // through this method.
        if(getFileType(rFrom) == DIRECTORY) {
            result = copyDirectory(project, from, to);
        }
        else {
            // The target must resolve through getResource, which means the server returns a
            // resource for the path and its file lies inside the projects folder. Otherwise
            // nothing is copied.
            Resource rTo = getResource(project, to);
            if(rTo == null) {
                result = false;
            }
            else {
                result = copy(rFrom, rTo);
            }
        }
        return result;
    }
    
    // We need a function that is the same as copy(), but switches
    // the arguments from and to, so we can copy things over between
    // projects.
    protected static boolean copy2(String from, String fromFileString, String to)
    {
        // Unlike copy, this does no ".cdx" rewriting, because the target keeps the source's name.
        // fromFileString is resolved in both projects: in `from` for reading and in `to` for
        // writing.
        Resource rFrom = getResource(from, fromFileString);
        if(rFrom == null)
            return false;
        
        boolean result = false;
        
        if(getFileType(rFrom) == DIRECTORY) {
            result = copyDirectory2(from, fromFileString, to);
        }
        else {
            Resource rTo = getResource(to, fromFileString);
            
            if(rTo == null) {
                result = false;
            }
            else {
                result = copy(rFrom, rTo);
            }
        }
        
        return result;
    }
    
    /**
     * Charts are moved by copying, which also brings their companion ".variables" file, and then
     * removing the source. Any other resource is moved with File.renameTo. A null on either side
     * gives false.
     */
    protected static boolean rename(Resource from, Resource to) {
        
        if (from == null || to == null)
            return false;
        
        boolean result = false;
        
        if(getFileType(from) == CHART)
        {
            result = copy(from, to);
            
            // When source and target are both charts in the same folder, only the source chart
            // file is deleted directly, under its write lock. Otherwise the source is removed by a
            // server DELETE of its URL. A failed copy skips both removals because result is
            // already false.
            if (result && getFileType(to) == CHART && 
            from.getFile().getParentFile().equals(to.getFile().getParentFile())) {
                from.acquireWriteLock();
                try {
                    result = result && from.getFile().delete();
                } catch(Exception e) {
                }
                from.releaseWriteLock();
            } else {
                result = result && delete(from.getURL());
            }
        }
        else {
            // Both write locks are held across the rename, taken source first and released in
            // reverse. Missing target folders are created first so that a move into a new
            // subfolder can succeed.
            from.acquireWriteLock();
            to.acquireWriteLock();
            
            try {
                to.getFile().getParentFile().mkdirs();
                result = from.getFile().renameTo(to.getFile());
            } catch (Exception ex) {
                result = false;
            }
            
            to.releaseWriteLock();
            from.releaseWriteLock();
        }
        
        return result;
    }
    
    /**
     * Creates an empty file for the resource under its write lock. createNewFile returns false
     * when the file already exists, so this reports false instead of truncating existing content.
     */
    protected static boolean create(Resource base) {
        if (base == null)
            return false;
        
        boolean result = false;
        
        base.acquireWriteLock();
        
        // create the input resource
        try {
            File file = base.getFile();
            
            file.getParentFile().mkdirs();
            result = file.createNewFile();
        } catch (Exception ex) {
            result = false;
        }
        
        base.releaseWriteLock();
        
        return result;
    }
    
    
    // begin public static methods
    
    //==============================================================
    //
    //      createProject
    //
    //      arguments:
    //          - project name
    //      returns:
    //          - SUCCESS or error code if the project was created
    //
    //==============================================================
    
    public static String createProject(String name, boolean fileReplace) {
        
        // Validation runs before the existence test, so an invalid name returns INVALID_CREATE
        // even when a project of that name is listed. With fileReplace, an existing project is
        // first deleted through the server, and a failed delete gives INVALID_CREATE.
        if (!isValidDirectoryName(name)) {
            return INVALID_CREATE;
        } else if (projectExists(name)) {
            if (!fileReplace)
                return CREATE_EXISTS;
            else if (!deleteProject(name))
                return INVALID_CREATE;
        }
        boolean result = false;
        
        // The new folder is made under the projects root resource. If that root cannot be
        // resolved, makeDirectory returns false and the result is INVALID_CREATE.
        if(name != null)
            result = makeDirectory(ServerReplyUtil.getResource(PROJECTS), name);
        
        return result ? SUCCESS : INVALID_CREATE;
    }
    
    
    //==============================================================
    //
    //      createFile
    //
    //      arguments:
    //          - project name
    //          - resource name
    //      returns:
    //          - SUCCESS or error code if the empty file was created
    //
    //==============================================================
    public static String createFile(String project, String path, boolean fileReplace) {
        // isValidFileName rejects '/', so path is always a single name and the file is created at
        // the top level of the project. If the listing misses a file that does exist, create still
        // refuses to overwrite it and INVALID_CREATE results.
        if (!isValidFileName(path)) {
            return INVALID_CREATE;
        } else if (exists(project, path)) {
            if (!fileReplace)
                return CREATE_EXISTS;
            else if (!deleteResource(project, path))
                return INVALID_CREATE;
        }
        boolean result = false;
        
        Resource resource = getResource(project, path);
        if(resource != null)
            result = create(resource);
        return result ? SUCCESS : INVALID_CREATE;
    }
    
    //==============================================================
    //
    //      copy
    //
    //      arguments:
    //          - project name
    //          - source resource name
    //          - destination resource name
    //          - file replace
    //      returns:
    //          - SUCCESS or error code if the resource was copied
    //
    //==============================================================
    
    public static String copy(String project, String from, String to, boolean fileReplace) {
        
        // The ".cdx" rewrite happens before validation, so the checks below see the adjusted name.
        // `to` must pass a name check that rejects '/', so the copy always lands at the top level
        // of the project even when `from` is nested: "sub/a.txt" copied to "b.txt" creates "b.txt"
        // beside "sub". The source's type decides which name rules apply, and directory names may
        // not contain periods.
        if( (from.endsWith(".cdx")) && !(to.endsWith(".cdx")) ) {
            if(to.indexOf(".") > -1) {
                to = to.substring(0, to.indexOf(".")) + ".cdx";
            } else {
                to += ".cdx";
            }
        }
        
        Resource resource = getResource(project, from);
        
        if (resource == null)
            return INVALID_COPY;
        
        if (getFileType(resource) == DIRECTORY) {
            if (!isValidDirectoryName(to)) {
                return INVALID_COPY;
            }
        } else if (!isValidFileName(to)) {
            return INVALID_COPY;
        }
        
        // The comparison uses the raw strings, so "a.txt" and "A.txt" count as different names. An
        // existing target is deleted before copying only when fileReplace is set.
        if (from.equals(to))
            return INVALID_COPY;
        else if (exists(project, to)) {
            if (!fileReplace)
                return COPY_EXISTS;
            else if (!deleteResource(project, to))
                return INVALID_COPY;
        }
        
        return copy(project, from, to) ? SUCCESS : INVALID_COPY;
    }
    
    //==============================================================
    //
    //      rename
    //
    //      arguments:
    //          - project name
    //          - old resource name
    //          - new resource name
    //          - file replace
    //      returns:
    //          - SUCCESS or error code if the resource was renamed
    //
    //
    //==============================================================
    
    // rename the resource inside a project, optionally overwriting an existing resource
    // with the new name
    public static String rename(String projectName, String oldName, String newName, boolean fileReplace) {
        
        // Chart names keep ".cdx" the same way copy keeps it: renaming "q1.cdx" to "q2.old" gives
        // "q2.cdx".
        if( (oldName.endsWith(".cdx")) && !(newName.endsWith(".cdx")) ) {
            if(newName.indexOf(".") > -1) {
                newName = newName.substring(0, newName.indexOf(".")) + ".cdx";
            } else {
                newName += ".cdx";
            }
        }
        
        Resource resource = getResource(projectName, oldName);
        
        if (resource == null) return INVALID_RENAME;
        
        // Neither name check accepts '/', so newName is always a single segment. A directory is
        // renamed beside its old location. A file is renamed to newName in the same folder as
        // oldName.
        if (getFileType(resource) == DIRECTORY) {
            if (!isValidDirectoryName(newName)) {
                return INVALID_RENAME_NAME;
            }
        } else if (!isValidFileName(newName)) {
            return INVALID_RENAME_NAME;
        }
        
        // newPath keeps the folder of oldName: oldName "reports/q1.cdx" with newName "q2" becomes
        // "q2.cdx", so newPath is "reports/q2.cdx". For an oldName without a slash, lastIndexOf
        // returns -1, so newPath is just newName.
        String newPath = oldName.substring(0, oldName.lastIndexOf("/") + 1) + newName;
        
        if (oldName.equals(newPath))
            return INVALID_RENAME_NAME;
        else if (exists(projectName, newPath)) {
            if (!fileReplace) return RENAME_EXISTS;
            else if (!deleteResource(projectName, newPath)) return INVALID_RENAME;
        }
        
        String result = INVALID_RENAME;
        
        // The source is resolved again here, after any deletion of the target. Its type decides
        // between a folder rename and a resource move.
        Resource from = getResource(projectName, oldName);
        boolean success = false;
        
        // renameDirectory renames within the source's parent, which is the same folder that
        // newPath points into.
        if (getFileType(from) == DIRECTORY) success = renameDirectory(from, newName);
        else success = rename(from, getResource(projectName, newPath));
        
        result = success ? SUCCESS : INVALID_RENAME;
        
        return result;
    }
    
    /**
     * Renames a project folder inside the projects root. A missing project, an invalid new name or
     * an unchanged name returns INVALID_RENAME. An existing target gives RENAME_EXISTS unless
     * fileReplace allows deleting it first.
     */
    public static String renameProject(String oldProject, String newProject, boolean fileReplace) {
        
        Resource resource = getProject(oldProject);
        String result = INVALID_RENAME;
        
        if (resource == null)
            return result;
        
        if (!isValidDirectoryName(newProject))
            return result;
        
        if (oldProject.equals(newProject)) return result;
        else if (projectExists(newProject)) {
            if (!fileReplace) return RENAME_EXISTS;
            else if (!deleteProject(newProject)) return result;
        }
        
        // updateProjectReferences runs whatever the rename result is; it returns at once when no
        // project named newProject is listed.
        result = renameDirectory(resource, newProject) ? SUCCESS : INVALID_RENAME;
        
        // update references inside the project that point to the old project data
        updateProjectReferences(oldProject, newProject);
        
        return result;
    }
    
    /**
     * Copies a project by creating the new project and copying each top-level entry to the same
     * relative path with copy2, which recurses into folders. When the target exists and
     * fileReplace is false, this returns RENAME_EXISTS, not COPY_EXISTS, so callers must read that
     * code as "target exists" here too. Once any step fails, the && skips the remaining entries
     * and INVALID_COPY is returned, but the references in whatever was copied are still updated.
     */
    public static String copyProject(String oldProject, String newProject, boolean fileReplace) {
        
        Resource resource = getProject(oldProject);
        String result = INVALID_COPY;
        
        if (resource == null)
            return result;
        
        if (!isValidDirectoryName(newProject))
            return result;
        
        if (oldProject.equals(newProject)) return result;
        else if (projectExists(newProject)) {
            if (!fileReplace) return RENAME_EXISTS;
            else if (!deleteProject(newProject)) return result;
        }
        
        // Any existing target was deleted above, so createProject normally finds no clash. The ==
        // test works because createProject returns the SUCCESS constant itself.
        boolean copy = createProject(newProject, fileReplace) == SUCCESS;
        
        Vector vFiles = getDirectoryListing(getProject(oldProject).getURL());
        for(int i=0; i < vFiles.size(); i++) {
            Resource tmpFile = (Resource)vFiles.elementAt(i);
            copy = copy && copy2(oldProject, getName(tmpFile), newProject);
        }
        
        result = copy ? SUCCESS : INVALID_COPY;
        
        // update references inside the project that point to the old project data
        updateProjectReferences(oldProject, newProject);
        
        return result;
    }
    
    //==============================================================
    //
    //      createDirectory
    //
    //      arguments:
    //          - project name
    //          - directory name
    //          - file replace
    //      returns:
    //          - SUCCESS or error code if the directory was (re)created
    //
    //==============================================================
    
    public static String createDirectory(String project, String name, boolean fileReplace) {
        
        // name must be a single segment without periods, so the directory is always made directly
        // inside the project. An existing file or folder with that name blocks it unless
        // fileReplace deletes it first.
        Resource projResource = getProject(project);
        
        if (projResource == null)
            return INVALID_CREATE;
        
        if (!isValidDirectoryName(name)) {
            return INVALID_CREATE;
        } else if (exists(project, name)) {
            if (!fileReplace)
                return CREATE_EXISTS;
            else if (!deleteResource(project, name))
                return INVALID_CREATE;
        }
        return makeDirectory(projResource, name) ? SUCCESS : INVALID_CREATE;
    }
    
    //==============================================================
    //
    //      deleteProject
    //
    //      arguments:
    //          - project name
    //      returns:
    //          - result of project deletion
    //
    //==============================================================
    
    public static boolean deleteProject(String project) {
        
        // Deletes the whole project folder with a server DELETE of "/projects/" + project. Before
        // that, it checks that the name is valid and resolves inside the projects folder.
        boolean result = false;
        
        if (!isValidDirectoryName(project) || getProject(project) == null)
            return false;
        
        result = delete(PROJECTS + project);
        
        return result;
    }
    
    public static boolean deleteResource(String project, String path) {
        // path may be nested, but it must resolve inside the projects folder before the server
        // DELETE is sent.
        if (getResource(project, path) == null)
            return false;
        return delete(PROJECTS + project + "/" + path);
    }
    
    /**
     * Compares the last URL segment of each entry with name, exactly and with case. A null vector
     * gives false, and a null entry gives getName's "", so it matches only an empty name. Every
     * element must be a Resource, or the cast throws.
     */
    public static boolean containsFile(Vector vec, String name) {
        
        Resource rTmp;
        
        for (int i = 0; vec != null && i < vec.size(); i++) {
            rTmp = (Resource)vec.elementAt(i);
            
            if (getName(rTmp).equals(name))
                return true;
        }
        
        return false;
    }
    
    public static boolean projectExists(String project) {
        
        boolean result = false;
        
        // A project exists only if it appears in the server listing of the projects root. A
        // listing error yields an empty vector, which makes every project look absent.
        result = containsFile(getProjectList(), project);
        
        return result;
    }
    
    public static boolean exists(String project, String resource) {
        
        boolean result = false;
        
        // A nested path is split so that only its parent folder is listed: project "p" with
        // "a/b/c.txt" lists "/projects/p/a/b" and looks for "c.txt". The reassignments change only
        // the local copies of the arguments.
        if(resource.indexOf("/") != -1)
        {
            String parentPath = resource.substring(0,resource.lastIndexOf("/"));
            project += "/" + parentPath;
            resource = resource.substring(resource.lastIndexOf("/")+1);
        }
        
        result = containsFile(getDirectoryListing(PROJECTS + project), resource);
        
        return result;
    }
    
    public static Vector getProjectContentList(String project, int fileType) {
        // Defaults to a new, empty result vector and to recursion into folders.
        return getProjectContentList(new Vector(), project, fileType);
    }
    
    public static Vector getProjectContentList(Vector results, String project, int fileType) {
        return getProjectContentList(results, project, fileType, true);
    }
    
    public static Vector getProjectList() {
        return getDirectoryListing(PROJECTS);
    }
    
    public static Vector getDirectoryListing(String url) {
        
        // get files for the selected directory and add them to the vector
        Object obj = null;
        Vector vec = new Vector();
        try 
        { 
            // The listing is requested as a serialized object by adding listing_mode=Object after
            // "?" or "&", depending on whether the URL already has a query. The reply content must
            // be a Vector. It is cloned as a shallow copy, so callers can change the returned
            // vector without touching the reply's. Any failure, including a reply that is not a
            // Vector, is logged and an empty vector is returned, so the result is never null.
            obj = ServerReplyUtil.getServerReply(url + (url.indexOf("?")==-1 ? "?" : "&") + "listing_mode=Object").getContentObject();
            vec = (Vector)((Vector)obj).clone();
        } catch (Exception e) {
            logError("getDirectoryListing error: " + e.getMessage());
        }
        
        return vec;
    }
    
    /**
     * Matches are appended to results, which is shared across the recursion. When recursing,
     * directories themselves are not added. With recurseIntoFolders false, a directory is added only
     * if fileType is DIRECTORY or ALL.
     */
    public static Vector getProjectContentList(Vector results, String project, int fileType, boolean recurseIntoFolders) {
        
        // project is a path relative to the projects root that grows one level per recursion, for
        // example "p" and then "p/sub". Null entries in the listing are skipped.
        Vector content   = getDirectoryListing(PROJECTS + project);
        Resource rTmp    = null;
        
        // check for charts and tables
        for(int i=0; i < content.size(); i++) {
            
            rTmp = (Resource)content.elementAt(i);
            
            if(rTmp == null)
                continue;
            
            if (rTmp instanceof DirectoryResource && recurseIntoFolders) {
                
                // The three-argument overload turns recursion on. That matches this call, because
                // this branch runs only when recurseIntoFolders is true.
                getProjectContentList(results, project + "/" + getName(rTmp), fileType);
                
            } else if (fileType == getFileType(rTmp) || fileType == ALL) {
                
                results.addElement(rTmp);
                
            }
        }

        return results;
    }

    /**
     * Reads the whole text under the resource's read lock. Null means the resource did not resolve
     * or getContentString threw. The exception is caught inside, so the lock is released in both
     * cases.
     */
    public static String getFileContent(String project, String file) {
        Resource resource = getResource(project, file);
        if (resource == null) return null;
        
        String content = null;
        
        resource.acquireReadLock();
        try {
            content = resource.getContentString();
        } catch (Exception ex) { }
        resource.releaseReadLock();
        
        return content;
    }

    /**
     * Get the last modified date of a file
     */
    public static long getFileLastModifiedDate(String project, String file) {
        Resource resource = getResource(project, file);
        if (resource == null) return -1;
        
        // -1 is returned both when the resource does not resolve and when reading the time throws,
        // so callers cannot tell these cases apart.
        long date = -1;
        
        resource.acquireReadLock();
        try {
            date = resource.getLastModified();
        } catch (Exception ex) { }
        resource.releaseReadLock();
        
        return date;
    }

    public static Reader getFileContentAsReader(String project, String file) {
        String content = getFileContent(project, file);
        // Both wrappers read through getFileContent, so they share its null result and its read
        // lock. The stream variant turns the text into bytes with StringUtil.getBytes, the same
        // conversion saveFileContent uses for writing.
        return content == null ? null : new StringReader(content);
    }
    
    public static InputStream getFileContentAsStream(String project, String file) {
        String content = getFileContent(project, file);
        return content == null ? null : new ByteArrayInputStream(StringUtil.getBytes(content));
    }

    public static boolean loadFileContent(String project, String file, StringBuffer sb) {
        String content = getFileContent(project, file);
        if (content == null) return false;
        
        // sb is appended to, not cleared, and is left untouched when the content cannot be read.
        sb.append(content);
        
        return true;
    }
    
    /**
     * Replaces the whole file with buffer under the resource's write lock, creating missing parent
     * folders first; FileOutputStream truncates an existing file. Any error gives false, and the
     * stream is closed if it was opened.
     */
    public static boolean saveFileContent(String project, String file, String buffer) {
        Resource resource = getResource(project, file);
        if (resource == null) return false;
        
        FileOutputStream fos = null;
        boolean result = false;
        
        resource.acquireWriteLock();
        try {
            // create new file if we have to...
            resource.getFile().getParentFile().mkdirs();
            fos = new FileOutputStream(resource.getFile());
            
            // write data
            fos.write(StringUtil.getBytes(buffer));
            fos.close();
            result = true;
        } catch (Exception ex) {
            result = false;
            if (fos != null) 
                try {
                    fos.close();
                } catch(Exception ex1) { }
        }
        
        resource.releaseWriteLock();
        
        return result;
    }
    
    /**
     * Builds an NdsParams assignment from up to three clauses joined by commas; addSpace records
     * whether a clause has already been written. A filter that is null, "" or "0*" is left out,
     * and orderBy is added only when orderByRow is exactly "ischecked". For example, colFilter
     * "A*", rowFilter "0*" and orderByRow "ischecked" give NdsParams =
     * ("orderBy","ROW"),("columnFilter","A*"); and when no clause applies the result is "".
     */
    public static String makeNdsFilterParam(String colFilter, String rowFilter,String orderByRow) {
        
        boolean addSpace = false;
        
        StringBuffer params = new StringBuffer();
        
        params.append("NdsParams = ");
        
        if(orderByRow!=null && orderByRow.equals("ischecked"))
        {
            params.append("(\"orderBy\",\"ROW\")");
            addSpace = true;
        }
        
        if((colFilter != null) && !colFilter.equals("") && !colFilter.equals("0*")) {
            if(addSpace) params.append(",");
            params.append("(\"columnFilter\",\"").append(colFilter).append("\")");
            addSpace = true;
        }
        
        if((rowFilter != null) && !rowFilter.equals("") && !rowFilter.equals("0*")){
            if(addSpace) params.append(",");
            params.append("(\"rowFilter\",\"").append(rowFilter).append("\")");
            addSpace = true;
        }
        
        if(addSpace) {
            params.append(";");
            return params.toString();
        } else {
            return "";
        }
    }
    
    
    public static  boolean checkNdsData(String fileName, String sColFilter, String sRowFilter, String sOrderBy, boolean exceptionOnError) {
        Hashtable transforms = new Hashtable();
        
        if (sColFilter != null) {
            transforms.put("columnFilter", sColFilter);
        }
        
        if (sRowFilter != null) {
            transforms.put("rowFilter", sRowFilter);
        }
        
        if (sOrderBy != null) {
            transforms.put("orderBy", "Row");
        }

        // always returns false
        return false;
    }
    
    // Removes all single quotes from a chart name
    public static String checkChartName(String name)
    {
        // Each pass cuts out the first quote and sets name to the shortened text, so the indexes
        // found in tempStr stay valid for name. For O'Brien's, the first pass gives OBrien's, the
        // second cuts the quote at index 6 and gives OBriens, and then no quote remains. A null
        // name gives "".
        if ( name == null ) {
            return "";
        }
        
        String tempStr = name;
        int ind = name.indexOf("'");
        while(ind != -1) {
            tempStr = tempStr.substring(0,ind);
            if (ind<name.length()-1) {
                tempStr = tempStr.concat(name.substring(ind+1));
            }
            ind=tempStr.indexOf("'");
            
            name = tempStr;
        }
        
        return tempStr;
    }
    
    /**
     * The getMenu overloads fill in defaults and wrap a single selected value in a Vector before
     * reaching the eight-argument form. A null select becomes a one-element vector holding null.
     */
    public static String getMenu(String name, String select, Vector selections) {
        return getMenu(name, null, false, false, select, selections);
    }
    
    public static String getMenu(String name, String size, boolean multiple, boolean none, String select, Vector selections) {
        return getMenu(name, size, multiple, none, select, selections, null);
    }
    
    public static String getMenu(String name, String size, boolean multiple, boolean none, String select, Vector selections, String prepend) {
        Vector selects = new Vector();
        selects.addElement(select);
        return getMenu(name, size, multiple, none, selects, selections, prepend);
    }
    
    public static String getMenu(String name, String size, boolean multiple, boolean none, String select, Vector selections, String prepend, String sOnChangeAction) {
        Vector selects = new Vector();
        selects.addElement(select);
        return getMenu(name, size, multiple, none, selects, selections, prepend, sOnChangeAction);
    }
    
    public static String getMenu(String name, String size, boolean multiple, boolean none, Vector selects, Vector selections, String prepend) {
        return getMenu(name, size, multiple, none, selects, selections, prepend, null);
    }
    
    /**
     * Builds an HTML select element whose options are resource names computed by getName with
     * prepend, so prepend "p" turns "/projects/p/sub/b.cdx" into "sub/b.cdx". sOnChangeAction is
     * inserted as raw attribute text, such as onchange="submit()". The size attribute is written
     * only when size is non-null.
     */
    public static String getMenu(String name, String size, boolean multiple, boolean none, Vector selects, Vector selections, String prepend, String sOnChangeAction){
        
        StringBuffer sb = new StringBuffer();
        
        sb.append("<select ");
        if(size != null)
            sb.append("size=\"").append(size).append("\" ");
        if(multiple)
            sb.append("multiple ");
        if (sOnChangeAction != null)
            sb.append(sOnChangeAction).append(" ");
        sb.append("name=\"").append(name).append("\">");
        
        if (selects == null)
            selects = new Vector();
        
        // The None option has no value attribute, so a browser submits its text "None"; it is
        // marked selected when selects contains "None". Each resource option is selected when
        // selects contains its computed name, so several options can be selected at once.
        if (none) sb.append("<option ").append((selects.contains("None")) ? "selected" : "").append(">").append("None").append("</option>");
        for (int i = 0; selections != null && i < selections.size(); i++) {
            String select = getName((Resource)selections.elementAt(i), prepend);
            sb.append("<option value=\"").append(StringUtil.escapeQuotes(select, false)).append("\" ").append(selects.contains(select) ? "selected" : "").append(">").append(select).append("</option>");
        }
        
        sb.append("</select>");
        
        return sb.toString();
    }
    
    /**
     * '<' is replaced before '>', and existing &quot; sequences are rewritten last, so the new '&'
     * characters from the first two steps are not touched.
     */
    public static String formatForTextArea(String str){
        if ( null == str ) return "";
        // For example, "<a>&quot;" becomes "&lt;a&gt;&amp;quot&#59". Other '&' characters pass
        // through unchanged.
        return StringUtil.replace("&quot;","&amp;quot&#59",StringUtil.replace(">", "&gt;", StringUtil.replace("<", "&lt;", str)));
    }
    
    /**
     * Quotes become &quot;, and newline, carriage return and tab become their two-character
     * backslash forms. After that, the Unicode escapes are converted. Example: a"b followed by a
     * newline becomes a&quot;b\n.
     */
    public static String converttoHTML(String str){
        if(str == null)
            return "";
        
        str = StringUtil.replace("\"", "&quot;", str);
        str = StringUtil.replace("\n", "\\n", str);
        str = StringUtil.replace("\r", "\\r", str);
        str = StringUtil.replace("\t", "\\t", str);
        str = convertUnicodeCharactersToHTML(str);
        return str;
    }
    
    /**
     * With useQuote, only a backslash-quote pair becomes &quot;, and bare quotes are left alone.
     */
    public static String converttoHTML(String str, boolean useQuote){
        if(str == null)
            return "";
        
        if(useQuote){
            str = StringUtil.replace("\\\"", "&quot;", str);
            str = StringUtil.replace("\n", "\\n", str);
            str = StringUtil.replace("\r", "\\r", str);
            str = StringUtil.replace("\t", "\\t", str);
            str = convertUnicodeCharactersToHTML(str);
            return str;
        }
        // Without useQuote, this falls back to the one-argument form, which turns every double
        // quote into &quot;.
        return converttoHTML(str);
    }
    
    
    public static String convertfromHTML(String str){
        if(str == null)
            return "";
        
        str = StringUtil.replace("&quot;", "\"", str);
        str = StringUtil.replace("\\n", "\n", str);
        str = StringUtil.replace("\\r", "\r", str);
        str = StringUtil.replace("\\t", "\t", str);
        str = convertHTMLCharactersToUnicode(str);
        return str;
    }
    
    public static String convertfromHTML(String str, boolean useQuote){
        if(str == null)
            return "";
        
        if(useQuote){
            str = StringUtil.replace("\\t", "\t", str);
            str = StringUtil.replace("\\r", "\r", str);
            str = StringUtil.replace("\\n", "\n", str);
            str = StringUtil.replace("&quot;", "\"", str);
            // After &quot; becomes a quote again, every double quote gets a backslash in front,
            // including quotes that were already bare in the input: a&quot;b becomes a\"b.
            str = StringUtil.replace("\"", "\\\"", str);
            str = convertHTMLCharactersToUnicode(str);
            return str;
        }
        return convertfromHTML(str);
    }
    
    
    /**
     * converts a string containing unicode character sequences to HTML form
     */
    protected static String convertUnicodeCharactersToHTML(String str){
        if (str == null)
            return "";
        
        StringBuffer sb = new StringBuffer();
        boolean convert = true;
        int ind = 0;
        String uniToken = "\\u";
        String htmlToken = "&#";
        
        while(convert) {
            int uni = str.indexOf(uniToken, ind);
            if(uni > -1 && uni + 6 <= str.length()) {
                sb.append(str.substring(ind, uni));
                String unitchar = str.substring(uni+2, uni+6);
                try {
                    sb.append(htmlToken).append(String.valueOf(Integer.parseInt(unitchar, 16))).append(";");
                } catch(NumberFormatException ex) {
                    sb.append(uniToken).append(unitchar);
                }
                ind = uni+6;
            } else {
                sb.append(str.substring(ind));
                convert = false;
            }
        }
        
        String hexTrans = sb.toString();
        sb = new StringBuffer();
        
        for (int i=0; i<hexTrans.length(); i++) {
            // In a second pass, characters above 128 become decimal references, so 'é' (233) also
            // becomes "&#233;".
            if ( hexTrans.charAt(i) > 128) {
                int ich = hexTrans.charAt(i);
                sb.append(htmlToken).append(String.valueOf(ich)).append(";");
            } else {
                sb.append(hexTrans.charAt(i));
            }
        }
        return sb.toString();
    }
    
    /**
     * converts a string containing character sequences to unicode equivalent
     */
    protected static String convertHTMLCharactersToUnicode(String str){
        if (str == null)
            return "";
        
        boolean convert = true;
        int ind=0;
        StringBuffer buff = new StringBuffer();
        String uniToken = "\\u";
        String htmlToken = "&#";
        
        while(convert) {
            int ii = str.indexOf(htmlToken, ind);
            if(ii > -1) {
                int semind = str.indexOf(";", ii);
                if(semind > -1) {
                    // The number runs up to the first semicolon after &#, even when other text
                    // lies between them. Such a span fails to parse and is copied back whole.
                    String intVal = str.substring(ii+2, semind);
                    buff.append(str.substring(ind, ii));
                    try {
                        intVal = Integer.toHexString(Integer.parseInt(intVal));
                        while(intVal.length() < 4)
                            intVal = "0"+intVal;
                        buff.append(uniToken).append(intVal);
                    } catch(Exception ex) {
                        buff.append(htmlToken).append(intVal).append(";");
                    }
                    ind = semind + 1;
                } else {
                    // no terminating semicolon, keep the rest as it is
                    buff.append(str.substring(ind));
                    convert = false;
                }
            } else {
                buff.append(str.substring(ind));
                convert = false;
            }
        }
        return buff.toString();
    }
    
    
    /**
     * The project must resolve through getProject; when it does not, pResource is null and the
     * call throws NullPointerException.
     */
    public static String getProperty(String project, String key, String def) {
        Resource pResource = getProject(project);
        return pResource.getProp(key, def);
    }
    
    
    
    /**
     * Both log helpers prefix the message with the class name and pass a fixed flag to the debug
     * printer; they differ only in that flag.
     */
    private static void logInfo(String s) {
        NFDebug.print(1048576L, "ProjectUtil: " + s);
    }
    
    private static void logError(String s) {
        NFDebug.print(64L, "ProjectUtil: " + s);
    }
    
    /**
     * Lists the JAR file names in common/lib under the parent folder of the root resource's file.
     * Names marked EXCLUDE in conf/excludejars.conf are left out, and so are names listed line by
     * line in conf/removejars.conf. A missing exclusion file prints a message, a missing remove
     * file is skipped silently, and a read error on either prints a message and leaves that list
     * empty.
     */
    public static Vector getExcludedJarsList()
    {
        File rootdir = ServerReplyUtil.getResource("/").getFile();
        Properties excldprops = new Properties();
        
        File excldfile = new File(rootdir.getParent(), "conf" + File.separator + "excludejars.conf");
        
        // Check if the excludedjars file exists.  If not, don't do anything.
        if(!excldfile.exists())
        {
            System.out.println("No exclusions file found.");
        }
        else
        {
            FileInputStream in = null;
            try
            {
                in = new FileInputStream(excldfile);
                // excludejars.conf is read as a Java properties file, so an entry looks like
                // lib-a.jar=EXCLUDE.
                excldprops.load(in);
            }
            catch(IOException ioe)
            {
                System.out.println("Unable to load JAR exclude list.  Error: " + ioe.getMessage());
            }
            finally
            {
                try
                {
                    if(in != null)
                        in.close();
                }
                catch(IOException ioe) {}
            }
        }
        
        FilenameFilter fnf = new FilenameFilter()
          {
               public boolean accept(File dir, String name) 
                {
                   // The .jar test is case-sensitive, so "LIB.JAR" is not listed.
                   if(name.endsWith(".jar"))
                       return true;
                   else return false;
                }
          };
        
          File commonLibDir = new File(rootdir.getParent() + File.separator
                                          + "common" + File.separator
                                          + "lib");
          
          File[] jarFiles = commonLibDir.listFiles(fnf);   
          
        // Add JARs to Removed list
          File removeConf = new File(rootdir.getParent(), "conf" + File.separator + "removejars.conf");
          
          Vector removeList = new Vector();
          if(removeConf.exists())
          {
              // Read in removedjars list
            BufferedReader br = null;
            try
            {
                // The remove list is decoded with StringUtil's encoding when one is set, and with
                // the platform default otherwise. Each line is kept verbatim, so a trailing space
                // stops it from matching.
                br = new BufferedReader((StringUtil.getEncoding() == null) ?
                    new InputStreamReader(new FileInputStream(removeConf)) :
                    new InputStreamReader(new FileInputStream(removeConf), StringUtil.getEncoding()));
                String tmp = null;
                while((tmp = br.readLine()) != null)
                {
                    removeList.addElement(tmp);
                }
                
                br.close();
            }
            catch(IOException ioe)
            {
                System.out.println("Unable to load JAR removed list.  Error: " + ioe.getMessage());
            }
          }

          Vector retVec = new Vector();
         
          for(int a=0; a<jarFiles.length; a++)
          {
              // Exclusion needs the exact value "EXCLUDE" for the file's name. Any other value, or
              // no entry at all, keeps the JAR unless the remove list names it.
              if(!"EXCLUDE".equals(excldprops.get(jarFiles[a].getName())) 
                 && !removeList.contains(jarFiles[a].getName()))
              {
                  retVec.add(jarFiles[a].getName());
              }
          }
          
        return retVec;
    }


    /**
     * For projects with internal references, we need to fix up the refs.
     *
     * @param oldName The src project name
     * @param newName The desination name
     */
    public static void updateProjectReferences(String oldName, String newName) {
    
        // Only the new project's files are touched, found recursively through
        // getProjectContentList with ALL. The old name is placed as literal text inside regular
        // expressions. That works because project names pass isValidDirectoryName, and its
        // letters, digits, spaces, '-' and '_' have no special meaning outside a character class.
        // Parentheses are escaped with a backslash in the patterns but appear bare in the
        // replacements.
        if (!ProjectUtil.projectExists(newName)) {
            return;
        }
    
        Vector contents = ProjectUtil.getProjectContentList(newName,ProjectUtil.ALL);
    
        for (int i=0; i<contents.size(); i++) {
            // Each resource is matched by its file name extension, in the order page, JSP, data,
            // CSS. Pages get their project attribute rewritten, JSPs their projectName assignment
            // and constructor argument, data files their cacheKey, and CSS files their
            // url(/projects/...) paths. Files of other types are left alone.
            Resource res = (Resource)contents.get(i);
            File file = res.getFile();
        
            // if a page
            if (ProjectUtil.isPageName(file.getName())) {
                replaceContents(res, "project=\"" + oldName, "project=\"" + newName);
            } else if (ProjectUtil.isJSPName(file.getName())) {
                // A JSP gets two separate passes, and each pass reads and rewrites the whole file.
                replaceContents(res, "String projectName = \"" + oldName, "String projectName = \"" + newName);
                replaceContents(res, "new NSWebToolKit\\(\"" + oldName, "new NSWebToolKit(\"" + newName);
            } else if (ProjectUtil.isDataName(file.getName())) {
                replaceContents(res, "cacheKey=" + oldName, "cacheKey=" + newName);
            } else if (ProjectUtil.isCssName(file.getName())) {
            	replaceContents(res, "url\\(/projects/" + oldName, "url(/projects/" + newName);
            }
        }
    }
    
    protected static void replaceContents(Resource res, String oldRegexp, String newRegexp) {
        
        try {
            // The file is read, substituted and written back even when the pattern does not match,
            // and no resource lock is held. RE.subst with its default flags replaces every match.
            // I/O and pattern errors are printed and swallowed, so callers never learn that a
            // rewrite failed.
            String content = res.getContentString();
            RE reg = new RE(oldRegexp);
            if (reg.match(content)) {
                content = reg.subst(content, newRegexp);
            }
            FileOutputStream fos = new FileOutputStream(res.getFile());
            fos.write(StringUtil.getBytes(content));
            fos.close();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
        catch (RESyntaxException e) {
            e.printStackTrace();
        }
    }
}
