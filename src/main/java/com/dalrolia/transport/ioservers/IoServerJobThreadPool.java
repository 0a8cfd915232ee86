package com.dalrolia.transport.ioservers;

import com.dalrolia.util.EventedThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * Class which handles a thread pool for executing data exchange with clients. A
 * thread in that pool will get a job from a job queue, execute the job and if
 * the queue is empty wait for new jobs to arrive in the queue.
 * Basic functionality is:
 * <ul>
 * <li>get a job from the job queue</li>
 * <li>execute the job</li>
 * <li>if job queue is empty wait for new jobs</li>
 * </ul>
 * If all threads of the pool are busy with jobs and the upper limit for number
 * of threads for executing jobs {@link #maxJobsPerThread} is not reached, a new
 * thread is added to handle occurring jobs.
 *
 */
public class IoServerJobThreadPool
{
//*********************************************************************
//Fields
//*********************************************************************
	private static String[] strings = {decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars(""))};
//*********************************************************************
//Static logging
//*********************************************************************
	private static final Logger logger =
		Logger.getLogger(decode(toChars("")));
//*********************************************************************
//Fields
//*********************************************************************
	private BlockingQueue<IoServerJob> jobQueue;

	private ThreadCounter threadCounter;

	private int maxJobsPerThread;

	private List<WorkerThread> workers;

	private String poolName;
//*********************************************************************
//Public methods
//*********************************************************************

	/**
	 * Create a new thread pool to handle data exchange with client.
	 *
	 * @param minJobThreadCount  Number of initial threads for thread pool.
	 * @param maxJobThreadCount  Maximum amount of threads for executing jobs.
	 * @param poolName           Name of the pool in use for all threads in it.
	 */
	public IoServerJobThreadPool(final int  minJobThreadCount,
								 final int  maxJobThreadCount,
								 final String poolName)
	{
		maxJobsPerThread = maxJobThreadCount;
		this.poolName = poolName;
		threadCounter = new ThreadCounter();
		jobQueue = new LinkedBlockingQueue<IoServerJob>();
		workers = new ArrayList<WorkerThread>();
		logger.debug(strings[11] + poolName
					+ strings[10] + minJobThreadCount
					+ strings[8] + maxJobThreadCount);
		for (int i = 0; i < minJobThreadCount; ++i)
		{
			WorkerThread w = new WorkerThread(poolName + ""
							+ threadCounter.getTotalThreads(),
						jobQueue, threadCounter);
			workers.add(w);
			w.start();
			threadCounter.addThread();
		}
	}
	/**
	 * Execute current job. If necessary start new thread for executing
	 * jobs in the jobs queue.
	 *
	 * @param job  Job for execution.
	 */
	synchronized public void executeJob(final IoServerJob job)
	{
		try
		{
			logger.debug(strings[6] + threadCounter.getActiveThreads()
						+ strings[4] + threadCounter.getTotalThreads()
						+ strings[8] + maxJobsPerThread);
			if (threadCounter.canAddThread(maxJobsPerThread))
			{
				logger.debug(strings[7] +
							poolName + strings[5]);
				WorkerThread w = new WorkerThread(poolName + ""
							+ threadCounter.getTotalThreads(),
						jobQueue, threadCounter);
				workers.add(w);
				w.start();
				threadCounter.addThread();
			}
			jobQueue.put(job);
		}
		catch (InterruptedException e)
		{
			logger.error(strings[9], e);
		}
	}
	/**
	 * Wait until no job is running any more, then interrupt all threads
	 * of this pool.
	 */
	public synchronized void stopAllThreads()
	{
		logger.debug(strings[0] + poolName + strings[3]);
		while (threadCounter.getActiveThreads() > 0)
		{
			try
			{
				logger.debug(strings[1]);
				Thread.sleep(2000);
			}
			catch (InterruptedException e)
			{
				logger.error(strings[2], e);
				break;
			}
		}
		for (WorkerThread t : workers)
		{
			t.interrupt();
		}
	}
	/**
	 * Get current number of running threads handling actual jobs from
	 * the <em>jobQueue</em>.
	 *
	 * @return Currently running threads.
	 */
	public int getRunningThreads()
	{
		return threadCounter.getActiveThreads();
	}
	/**
	 * Get total number of running threads in this pool.
	 *
	 * @return Current number of running threads.
	 */
	public int getTotalThreads()
	{
		return threadCounter.getTotalThreads();
	}
	/**
	 * Get number of jobs in queue waiting for handling.
	 *
	 * @return Number of jobs in thread pool.
	 */
	public int getJobQueueSize()
	{
		return jobQueue.size();
	}

	/**
	 * Method to prepare a string
	 * for decryption
	 *
	 * @param s string to prepare
	 * @return characters of the string
	 */
	private static char[] toChars(String s)
	{
		char[] cs = s.toCharArray();
		if (cs.length == 1)
		{
			cs[0] ^= 0x7c;
		}
		return cs;
	}

	/**
	 * Method to decrypt
	 * strings
	 *
	 * @param s char[] to decrypt
	 * @return decrypted string
	 */
	private static String decode(char[] s)
	{
		for (int i = 0; i < s.length; i++)
		s[i] ^= ( i % 5 ) == 0 ? (char) 99 : ( i % 5 ) == 1 ? (char) 78 : ( i % 5 ) == 2 ? (char) 55 : ( i % 5 ) == 3 ? (char) 107 : (char) 124;
		return new String(s).intern();
	}
//*********************************************************************
//Inner class - WorkerThread
//*********************************************************************
	private class WorkerThread extends EventedThread
	{
		private BlockingQueue<IoServerJob> jobQueue;
		private ThreadCounter counter;
		private String baseName;
		private int jobCount;
//*********************************************************************
//Fields
//*********************************************************************
		private static String[] strings = {decode(toChars("")),
				decode(toChars(""))};

		public WorkerThread(String name,
				BlockingQueue<IoServerJob> jobQueue, ThreadCounter counter)
		{
			super(name + "");
			baseName = getName();
			this.jobQueue = jobQueue;
			this.counter = counter;
			logger.debug(strings[0] + name);
		}
		public void primRun()
		{
			while (true)
			{
				try
				{
					IoServerJob job = jobQueue.take();
					counter.jobStarted();
					try
					{
						setName(nextThreadName());
						if (job != null)
						{
							job.execute();
						}	//if
					}	//try
					catch (RuntimeException e)
					{
						logger.error(e.toString(), e);
					}	//catch
					finally
					{
						counter.jobFinished();
					}	//finally
				}	//try
				catch (InterruptedException e)
				{
					logger.debug(strings[1]);
					break;
				}	//catch
				runStopHooks();
			}   //while
		}   //primRun

		private String nextThreadName()
		{
			jobCount++;
			jobCount &= Integer.MAX_VALUE;
			return baseName + jobCount;
		}

		/**
		 * Method to prepare a string
		 * for decryption
		 *
		 * @param s string to prepare
		 * @return characters of the string
		 */
		private static char[] toChars(String s)
		{
			char[] cs = s.toCharArray();
			if (cs.length == 1)
			{
				cs[0] ^= 0x55;
			}
			return cs;
		}

		/**
		 * Method to decrypt
		 * strings
		 *
		 * @param s char[] to decrypt
		 * @return decrypted string
		 */
		private static String decode(char[] s)
		{
			for (int i = 0; i < s.length; i++)
			s[i] ^= ( i % 5 ) == 0 ? (char) 13 : ( i % 5 ) == 1 ? (char) 50 : ( i % 5 ) == 2 ? (char) 3 : ( i % 5 ) == 3 ? (char) 23 : (char) 85;
			return new String(s).intern();
		}
	}
//*********************************************************************
//Inner class - ThreadCounter.
//*********************************************************************
	/**
	 * Class for counting all running threads and threads handling data
	 * exchange (jobs).
	 *
	 */
	private class ThreadCounter
	{
//*********************************************************************
//Fields
//*********************************************************************
		/**
		 * Count of currently running data exchange jobs.
		 */
		private int activeThreads = 0;

		/**
		 * Count of all running exchange threads.
		 */
		private int totalThreads = 0;

//*********************************************************************
//Public methods
//*********************************************************************

		public ThreadCounter()
		{
		}
		/**
		 * Get current number of running data exchange jobs.
		 *
		 * @return Number of data exchange jobs.
		 */
		synchronized public int getActiveThreads()
		{
			return activeThreads;
		}
		/**
		 * Get amount of all running exchange threads.
		 *
		 * @return Number of all running exchange threads.
		 */
		synchronized public int getTotalThreads()
		{
			return totalThreads;
		}
		/**
		 * Add a running thread.
		 */
		synchronized public void addThread()
		{
			++totalThreads;
		}
		/**
		 * Add a running data exchange job.
		 */
		synchronized public void jobStarted()
		{
			++activeThreads;
		}
		/**
		 * Subtract a running data exchange job.
		 */
		synchronized public void jobFinished()
		{
			--activeThreads;
		}
		/**
		 * Simple algorithm to determine if it is necessary to add a new thread
		 * to thread pool.
		 *
		 * @param maxJobsPerThread  Maximum amount of threads in the pool.
		 *
		 * @return      <code>true</code> if a new thread has to be added,
		 *              <code>false</code> otherwise.
		 */
		synchronized public boolean canAddThread(final int maxJobsPerThread)
		{
			return (activeThreads == totalThreads) && (totalThreads
					< maxJobsPerThread);
		}
	}	//ThreadCounter
}
