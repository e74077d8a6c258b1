package com.gb.ap4.common;

/**
 * Counting semaphore used by the worker threads to sleep between scans and to be woken early:
 * attempt waits for a permit at most the given time, release adds one.
 */
public class Semaphore
{
	private final java.util.concurrent.Semaphore x_sem;

	public Semaphore(int initialPermits)
	{
		x_sem = new java.util.concurrent.Semaphore(initialPermits);
	}

	/**
	 * @return true when a permit was taken, false when the time ran out
	 */
	public boolean attempt(long ms) throws InterruptedException
	{
		// A time of 0 or less only takes a permit that is free right now.
		return x_sem.tryAcquire(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	public void release()
	{
		// A release with no waiter keeps the permit, so the next attempt returns at once; this is
		// the early wake-up.
		x_sem.release();
	}
}
