/*
 * Reads bytes one at a time from a slice of a byte array, ending either with -1 or with an
 * EOFException as chosen at construction.
 */
package com.gb.ap4.common;

import java.io.EOFException;
import java.io.InputStream;

public class BinaryArrayInputStream extends InputStream
{
	private byte[] x_data;
	private int    x_offset;
	private int    x_len;
	private int    x_pos;
	boolean x_isEofException;

	public BinaryArrayInputStream(byte[] data, boolean isEofException)
	{
		this(data, 0, data.length, isEofException);
	}

	public BinaryArrayInputStream(byte buf[], int offset, int len, boolean isEofException)
	{
		x_data = buf;
		x_offset = offset;
		x_len = len;
		x_pos = x_offset;
		x_isEofException = isEofException;
	}

	/**
	 * @throws EOFException at end of data if configured to do so, otherwise -1 is returned
	 */
	public int read() throws EOFException
	{
		if (x_pos - x_offset == x_len)
		{
			if ( x_isEofException )
			{
				throw new EOFException("EOF");
			}
			else
				return -1;
		}
		// Masking turns a stored byte of -1 into 255, so a data byte never looks like the -1 end
		// marker.
		return x_data[x_pos++] & 0xff;
	}
}
