package com.gb.ap4.common.util;

/**
 * Null-safe helpers for byte and int arrays.
 */
public class ArrayUtils
{
	/**
	 * Copy of the array; null stays null.
	 */
	public static byte[] clone(byte[] data)
	{
		if(data==null) return null;
		byte[] ret=new byte[data.length];
		System.arraycopy(data, 0, ret, 0, data.length);
		return ret;
	}

	/**
	 * The array cut to at most max bytes (the array itself when it is not longer); null stays null.
	 */
	public static byte[] getLimitArray(byte[] data, int max)
	{
		// max must not be negative, or array creation throws.
		if(data==null || data.length<=max) return data;
		byte[] ret=new byte[max];
		System.arraycopy(data, 0, ret, 0, max);
		return ret;
	}

	/**
	 * Position of the first occurrence of what inside data, or -1; an empty what is found at 0.
	 */
	public static int indexOf(byte[] data, byte[] what)
	{
		if(data==null || what==null) return -1;
		// Negative when what is longer than data; the loop then never runs and -1 is returned.
		int last=data.length-what.length;
		outer:
		for(int i=0; i<=last; i++)
		{
			for(int j=0; j<what.length; j++)
			{
				if(data[i+j]!=what[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	public static int sum(int[] values)
	{
		int ret=0;
		if(values==null) return ret;
		// Overflow wraps silently, as int addition does.
		for(int i=0; i<values.length; i++) ret+=values[i];
		return ret;
	}
}
