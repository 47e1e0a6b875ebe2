/*
 * Manager that PMKitResponseCache pushes itself onto and reports completion to.
 */
package nl.dordator.pmkit.api;

public class PMKitResponseCacheManager extends PMKitConnectionManager {

	protected PMKitResponseCacheManager() {}
	
}
