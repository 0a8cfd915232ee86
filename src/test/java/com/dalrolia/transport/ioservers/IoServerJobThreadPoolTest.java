/*
 * Checks that IoServerJobThreadPool survives a job that throws. With a single thread, a second job
 * must still run and the thread count must stay at one. After stopAllThreads, no threads may be
 * running.
 */
package com.dalrolia.transport.ioservers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrolia.transport.ioclients.IoClient;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class IoServerJobThreadPoolTest
{
	/**
	 * Wraps a Runnable as a job. setIoClient does nothing because these jobs never touch a client.
	 */
	private static IoServerJob job(final Runnable body)
	{
		return new IoServerJob() {
			public void setIoClient(IoClient ioClient) { }
			public void execute() { body.run(); }
		};
	}

	// A job that throws leaves the pool's one thread serving the next job, and the pool stops.
	@Test(timeout = 30000)
	public void failingJobFreesItsThread() throws Exception
	{
		// Sized for one thread, so the second job can only run on the thread the failing job used.
		IoServerJobThreadPool pool = new IoServerJobThreadPool(1, 1, "pool");
		final CountDownLatch ran = new CountDownLatch(1);
		pool.executeJob(job(new Runnable() { public void run() { throw new IllegalStateException("job failed"); } }));
		pool.executeJob(job(new Runnable() { public void run() { ran.countDown(); } }));
		// The await gives up after ten seconds, so a stuck pool fails the test instead of hanging
		// it.
		assertTrue(ran.await(10, TimeUnit.SECONDS));
		assertEquals(1, pool.getTotalThreads());
		pool.stopAllThreads();
		assertEquals(0, pool.getRunningThreads());
	}
}
