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

	/** Purges images from the image cache with the same prefix
	 * from within the same process /java runtime.
	 * @param prefix
	 */
	public void purgeLocalImageCache(String prefix) {
		ImageCacheUtil.purgeCache(prefix);
	}

	/**
	 * Purges images from the image cache of the embedded server with the same prefix
	 * @param prefix
	 */
	public void purgeEmbeddedImageCache(String prefix) {
		BranoRelServerEJBConnector con = new BranoRelServerEJBConnector();
		con.purgeImageCache(prefix);
	}

}
