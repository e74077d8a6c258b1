/*
 * Collects written bytes in a growable array and hands out a trimmed copy through toByteArray.
 */
package com.gb.ap4.common;

import java.io.IOException;
import java.io.OutputStream;

public class BinaryArrayOutputStream extends OutputStream
{
	byte[] x_data;
	int x_count;

	public BinaryArrayOutputStream()
	{
		this(128);
	}

	public BinaryArrayOutputStream(int initial_len) 
	{
		this(new byte[initial_len]);
	}

	public BinaryArrayOutputStream(byte[] data) 
	{
		x_data = data;
		x_count = 0;
	}
	
	public synchronized void writeByte(int b)
	{
		int newcount = x_count + 1;
        if (newcount > x_data.length) 
        {
            // Doubles the capacity, or grows to exactly what is needed when doubling is too small:
            // a zero-length buffer grows to 1, a full 128-byte buffer to 256.
            byte newbuf[] = new byte[Math.max(x_data.length << 1, newcount)];
            System.arraycopy(x_data, 0, newbuf, 0, x_count);
            x_data = newbuf;
        }
        x_data[x_count] = (byte)b;
        x_count = newcount;
    }
		
	public byte[] toByteArray()
	{
		byte[] newbuf = new byte[x_count];
        System.arraycopy(x_data, 0, newbuf, 0, x_count);
        return newbuf;
	}       
	

	public void write(int b) throws IOException
	{
		writeByte(b);
	}	
}
