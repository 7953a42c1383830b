/*
 * Keeps one Resource object per request path and tracks use order so that the total reported size
 * can be held under a configured limit. get strips any query string, finds or creates the Resource
 * through ResourceFactory, refreshes its lastModified from disk and calls addToCache, which moves
 * it to the most-recent end of cachedResources. purgeCache sums the sizes and, when they exceed
 * maxCacheSize, evictResources drops entries from the least-recent end until the total reaches
 * purgeTargetSize. Settings load from the agent context on the first addToCache call.
 */
package telnovan.es.resources;

import telnovan.es.server.AgentContext;
import telnovan.es.util.Request;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import branorel.util.NFDebug;
import branorel.util.NFFile;

/**
 * <code>FileCache</code> provides access to <code>File</code> resources.
 *
 * @see ResourceFactory
 * @see Request
 * @see Resource
 */
public class FileCache
{
  /**
   * Holds two entries per resource, path to Resource and Resource to path, so eviction can find a
   * resource's path and remove both.
   */
  private static Hashtable resourceIndex = new Hashtable();
  /**
   * Use order: the last element is the most recently returned resource, and eviction takes from
   * index 0.
   */
  private static Vector cachedResources = new Vector();
 
  private static long purgeTargetSize = 0;
  private static long maxCacheSize = 0;
  private static double purgePercentage = 0;
  private static boolean settingsLoaded = false;
  /**
   * Size counted for any resource whose size() reports -1.
   */
  private static long defaultResourceSize = 512;

  static
  {
    ImageCacheUtil.init();
  }

  // ---- Make sure file path is valid before grabbing resource ---- //
  public static Resource get(AgentContext agentContext, Request request)
  {
    return get(agentContext, request.getURL().getFile() );
  }

  /**
   * Returns null if RootDir does not exist, the file or an ancestor checked before reaching root
   * does not exist, the file lies outside root, or an exception occurs.
   */
  public static Resource get(AgentContext agentContext, File file)
  {
    Resource resource = null;
    File root = new File(agentContext.getProperty("RootDir", "root"));
    if (! root.exists() ) return resource;

    String filePath = null;
    File dir = null;
    File fileGiven = null;
    try {
      fileGiven = new File(file.getCanonicalPath());
      dir = fileGiven;
      // Walks up from the file until it meets the root directory; running past the filesystem top
      // leaves dir null.
      while (dir != null)
      {
        if (! dir.exists() ) break;
        if (dir.getCanonicalPath().equals(root.getCanonicalPath()))  break; 
        dir = dir.getParent() == null ? null : new File(dir.getParent());
      }
    } catch (Exception ex) {
      debugLog("EXCEPTION in get(AgentContext, File): "+ex);
      return resource;
    }
    // The file lies at or below the root directory
    if (dir !=null && dir.exists() )
    {
      try {
        String rootPath = root.getCanonicalPath();
        String gottenPath = fileGiven.getCanonicalPath();
        // With root /srv/site and file /srv/site/docs/a.pdf, cutting the prefix leaves
        // /docs/a.pdf, which is then put in HTTP form with a leading separator ensured.
        if (! gottenPath.startsWith(rootPath))  return resource;
        filePath = gottenPath.substring(rootPath.length());
        filePath = NFFile.httpFormat(filePath);
        if (! filePath.startsWith(NFFile.httpFileSep))
            filePath = NFFile.httpFileSep + filePath;
        resource = get(agentContext, filePath);
      } catch (Exception ex) {
        debugLog("EXCEPTION in get(AgentContext, File): "+ex);
      }
    }

    return resource;
  }

  public static Resource get(AgentContext agentContext, String filePath)
  {
    return get(agentContext, null, filePath);
  }

  protected static Resource getInternal(AgentContext agentContext, String filePath)
  {
    return get(agentContext, "", filePath);
  }

  public static Resource get(AgentContext agentContext, String rpath, String filePath)
  {
    return get(agentContext, rpath, filePath, false);
  }

  public static Resource get(AgentContext agentContext,
    String rpath, String filePath, boolean skipCache)
  {
    // Check for any query strings
    int loc = filePath.indexOf("?");
    if (loc != -1)
      filePath = filePath.substring(0, loc);

    Resource resource = (Resource)resourceIndex.get(filePath);
    // A cached entry whose kind no longer matches the disk, such as a file that is now a directory
    // or the reverse, is removed from both directions of the index so that a resource of the right
    // type is created.
    if ((resource instanceof FileResource &&
      resource.getFile().exists() && resource.getFile().isDirectory()) ||
      ((resource instanceof DirectoryResource) &&
       (resource.getFile().exists() && resource.getFile().isFile())))
    {
      synchronized(resourceIndex) {
        resourceIndex.remove(filePath);
        resourceIndex.remove(resource);
        resource = null;
      }
    }
    if (resource == null)
    {
      // The lookup is repeated inside the lock so that two threads missing together create one
      // Resource per path; a null from ResourceFactory returns null and caches nothing.
      synchronized (resourceIndex) {
        resource = (Resource)resourceIndex.get(filePath);
        if (resource == null)
        {
          resource = ResourceFactory.newResource(agentContext, rpath, filePath);
          if (resource != null)
          {
            resourceIndex.put(filePath, resource);
            resourceIndex.put(resource, filePath);
          }
          else return null;
        }
      }
    }

    if(resource != null) {
      resource.acquireReadLock();
    }
    if( resource.fid.exists() )
    {
      long newModified=resource.fid.lastModified();
      // A negative or changed lastModified is overwritten under the write lock, taken after the
      // read lock is released; a missing file keeps its old time.
      if (resource.lastModified < 0 || resource.lastModified != newModified)
      {
        //otherwise it must be out of date - lets get it fresh...
        if(resource != null) {
          resource.releaseReadLock();
        }

        if(resource != null) {
          resource.acquireWriteLock();
        }

        resource.lastModified=newModified;

        if(resource != null) {
          resource.releaseWriteLock();
        }
      } else if(resource != null) {
        resource.releaseReadLock();
      }
    } else if(resource != null) {
      resource.releaseReadLock();
    }

    addToCache(resource, agentContext, skipCache);

    return resource;
  }

  /** Cache purge method can be called external to the class.
    *
    * This method can be called to remove extraneous items
    * from the cache.  Items are removed until the cache
    * size falls within the minimum/maximum limits set
    * in the agent context properties.
    */
  public static synchronized void purgeCache()
  {
    // Nothing is evicted unless the summed size exceeds maxCacheSize.
    long curSize = computeCacheSize();
    if(curSize > maxCacheSize) {
      evictResources(curSize);
    }
  }

  /** Currently does nothing. */
  public static void addCacheEntry(Resource resource) {
  }

  //
  // --- PRIVATE METHODS --- //
  //

  private static void debugLog(String msg) {
    NFDebug.print(32768L, msg);
  }

  private static void dumpCacheState() {
    if(NFDebug.enabled(32768L)) {
      int counter = 0;
      long curSize = computeCacheSize();
      debugLog("--------------");
      // The index count is twice the number of resources, since each resource is stored under two
      // keys.
      debugLog("Resources: size("+resourceIndex.size()+")");
      debugLog("           min("+purgeTargetSize+") max("+maxCacheSize+") now("+curSize+")");
      debugLog("--------------");
      counter = 1;
      for(Enumeration e = resourceIndex.keys(); e.hasMoreElements();) {
        debugLog(counter+") "+e.nextElement().toString());
        counter++;
      }

      debugLog("--------------");
      debugLog("Cache:     size("+cachedResources.size()+")");
      debugLog("           min("+purgeTargetSize+") max("+maxCacheSize+") now("+curSize+")");
      debugLog("--------------");
      for(int i = 0; i < cachedResources.size(); i++) {
        Resource resource = (Resource)cachedResources.elementAt(i);
        debugLog((i+1)+") "+resource.toString());
      }
    }
  }

  private static void loadCacheSettings(AgentContext agentContext) {
    // Unparsable input falls back to 2097152, and a non-positive size becomes 1024.
    String val = agentContext.getProperty("MaxCacheSize", "2097152");
    try {
      maxCacheSize = Long.parseLong(val);
      if(maxCacheSize <= 0) maxCacheSize = 1024;
    } catch(NumberFormatException e) {
      maxCacheSize = 2097152;
    }

    // Non-numeric input becomes 0.5 and a non-positive value 0.75; the defaults give a target of
    // 2097152 * 0.5 = 1048576.
    val = agentContext.getProperty("CachePurgePercentage", "0.5");
    try {
      purgePercentage = (Double.valueOf(val)).doubleValue();
      if(purgePercentage <= 0) purgePercentage = 0.75;
    } catch(NumberFormatException e) {
      purgePercentage = 0.5;
    }

    purgeTargetSize = (long)(maxCacheSize*purgePercentage);
    settingsLoaded = true;
  }

  protected static long computeCacheSize() {
    long recordedSize = 0;
    long actualSize = 0;
    long workSize = 0;
    for(int i = 0; i < cachedResources.size(); i++) {
      workSize = ((Resource)cachedResources.elementAt(i)).size();
      if(workSize == -1) workSize = defaultResourceSize;
      recordedSize += workSize;
    }
    return recordedSize;
  }

  private static synchronized void addToCache(
    Resource resource, AgentContext agentContext, boolean skipCache)
  {
    if(!settingsLoaded) loadCacheSettings(agentContext);
    debugLog("begin addToCache");
      dumpCacheState();

      // Re-adding moves an existing entry to the end, marking it most recently used.
      if(cachedResources.contains(resource)) {
        cachedResources.removeElement(resource);
        cachedResources.addElement(resource);
      } else {
        cachedResources.addElement(resource);
      }

    // Purging runs only when the caller passed skipCache as true.
    if(skipCache) {
      purgeCache();
    }

    debugLog("end addToCache");
      dumpCacheState();
  }

  /**
   * Removes resources oldest first, subtracting each one's size (512 for -1) from curSize, and
   * stops once the running total is at or below purgeTargetSize. With curSize 2200000, a target of
   * 1048576 and oldest entries of 600000 and 700000, the total becomes 1600000 and then 900000, so
   * two resources are evicted.
   */
  private static void evictResources(long curSize) {
    int rlen = cachedResources.size();
    long contentSize = 0;
    long tmpContentSize = curSize;
    Resource resource = null;
    String path = null;

    debugLog("begin purgeCache");
    for(int i = 0 ; i < rlen; i++) {
        resource = (Resource)cachedResources.elementAt(0);
        cachedResources.removeElementAt(0);
        path = (String)resourceIndex.get(resource);
        if(path != null) {
          resourceIndex.remove(path);
          resourceIndex.remove(resource);
        }
        contentSize = resource.size();
        if(contentSize == -1) contentSize = defaultResourceSize;
        tmpContentSize -= contentSize;
        debugLog("file= "+resource.toString()+" purged from cache, contentSize= "+contentSize);
        if(tmpContentSize <= purgeTargetSize) {
          break;
        }
    }
    debugLog("end purgeCache");
  }
}
