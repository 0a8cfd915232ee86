package com.elronor.util.task;

import com.dalrolia.util.EventedThread;
import com.elronor.util.TuningParameters;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * A TaskScheduler is responsible for scheduling tasks on a collection of threads, essentially creating a tuned thread pool you can submit tasks to.
 * <p>
 * The TaskScheduler is a singleton object.
 * </p>
 * <p>
 * Tasks are queued by priority and executed once by the first available worker thread, either right away or, through a timer, no sooner than a given date.
 * The number of worker threads and the share of them that high priority tasks may occupy are read from the tuning parameters.
 * </p>
 */
public class TaskScheduler {
	static final Logger logger = Logger.getLogger(decode(decodeChars("")));

	private static final Logger workerLogger = Logger.getLogger(decode(decodeChars("")));

	/**
	 * The default number of worker threads.
	 */
	public static final int DEFAULT_TASK_COUNT = 50;

	/**
	 * The default percentage of worker threads that high priority tasks may occupy.
	 */
	private static final int DEFAULT_HIGH_PRIORITY_PERCENT = 60;

	private static TaskScheduler instance;

	private ThreadPoolMBean mbean;

	TaskQueue queue;

	private Timer timer;

	private ThreadGroup threadGroup;

	private int threadCount;

	private int maxHighPriorityThreads;

	final TaskCounters stats = new TaskCounters();

	private ServiceState state;

	/**
	 * Returns the global task scheduler, creating it if needed.
	 */
	public static synchronized TaskScheduler getInstance() {
		if (	instance == null) {
			instance = new TaskScheduler();
		}
		return instance;
	}

	/**
	 * Stops the current instance, if any, and resets the instance to null.
	 */
	public static synchronized void resetInstance() {
		try {
			if (instance != null) {
				instance.stop();
			}
		} catch (Exception e) {
			// ignored, the instance is reset anyway
		} finally {
			instance = null;
		}
	}

	public synchronized void initialize(int initialNumOfThreads, int highPriorityPercentage) {
		queue = new TaskQueue();
		timer = new Timer();
		threadGroup = new ThreadGroup(STRINGS[21]);
		state = new ServiceState();

		startThreads(initialNumOfThreads);

		maxHighPriorityThreads = (initialNumOfThreads * highPriorityPercentage) / 100;
		
		state.initialized();
	}

	/**
	 * Starts the TaskScheduler, initializing it again first when its state requires it.
	 */
	public synchronized void start() {
		if (	STRINGS[8].equals(state.getState())) {
			return;
		}

		if (	STRINGS[10].equals(state.getState())) {
			initialize(getMaxThreads(), getHighPriorityThreadAllocation());
		}

		state.starting();
		if (	logger.isDebugEnabled()) {
			logger.debug(STRINGS[9]);
		}
		state.started();
	}

	/**
	 * Stops the task scheduler.
	 * <p>
	 * The timer is cancelled, the queue is shut down and the worker threads are told to stop. Outstanding tasks are then waited for up to about two seconds.
	 * </p>
	 */
	public synchronized void stop() {
		state.stopping();

		if (	logger.isDebugEnabled()) {
			logger.debug(STRINGS[16]);
		}

		if (	mbean != null) {
			mbean.unregister();
		}

		// stop the timer
		timer.cancel();

		// kill the worker threads
		queue.shutdown();
		clearWorkers();

		int cnt = 0;
		while (cnt < 4) {
			if (getTaskCount() > 0) {
				try {
					if (	logger.isDebugEnabled()) {
						logger.debug(STRINGS[19] + stats.toString());
					}
					Thread.sleep(500);
				} catch (InterruptedException re) {
					logger.error(re);
				}
				cnt++;
			} else {
				break;
			}
		}

		if (getTaskCount() > 0) {
			Thread[] threads = new Thread[threadGroup.activeCount() * 2];
			threadGroup.enumerate(threads);
			logger.info(STRINGS[17] + Arrays.asList(threads));
		}

		if (	logger.isDebugEnabled()) {
			logger.debug(STRINGS[18]);
		}
		state.stopped();
	}

	/**
	 * Adds a task to the queue. It is executed by the next available worker thread, in order of priority.
	 * <p>
	 * In some states the task is rejected with a warning; in states that do not allow queuing an IllegalStateException is thrown.
	 * </p>
	 * 
	 * @param task
	 */
	synchronized void submit(Task task) {
		if (	logger.isDebugEnabled()) {
			logger.debug(STRINGS[12] + task);
			logger.debug(stats.toString());
		}

		// Can't schedule during these states
		if ((state.getState()).equals(STRINGS[11]) || (state.getState()).equals(STRINGS[10])) {
			logger.warn(STRINGS[13]);
			return;
		}
		// States in which tasks are queued
		else if ((state.getState()).equals(STRINGS[8]) || (state.getState()).equals(STRINGS[15])) {
			queue.enqueue(task);
		}
		// Any other state is an error
		else {
			throw new IllegalStateException(STRINGS[14] + state);
		}
	}

	/**
	 * Schedules a task to be queued for execution no sooner than the given date.
	 * <p>
	 * In some states the task is rejected with a warning; in states that do not allow scheduling an IllegalStateException is thrown.
	 * </p>
	 * 
	 * @param task
	 *            The task to execute
	 * @param when
	 *            The future time when the task should be executed no sooner than
	 * @see TaskScheduler#submit(com.elronor.util.task.Task)
	 */
	synchronized void scheduleAt(Task task, Date when) {
		if (	logger.isDebugEnabled()) {
			logger.debug(STRINGS[12] + task + STRINGS[20] + when);
			logger.debug(stats.toString());
		}

		// Can't schedule during these states
		if ((state.getState()).equals(STRINGS[11]) || (state.getState()).equals(STRINGS[10])) {
			logger.warn(STRINGS[13]);
			return;
		}
		// State in which tasks are scheduled
		else if ((state.getState()).equals(STRINGS[8])) {
			stats.taskScheduled(task.getName());
			try {
				timer.schedule(new TimerTask() {
					private static String ERROR_MESSAGE = decode(decodeChars( ""));

					public void run() {
						try {
							queue.enqueue(task);
							stats.taskUnscheduled(task.getName());
						} catch (Throwable e) {
							logger.error(	ERROR_MESSAGE, e);
						}

					}

private static char[] decodeChars(String s) {
	char[] c = s.toCharArray();
	if (c.length == 1) {
		c[0] = (char)(c[0] ^ 52);
	}
	return c;
}

private static String decode(char[] c) {
	for (int i = 0, len = (c).length; i < len; i++) {
		 char ch = c[i];
		 c[i] = (char)((char)(ch) ^
			(char)(
				(i%5 == 0) ? (char)(25) : 
				(i%5 == 1) ? (char)(90) : 
				(i%5 == 2) ? (char)(91) : 
				(i%5 == 3) ? (char)(48) : 
				(char)(52)));
	}
	return new String(c).intern();
}

				}, when);
			} catch (IllegalArgumentException ie) {
				// The task was not scheduled, undo the count
				stats.taskUnscheduled(task.getName());
				throw ie;
			} catch (IllegalStateException se) {
				// The task was not scheduled, undo the count
				stats.taskUnscheduled(task.getName());
				throw se;
			}
		}
		// Any other state is an error
		else {
			throw new IllegalStateException(STRINGS[14] + state);
		}
	}

	public synchronized int getThreadCount() {
		return threadCount;
	}

	public int getMaxHighPriortiyThreads() {
		return maxHighPriorityThreads;
	}

	/**
	 * Start up the requested number of threads
	 */
	private void startThreads(int count) {
		if (count < 0) {
			throw new IllegalArgumentException(STRINGS[5]);
		}

		for (int i = 0; i < count; i++) {
			// Give it a name for debugging
			WorkerThread t = new WorkerThread(i);

			t.start();
			stats.addIdleThread(t);
		}
		threadCount = count;
	}

	/**
	 * Halts all worker threads. All tasks currently processing are allowed to run to completion.
	 */
	private void clearWorkers() {
		synchronized (stats) {
			for (Iterator iter = stats.idleThreads.iterator(); iter.hasNext();) {
				WorkerThread worker = (WorkerThread) iter.next();

				worker.setRunning(false);
				iter.remove();
				stats.activeThreads.remove(worker);
			}
			for (Iterator iter = stats.activeThreads.iterator(); iter.hasNext();) {
				WorkerThread worker = (WorkerThread) iter.next();

				worker.setRunning(false);
				iter.remove();
			}
		}
	}

	/**
	 * Returns the count of active, queued, and scheduled tasks.
	 * 
	 * @return the total count of all tasks either active, queued and/or scheduled to run in the future
	 */
	public synchronized int getTaskCount() {
		return stats.getTotalCount();
	}

	public String toString() {
		return STRINGS[7] + state;
	}

	public synchronized HashMap<String, Integer> getStats() {
		HashMap<String, Integer> copy = new HashMap<String, Integer>();
		synchronized (stats) {
			copy.put(STRINGS[2], stats.scheduledCount);
			copy.put(STRINGS[3], stats.queueDepth);
			copy.put(STRINGS[4], stats.activeCount);
			copy.put(STRINGS[1], stats.idleThreads.size());
		}
		return copy;
	}

	public synchronized Integer getScheduledTaskCount() {
		return stats.scheduledCount;
	}

	public synchronized Integer getQueueDepth() {
		return stats.queueDepth;
	}

	public synchronized Integer getQueuedNonHighPriorityDepth() {
		return (queue.getNormalPriorityCount() + queue.getLowPriorityCount());
	}

	public synchronized Integer getActiveCount() {
		return stats.activeCount;
	}

	public synchronized Integer getActiveNonHighPriorityCount() {
		return stats.activeCount - stats.activeHighPriorityCount;
	}

	public synchronized Integer getIdleThreads() {
		return stats.idleThreads.size();
	}

	public synchronized HashMap<String, Integer> getActiveTasks() {
		return stats.copyActiveTasks();
	}

	public synchronized HashMap<String, Integer> getQueuedTasks() {
		return stats.copyQueuedTasks();
	}

	public synchronized HashMap<String, Integer> getScheduledTasks() {
		return stats.copyScheduledTasks();
	}

	/**
	 * Singleton constructor.
	 */
	private TaskScheduler() {
		initialize(getMaxThreads(), getHighPriorityThreadAllocation());

		// Expose the stats
		mbean = new ThreadPoolMBean();
		mbean.register();
	}

	/**
	 * Get the number of worker threads from the tuning parameters.
	 * 
	 * @return The maximum number of threads
	 */
	public int getMaxThreads() {
		return TuningParameters.getInstance().getInteger(STRINGS[6], DEFAULT_TASK_COUNT);
	}

	/**
	 * Get the percentage of worker threads that high priority tasks may occupy, from the tuning parameters.
	 * 
	 * @return The percentage of threads available to high priority tasks
	 */
	public int getHighPriorityThreadAllocation() {
		return TuningParameters.getInstance().getInteger(STRINGS[0], DEFAULT_HIGH_PRIORITY_PERCENT);
	}

private static char[] decodeChars(String s) {
	char[] c = s.toCharArray();
	if (c.length == 1) {
		c[0] = (char)(c[0] ^ 85);
	}
	return c;
}

private static String decode(char[] c) {
	for (int i = 0, len = (c).length; i < len; i++) {
		 char ch = c[i];
		 c[i] = (char)((char)(ch) ^
			(char)(
				(i%5 == 0) ? (char)(4) : 
				(i%5 == 1) ? (char)(103) : 
				(i%5 == 2) ? (char)(73) : 
				(i%5 == 3) ? (char)(66) : 
				(char)(85)));
	}
	return new String(c).intern();
}

private static String[] STRINGS = {
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( ""))
};

	/**
	 * The task counters object encapsulates all relevant counters and other activities of the task scheduler.
	 */
	class TaskCounters {

		private LinkedList<WorkerThread> idleThreads = new LinkedList<WorkerThread>();

		private Collection activeThreads = new HashSet();

		private int scheduledCount;

		private HashMap<String, Integer> scheduledTasks = new HashMap();

		private int queueDepth;

		private HashMap<String, Integer> queuedTasks = new HashMap();

		private int activeCount;

		private HashMap<String, Integer> activeTasks = new HashMap();

		private int activeHighPriorityCount;

		private TaskCounters() {
		}

		private synchronized void taskScheduled(String name) {
			incrementCount(scheduledTasks, name);
			scheduledCount++;
		}

		final synchronized void taskUnscheduled(String name) {
			decrementCount(scheduledTasks, name);
			scheduledCount--;
		}

		private synchronized void taskQueued(String name) {
			incrementCount(queuedTasks, name);
			queueDepth++;
		}

		private synchronized void taskStarted(WorkerThread worker, String name, int priority) {
			queueDepth--;
			decrementCount(queuedTasks, name);

			activeCount++;
			if (priority == Task.HIGH_PRIORITY) {
				activeHighPriorityCount++;
			}
			incrementCount(activeTasks, name);

			idleThreads.remove(worker);
		}

		private synchronized void taskFinished(String name, int priority) {
			decrementCount(activeTasks, name);
			activeCount--;
			if (priority == Task.HIGH_PRIORITY) {
				activeHighPriorityCount--;
			}
		}

		private void incrementCount(HashMap<String, Integer> counters, String name) {
			Integer count = counters.get(name);
			if (count == null) {
				counters.put(name, 1);
			} else {
				counters.put(name, count.intValue() + 1);
			}
		}

		private void decrementCount(HashMap<String, Integer> counters, String task) {
			Integer count = counters.get(task);
			if (count.intValue() > 1) {
				counters.put(task, count.intValue() - 1);
			} else {
				counters.remove(task);
			}
		}

		private synchronized int getTotalCount() {
			if (	logger.isDebugEnabled()) {
				logger.debug(	STRINGS[2] + queueDepth + STRINGS[0] + scheduledCount + STRINGS[1] + activeCount);
			}
			return queueDepth + scheduledCount + activeCount;
		}

		public synchronized int getActiveHighPriorityCount() {
			return activeHighPriorityCount;
		}

		private synchronized void addIdleThread(WorkerThread worker) {
			idleThreads.add(worker);
		}

		private synchronized HashMap<String, Integer> copyScheduledTasks() {
			return new HashMap<String, Integer>(scheduledTasks);
		}

		private synchronized HashMap<String, Integer> copyQueuedTasks() {
			return new HashMap<String, Integer>(queuedTasks);
		}

		private synchronized HashMap<String, Integer> copyActiveTasks() {
			return new HashMap<String, Integer>(activeTasks);
		}

		public synchronized String toString() {
			return STRINGS[6] + queueDepth + STRINGS[3] + scheduledCount + STRINGS[4] + activeCount + STRINGS[5] + idleThreads.size();
		}

private static char[] decodeChars(String s) {
	char[] c = s.toCharArray();
	if (c.length == 1) {
		c[0] = (char)(c[0] ^ 116);
	}
	return c;
}

private static String decode(char[] c) {
	for (int i = 0, len = (c).length; i < len; i++) {
		 char ch = c[i];
		 c[i] = (char)((char)(ch) ^
			(char)(
				(i%5 == 0) ? (char)(81) : 
				(i%5 == 1) ? (char)(107) : 
				(i%5 == 2) ? (char)(46) : 
				(i%5 == 3) ? (char)(107) : 
				(char)(116)));
	}
	return new String(c).intern();
}

private static String[] STRINGS = {
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( ""))
};

	}

	/**
	 * A task queue blocks callers until tasks are queued, then hands them out by priority, in the order in which they were queued within a priority.
	 */
	class TaskQueue {
		private LinkedList<Task> lowPriorityTasks = new LinkedList<Task>();

		private LinkedList<Task> normalPriorityTasks = new LinkedList<Task>();

		private LinkedList<Task> highPriorityTasks = new LinkedList<Task>();

		private boolean shutdown;

		private TaskQueue() {
		}

		synchronized void enqueue(Task task) {
			if (shutdown) {
				if (	logger.isDebugEnabled()) {
					logger.debug(	STRINGS[5] + task);
				}
				return;
			}
			if (task.getPriority() <= Task.LOW_PRIORTIY) {
				lowPriorityTasks.add(task);
			} else if (task.getPriority() <= Task.NORMAL_PRIORITY) {
				normalPriorityTasks.add(task);
			} else if (task.getPriority() <= Task.HIGH_PRIORITY) {
				highPriorityTasks.add(task);
			}

			stats.taskQueued(task.getName());
			notify();
		}

		/**
		 * Wait until a task is available, the queue is shut down or the calling thread is interrupted.
		 * 
		 * @return The next task to send to worker (may be null)
		 * @see WorkerThread#primRun()
		 */
		synchronized Task dequeue(WorkerThread worker) {
			while (	!shutdown && (highPriorityTasks.size() == 0) && (normalPriorityTasks.size() == 0) && (lowPriorityTasks.size() == 0)) {
				try {
					logger.debug(	STRINGS[0]);
					wait();
				} catch (InterruptedException re) {
					return null;
				}
				logger.debug(	STRINGS[1]);
			}
			// Queue shut down or worker stopped
			if (shutdown || !worker.isRunning()) {
				return null;
			}
			else {
				Task task = null;

				if (stats.getActiveHighPriorityCount() >= maxHighPriorityThreads) {
					// high priority limit reached, prefer lower priority tasks
					if (!normalPriorityTasks.isEmpty()) {
						task = normalPriorityTasks.removeFirst();
					} else if (!lowPriorityTasks.isEmpty()) {
						task = lowPriorityTasks.removeFirst();
					} else {
						task = highPriorityTasks.removeFirst();
					}
				} else {
					if (!highPriorityTasks.isEmpty()) {
						task = highPriorityTasks.removeFirst();
					} else if (!normalPriorityTasks.isEmpty()) {
						task = normalPriorityTasks.removeFirst();
					} else {
						task = lowPriorityTasks.removeFirst();
					}
				}
				stats.taskStarted(worker, task.getName(), task.getPriority());
				return task;
			}
		}

		synchronized void shutdown() {
			shutdown = true;
			notifyAll();
		}

		synchronized int getTotalSize() {
			return (highPriorityTasks.size() + normalPriorityTasks.size() + lowPriorityTasks.size());
		}

		synchronized int getHighPriorityCount() {
			return highPriorityTasks.size();
		}

		synchronized int getNormalPriorityCount() {
			return normalPriorityTasks.size();
		}

		synchronized int getLowPriorityCount() {
			return lowPriorityTasks.size();
		}

		public String toString() {
			return STRINGS[3] + highPriorityTasks + STRINGS[4] + normalPriorityTasks + STRINGS[4] + lowPriorityTasks + STRINGS[2] + shutdown;
		}

private static char[] decodeChars(String s) {
	char[] c = s.toCharArray();
	if (c.length == 1) {
		c[0] = (char)(c[0] ^ 84);
	}
	return c;
}

private static String decode(char[] c) {
	for (int i = 0, len = (c).length; i < len; i++) {
		 char ch = c[i];
		 c[i] = (char)((char)(ch) ^
			(char)(
				(i%5 == 0) ? (char)(12) : 
				(i%5 == 1) ? (char)(27) : 
				(i%5 == 2) ? (char)(108) : 
				(i%5 == 3) ? (char)(113) : 
				(char)(84)));
	}
	return new String(c).intern();
}

private static String[] STRINGS = {
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( ""))
};

	}

	/**
	 * A <code>WorkerThread</code> takes tasks from the queue and executes them until it is stopped or the queue is shut down. It can be paused between tasks.
	 */
	private class WorkerThread extends EventedThread {
		private boolean running = true;

		private boolean paused = false;

		private final Object lock = new Object();

		private int completedCount;

		private int idleTime = 1;

		private int busyTime;

		private String baseName;

		private int sequence;

		public WorkerThread(int number) {
			super(threadGroup, STRINGS[3] + number + "");
			baseName = getName();
		}

		public void pause() {
			synchronized (lock) {
				paused = true;
			}
		}

		public void unpause() {
			synchronized (lock) {
				paused = false;
				lock.notify(); // wakey wakey now
			}
		}

		protected void primRun() {
			long start_time = System.currentTimeMillis();
			while (isRunning()) {
				Task task = queue.dequeue(this);

				waitIfPaused();

				if (task == null) {
					if (workerLogger.isDebugEnabled()) {
						workerLogger.debug(STRINGS[7] + this);
					}
					return;
				}

				logger.debug(STRINGS[5] + task.toString());

				if (workerLogger.isDebugEnabled()) {
					workerLogger.debug(this + STRINGS[8] + task);
				}

				completedCount++;
				// Update so it's not so hard to track down
				setName(nextName());
				long end_time = System.currentTimeMillis();
				busyTime += (end_time - start_time);

				try {
					logger.debug(	STRINGS[4] + task.toString());

					try {
						task.preExecute();
						task.execute();
					} finally {
						task.postExecute();
					}
				} catch (OutOfMemoryError t) {
					workerLogger.error(	STRINGS[9], t);
					// Best not to continue JVM operation from this point
					Runtime.getRuntime().halt(1);
				} catch (RuntimeException e) {
					workerLogger.error(	STRINGS[6] + task.toString(), e);
				} catch (Error e) {
					workerLogger.error(	STRINGS[11] + this + STRINGS[10], e);
				}

				if (workerLogger.isDebugEnabled()) {
					workerLogger.debug(this + STRINGS[12] + task);
				}

				stats.taskFinished(task.getName(), task.getPriority());

				start_time = System.currentTimeMillis();
				idleTime += (start_time - end_time);
				runStopHooks();

				stats.addIdleThread(this);
			}
		}

		/**
		 * Builds the next thread name from a simple counter.
		 * 
		 * @return The base thread name plus the counter value
		 */
		private String nextName() {
			sequence++;
			sequence &= 0x7FFFFFFF; // strip negative
			return baseName + sequence;
		}

		public synchronized boolean isRunning() {
			return running;
		}

		public synchronized void setRunning(boolean running) {
			this.running = running;
		}

		public String toString() {
			return super.toString() + STRINGS[14] + completedCount + STRINGS[17] + ((100 * busyTime) / ((busyTime + idleTime))) + STRINGS[15]
					+ (completedCount == 0 ? 	STRINGS[16] : (idleTime / completedCount) + "") + STRINGS[13];
		}

		private void waitIfPaused() {
			synchronized (lock) {
				while (paused) {
					logger.debug(STRINGS[2]);
					try {
						lock.wait();
					} catch (InterruptedException e) {
						logger.error(	STRINGS[1], e);
						return;
					}
				}
				logger.debug(STRINGS[0]);
			}
		}

private static char[] decodeChars(String s) {
	char[] c = s.toCharArray();
	if (c.length == 1) {
		c[0] = (char)(c[0] ^ 93);
	}
	return c;
}

private static String decode(char[] c) {
	for (int i = 0, len = (c).length; i < len; i++) {
		 char ch = c[i];
		 c[i] = (char)((char)(ch) ^
			(char)(
				(i%5 == 0) ? (char)(6) : 
				(i%5 == 1) ? (char)(55) : 
				(i%5 == 2) ? (char)(73) : 
				(i%5 == 3) ? (char)(47) : 
				(char)(93)));
	}
	return new String(c).intern();
}

private static String[] STRINGS = {
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( "")),
	decode(decodeChars( ""))
};

	}
}
