/*
 * Keeps a FIFO queue and an active list of Runnables, both guarded by the instance's monitor. Each
 * call to push and each call to didComplete moves at most one queued connection into active and
 * starts it on a new thread. Because a slot is taken only when one is free, active never grows
 * past MAX_CONNECTIONS.
 */
package nl.dordator.pmkit;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs pushed connections on threads of their own, at most MAX_CONNECTIONS at a time; a
 * connection calls didComplete when it ends, which starts the next one waiting.
 */
public class PMKitConnectionManager {
	public static final int MAX_CONNECTIONS = 5;

	private static PMKitConnectionManager instance;

	private List<Runnable> queue = new ArrayList<Runnable>();
	private List<Runnable> active = new ArrayList<Runnable>();

	protected PMKitConnectionManager() {}

	public static synchronized PMKitConnectionManager getInstance() {
		if(instance == null) {
			instance = new PMKitConnectionManager();
		}
		return instance;
	}

	public synchronized void push(Runnable connection) {
		queue.add(connection);
		startNext();
	}

	public synchronized void didComplete(Runnable connection) {
		active.remove(connection);
		startNext();
	}

	/**
	 * Starts at most one connection per call, and the caller must hold the monitor, as push and
	 * didComplete do. Example: with 5 active and 2 queued, one didComplete frees a slot and starts
	 * the first queued connection, leaving 1 queued.
	 */
	private void startNext() {
		if(!queue.isEmpty() && active.size() < MAX_CONNECTIONS) {
			Runnable connection = queue.remove(0);
			active.add(connection);
			new Thread(connection).start();
		}
	}
}
