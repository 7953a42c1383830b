/*
 * Adds a category and a subcategory to the post-processor description.
 */
package branorel.server.api;

/**
 * Define plugin category, subcategory
 */
public interface NDSPostProcessorInterfaceInfoV2 extends NDSPostProcessorInterfaceInfo {

	String getCategory() ;
	String getSubCategory() ;

}
