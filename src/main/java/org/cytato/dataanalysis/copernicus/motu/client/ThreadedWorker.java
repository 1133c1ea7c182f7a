package org.cytato.dataanalysis.copernicus.motu.client;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**
 * this abstract class provides basic methods for handling a pool of work
 * threads. work items are queued and processed by at most a maximum number of
 * threads; when a work item is complete, the listener (if any) is notified.
 * Worker pool with a FIFO queue. Threads are created per item and not reused.
 * 
 * @param <T>
 *            type of work objects
 */
public abstract class ThreadedWorker<T> {

	private static Logger logger = LoggerFactory.getLogger(ThreadedWorker.class);
	private final static Integer DEFAULT_MAX_THREADS = 2;

	// this is a queue of work objects
	private List<T> workItems;
	// the maximum number of threads
	private Integer maxThreads;
	// list of threads currently working
	private Collection<Runnable> workThreads;
	// this is the entity waiting for the results
	private WorkCompleteListener<T> listener;

	// creates a Worker
	public ThreadedWorker() {
		// first time, there are no work items and no threads
		workItems = new Vector<T>();
		workThreads = new Vector<Runnable>();
		// Defaults to at most 2 concurrent work threads.
		maxThreads = DEFAULT_MAX_THREADS;
	}

	// push a work item to the queue and try to start it
	public synchronized void push(T workItem) {
		// Each push starts at most one thread. Items left queued are started later, as running
		// items complete.
		logger.info("pushing a new chunk");
		workItems.add(workItem);
		startWorking();
	}

	// remove and return the first work item to work on
	private synchronized T pop() {
		// Removes from the head, so items run in push order.
		logger.debug("queue size is " + workItems.size());
		if (!workItems.isEmpty()) {
			// there are really work items to be done
			T workItem = workItems.get(0);
			// remove it from the queue
			workItems.remove(workItem);
			return workItem;
		}
		// there are no work items to process
		return null;
	}

	// check if the max threads has been reached
	private synchronized boolean canStartWorkThread() {
		// Only the thread count is checked here. An empty queue is handled by pop() returning
		// null.
		return workThreads.size() < getMaxThreads();
	}

	// prints the status
	private synchronized void printStatus() {
		int max = getMaxThreads();
		int curThreads = workThreads.size();
		int waitChunks = workItems.size();
		logger.info("Threads:  " + curThreads + "/" + max);
		logger.info("Requests: " + waitChunks + " waiting");
	}

	// starts a thread working on the given work object
	public synchronized void startWorking() {

		// check if the thread limit has been reached and there is work
		if (canStartWorkThread()) {

			// get a work item to do
			final T workItem = pop();

			// if there is no work to do, do nothing
			if (workItem == null)
				return;

			// create a thread
			final Runnable r = new Runnable() {
				// Captured on the thread calling startWorking, so logging context carries over
				// into the work thread.
				private Map<String, String> contextMap = MDC.getCopyOfContextMap();

				public void run() {
					// Exceptions from doWork are only printed. The finally block still frees the
					// slot and notifies the listener.
					MDC.setContextMap(contextMap);
					try {
						doWork(workItem);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						workItemComplete(this, workItem);
					}
				}
			};

			// add it to the list of thread
			workThreads.add(r);

			// and start the thread
			new Thread(r).start();

			printStatus();
		} else {
			// there is no slot for a new thread
			logger.info("maximum number of threads reached. Waiting for one to finish.");
			printStatus();
		}
	}

	/**
	 * this executes the actual work that is implemented
	 * 
	 * @param workItem
	 * @throws Exception
	 */
	abstract public void doWork(T workItem) throws Exception;

	// this is called when a work has ended
	private synchronized void workItemComplete(Runnable t, T workItem) {

		// remove thread from the list
		workThreads.remove(t);

		// start next one if available
		startWorking();

		// if there is a listener that waits, do the callback
		if (listener != null)
			listener.workComplete(workItem);
	}

	// returns true if the worker has finished all of its work
	public synchronized boolean isComplete() {
		// An item being processed is already out of the queue but its thread is still counted, so
		// this is false until every doWork has returned.
		return (workItems.size() == 0) && (workThreads.size() == 0);
	}

	public Integer getMaxThreads() {
		return maxThreads;
	}

	public void setMaxThreads(Integer maxThreads) {
		this.maxThreads = maxThreads;
	}

	public WorkCompleteListener<T> getListener() {
		return listener;
	}

	public void setListener(WorkCompleteListener<T> listener) {
		this.listener = listener;
	}

}
