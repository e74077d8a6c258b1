package com.gb.ap4.common;

import com.gb.ap4.server.ActivityLog;

import java.util.HashMap;

/**
 * Times actions (server commands by id, 100001 a database connect, 100006 a whole client
 * thread). startAction notes the start of an action for a key (the client thread id, or the
 * calling thread when no key is given); endAction takes the elapsed time and stores it as the
 * processing time of the activity log when one is given.
 */
public class PerformanceDataCollector
{
	/**
	 * Shared by all threads; every read and write locks the map itself.
	 */
	private static final HashMap<String, Long> xs_started = new HashMap<String, Long>();

	private static String makeKey(int actionId, String key)
	{
		// Without a key, the start and end calls must run on the same thread, since the thread id
		// becomes the key.
		if (key == null)
			key = "T" + Thread.currentThread().getId();
		// Action 100001 with key "c7" gives "100001|c7".
		return actionId + "|" + key;
	}

	public static void startAction(int actionId)
	{
		startAction(actionId, null);
	}

	public static void startAction(int actionId, String key)
	{
		synchronized (xs_started)
		{
			// A second start before the end replaces the earlier start time.
			xs_started.put(makeKey(actionId, key), new Long(System.currentTimeMillis()));
		}
	}

	public static void endAction(int actionId, String key)
	{
		endAction(actionId, key, null);
	}

	/**
	 * An end without a matching start leaves the activity log as it is.
	 */
	public static void endAction(int actionId, String key, ActivityLog al)
	{
		Long start;
		synchronized (xs_started)
		{
			// Removing the entry means each start is matched by at most one end.
			start = xs_started.remove(makeKey(actionId, key));
		}
		if (start != null && al != null)
			al.setProcessingTime((int) (System.currentTimeMillis() - start.longValue()));
	}
}
