/*
 * Clears cached images, either all of them or only those of one project. It works in this JVM
 * through ImageCacheUtil or in the embedded server through a new BranoRelServerEJBConnector per
 * call. No method returns a result or declares an exception, so callers cannot learn from here
 * whether anything was removed.
 */
package branorel.server.api;

import telnovan.es.resources.ImageCacheUtil;

/** Helper class for purging the image cache.
 * For reference, see the {@link NSLocalToolKit} class.
 */
public class ImageCacheConnector {

	/** Purges the local image cache from within the same process space / java runtime
	 */
	public void purgeLocalImageCache() {
		ImageCacheUtil.purgeCache();
	}

	/** Purges the image cache of the embedded server.
	 */
	public void purgeEmbeddedImageCache() {
		BranoRelServerEJBConnector con = new BranoRelServerEJBConnector();
		con.purgeImageCache();
	}

	/** Purges the images of the given project from the image cache
	 * from within the same process /java runtime.
	 * @param projectName
	 */
	public void purgeLocalImageCache(String projectName) {
		ImageCacheUtil.purgeCache(projectName);
	}

	/**
	 * Purges the images of the given project from the image cache of the embedded server
	 * @param projectName
	 */
	public void purgeEmbeddedImageCache(String projectName) {
		BranoRelServerEJBConnector con = new BranoRelServerEJBConnector();
		con.purgeImageCache(projectName);
	}

}
