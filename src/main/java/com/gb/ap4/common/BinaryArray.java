/*
 * Wraps a slice of a byte array, given by array, offset and length, and compares slices by content
 * so they can serve as keys in hash-based collections. The setBytes overloads re-point the same
 * object at another slice. readExternal and writeExternal move a slice as a length-prefixed block.
 */
package com.gb.ap4.common;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class BinaryArray
{
	private byte[] x_array;
	private int x_offset;
	private int x_length;


	/**
	 * Keeps the caller's array rather than a copy, so later changes to it show through; offset
	 * plus len must stay within the array.
	 */
	public BinaryArray(byte[] data, int offset, int len)
	{
		x_array = data;
		x_offset = offset;
		x_length = len;
	}

	public BinaryArray(byte[] data)
	{
		this(data, 0, data.length);
	}

	public void setBytes(byte[] data)
	{
		x_array = data;
		x_offset = 0;
		x_length = data.length;
	}

	public void setBytes(byte[] data, int len)
	{
		x_array = data;
		x_offset = 0;
		x_length = len;
	}

	public void setBytes(byte[] data, int offset, int len)
	{
		x_array = data;
		x_offset = offset;
		x_length = len;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof BinaryArray)
		{
			BinaryArray other = (BinaryArray) obj;
			return BinaryArray.equals(x_array, x_offset, x_length,
										other.x_array, other.x_offset, other.x_length);
		} else
		{
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	{
		byte[] array = x_array;
		// Starts from the length and adds each signed byte, so {1, 2} hashes to 2 + 1 + 2 = 5 at
		// any offset, matching equals.
		int hash = x_length;
		for (int k=0; k < x_length; k++)
		{
			hash = hash + array[k + x_offset];
		}
		return hash;
	}

	public byte[] getArray()
	{
		return x_array;
	}

	public int getOffset()
	{
		return x_offset;
	}

	public int getLength()
	{
		return x_length;
	}

	public void setLength(int len)
	{
		x_length = len;
	}

	public void readExternal(ObjectInput input)
			throws java.io.IOException
	{
		int len;
		len = x_length = input.readInt();
		x_offset = 0;
		// Always allocates a fresh array with offset 0, sized by the length just read.
		x_array = new byte[len];
		input.readFully(x_array, 0, len);
	}

	public void writeExternal(ObjectOutput output)
		throws java.io.IOException
	{
		output.writeInt(x_length);
		output.write(x_array, x_offset, x_length);
	}


	private static boolean equals(byte[] array1, int offset1, int len1,
						   byte[] array2, int offset2, int len2)
	{
		if (len1 != len2)
		{
			return false;
		}
		for (int idx=0; idx < len1; idx++)
		{
			if (array1[idx+offset1] != array2[idx+offset2])
			{
				return false;
			}
		}
		return true;
	}
}
