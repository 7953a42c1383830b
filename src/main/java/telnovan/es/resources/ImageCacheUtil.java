/*
 * Manages cached image files kept under the directory given by the ImageCacheRootDir property with
 * ProjectUtil.PROJECTS appended. It can delete the whole tree or one project's subtree, sum the
 * size of all files, and report that size together with cacheInitTime. cacheInitTime is static
 * state; a full purge resets it through init.
 */
package telnovan.es.resources;

import telnovan.es.main.Main;
import telnovan.es.util.ProjectUtil;

import java.io.File;
import java.util.Date;

/**
 * File Cache Utility.
 */
public class ImageCacheUtil {
  protected static void init() {
    cacheInitTime = new Date();
  }

  /** purgeCache(): delete all cached image files. */
  public static int purgeCache() {
    String rootDirStr = Main.m_agentContext.getProperty(PROP_IMAGE_CACHE_ROOT_DIR);
    // PROJECTS is appended straight onto the property value; no separator is added here.
    String projRootDirStr = rootDirStr+ProjectUtil.PROJECTS;

    File rootDir = new File(projRootDirStr);
    int count = 0;
    if (rootDir.exists() && rootDir.isDirectory()) {
      File[] files = rootDir.listFiles();
      // Each top-level entry goes through deleteTree, and count adds up the files removed.
      for (int i = 0; i < files.length; i++) {
        count = deleteTree(files[i], count);
      }
    }
    // Only a full purge resets cacheInitTime; purgeCache(String) leaves it as it is.
    init();
    return count;
  }

  public static int purgeCache(String projName) {
    String rootDirStr = Main.m_agentContext.getProperty(PROP_IMAGE_CACHE_ROOT_DIR);
    String projRootDirStr = rootDirStr+ProjectUtil.PROJECTS;

    File projDir = new File(projRootDirStr, projName);
    int count = 0;
    if (projDir.exists()) {
      count = deleteTree(projDir, count);
    }
    return count;
  }

  private static int getCacheSize() {
    String rootDirStr = Main.m_agentContext
        .getProperty(PROP_IMAGE_CACHE_ROOT_DIR);
    String projRootDirStr = rootDirStr + ProjectUtil.PROJECTS;

    return getFileTreeSize(new File(projRootDirStr));
  }

  private static int getFileTreeSize(File rootDir) {
    File[] files = (rootDir == null) ? null : rootDir.listFiles();
    int size = 0;
    // A null listing (a non-directory, or a directory that can't be read) adds nothing. Lengths
    // are summed recursively into an int.
    for (int i = 0; (files != null) && (i < files.length); i++) {
      if (!files[i].exists()) {
        continue;
      }
      if (files[i].isDirectory()) {
        size += getFileTreeSize(files[i]);
      } else {
        size = (int) (size + files[i].length());
      }
    }
    return size;
  }

  /**
   * Works depth-first: files are deleted and counted, subdirectories are handled recursively, then
   * the emptied directory is deleted. Directories are not counted, and a plain file passed in as
   * rootDir is neither deleted nor counted.
   */
  private static int deleteTree(File rootDir, int count) {
    if ((rootDir != null) && rootDir.isDirectory()) {
      File[] files = rootDir.listFiles();
      for (int i = 0; i < files.length; i++) {
        File f = files[i];
        if (f.isDirectory()) {
          count = deleteTree(f, count);
        } else {
          f.delete();
          count++;
        }
      }
      rootDir.delete();
    }
    return count;
  }

  public static synchronized Object[][] report() {
    int row_count = 0;
    int col_count = 0;
    // Two rows of three cells each (label, value, description).
    Object[][] report = new Object[REPORT_ROW_COUNT][REPORT_COLUMN_COUNT];

    report[row_count][col_count] = "Cache Init";
    report[row_count][col_count + 1] = cacheInitTime;
    report[row_count++][col_count + 2] = "When the data cache was cleared";

    report[row_count][col_count] = "Cache Size";
    // The value cells hold the Date itself and the size formatted by
    // DirectoryResource.displaySize.
    report[row_count][col_count + 1] = DirectoryResource.displaySize(getCacheSize());
    report[row_count++][col_count + 2] = "Size of File Cache";

    return report;
  }

  private static final int REPORT_ROW_COUNT = 2;
  private static final int REPORT_COLUMN_COUNT = 3;

  /** data structures */
  private static Date cacheInitTime = new Date();
  private static final String PROP_IMAGE_CACHE_ROOT_DIR = "ImageCacheRootDir";
}
