package com.gb.ap4.common;

/**
 * A set of independent id counters. getNextId raises a counter by one and returns the new value,
 * so after setInitialValue(i, 150) the next id is 151 and getCurrentId(i) is the last id given.
 */
public class IdProcessor
{
	private int[] x_ids;

	/**
	 * @param count number of counters
	 * @param initial starting value of every counter
	 */
	public IdProcessor(int count, int initial)
	{
		// count must not be negative, or array creation throws NegativeArraySizeException; idx
		// must then be in 0..count-1.
		x_ids = new int[count];
		for (int i = 0; i < count; i++)
			x_ids[i] = initial;
	}

	public int getNextId(int idx)
	{
		// Pre-increment, so the stored value and the returned id are the same; past
		// Integer.MAX_VALUE the counter wraps to negative.
		return ++x_ids[idx];
	}

	public int getCurrentId(int idx)
	{
		return x_ids[idx];
	}

	public void setInitialValue(int idx, int value)
	{
		x_ids[idx] = value;
	}

	public int getMaxIdsCount()
	{
		return x_ids.length;
	}
}
