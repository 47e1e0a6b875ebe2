/*
 * Declares its own static instance and getInstance, which hide the parent's, so callers of this
 * class get a separate queue and a separate cap.
 */
package nl.dordator.pmkit.api;

/**
 * The queue of the api package's connections, apart from that of nl.dordator.pmkit.
 */
public class PMKitConnectionManager extends nl.dordator.pmkit.PMKitConnectionManager {
	private static PMKitConnectionManager instance;

	protected PMKitConnectionManager() {}

	public static synchronized PMKitConnectionManager getInstance() {
		if(instance == null) {
			instance = new PMKitConnectionManager();
		}
		return instance;
	}
}
