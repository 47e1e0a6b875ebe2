/*
 * Process-wide singleton that runs PMKitRequest objects on a thread pool fed by a priority queue,
 * so queued requests start in compareTo order.
 */
package nl.dordator.pmkit;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PMKitRequestManager {
	
	protected PriorityBlockingQueue<Runnable> sharedQueue;
	protected ThreadPoolExecutor threadPool;

	private static final PMKitRequestManager instance = new PMKitRequestManager();
	
	private PMKitRequestManager() {
		this.sharedQueue = new PriorityBlockingQueue<Runnable>();
		// The pool adds threads beyond the core size only when the queue refuses a task, which
		// this unbounded queue never does. With core size 0, a worker starts when a task arrives
		// and none is running, and it exits after 1000 ms idle.
		this.threadPool = new ThreadPoolExecutor(0, 5, 1000, TimeUnit.MILLISECONDS, sharedQueue);
	}
	
	public static PMKitRequestManager getInstance() {
		return instance;
	}
	
	public void enqueue(PMKitRequest request) {
		threadPool.execute(request);
	}
	
}
