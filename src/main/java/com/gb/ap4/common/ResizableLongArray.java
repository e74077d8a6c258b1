/*
 * Growable buffer of long values, filled from a comma-separated string, an array slice or a
 * capacity hint and then extended one value or slice at a time. Every append goes through
 * appendSize, which advances currOffset and doubles the public data array until currOffset is
 * below its length. currOffset counts the valid values, and slots past it are spare.
 */
package com.gb.ap4.common;

import com.gb.ap4.common.util.NumberUtil;

import java.util.StringTokenizer;

public class ResizableLongArray
{
    final static int MIN_LEN = 16;

    public long[] data;

    private int currOffset;

    /**
     * Tokens are split on commas, so empty ones vanish, and a token that fails Long.parseLong is
     * dropped: "1,x,,3" yields [1, 3].
     */
    public ResizableLongArray(String csvStr)
    {
        init(new long[0], 0, 0);

        if ((csvStr == null) || (csvStr.length() == 0))
            return;

        StringTokenizer st = new StringTokenizer(csvStr, ",");

        while (st.hasMoreTokens())
        {
            long val = 0;
            try
            {
                val = Long.parseLong(st.nextToken());
            }
            catch (Exception ex)
            {
                //ошибка сейчас никакого значения не несет.
                continue;
            }
            append(val);
        }
    }

    public ResizableLongArray(int initialCapacity)
    {
        data = new long[NumberUtil.max(initialCapacity, MIN_LEN)];
        currOffset = 0;
    }

    public ResizableLongArray(long[] initialData)
    {
        if (initialData == null)
            init(new long[0], 0, 0);
        else
            init(initialData, 0, initialData.length);
    }

    public ResizableLongArray(long[] initialData, int offset, int length)
    {
        init(initialData, offset, length);
    }

    /**
     * Copies length values from offset into a fresh buffer of max(length, 16) slots and counts all
     * of them as used.
     */
    void init(long[] initialData, int offset, int length)
    {
        data = new long[NumberUtil.max(length, MIN_LEN)];
        System.arraycopy(initialData, offset, data, 0, length);
        currOffset = length;
    }

    public int getCurrentOffset()
    {
        return currOffset;
    }

    /**
     * Appends a single value to the end of the growing array.
     *
     * @param data the value to append
     */
    public void append(long data)
    {
        append(new long[]
                {data}, 0, 1);
    }

    public void append(long[] data)
    {
        if ((data == null) || (data.length == 0))
            return;

        append(data, 0, data.length);
    }

      public void append(long[] srcdata, int offset, int size)
    {
        if (size <= 0)
          return;
        int dstOffset = appendSize(size);
        System.arraycopy(srcdata, offset, data, dstOffset, size);
    }

    /**
     * Reserves room for size elements at the end, growing the buffer as needed.
     *
     * @param size number of elements to reserve
     * @return offset at which the reserved elements start
     */
    public int appendSize(int size)
    {
        int prevOffset = currOffset;
        currOffset += size;

        // Loops so that one large append is covered: with 16 slots, reserving 40 grows the buffer
        // from 16 to 32 to 64, and the >= keeps one free slot past currOffset.
        while (currOffset >= data.length)
        {

            int newSize = data.length;
            newSize *= 2;
            // A buffer trimmed to zero length by getRealData would stay empty when doubled, so it
            // restarts at 16.
            if (newSize == 0)
                newSize = MIN_LEN;

            long[] newData = new long[newSize];
            System.arraycopy(data, 0, newData, 0, data.length);
            data = newData;
        }

        return prevOffset;
    }

    /**
     * Shrinks the buffer to exactly the used values and returns it, so the next append must grow
     * it again.
     */
    public long[] getRealData()
    {
        int newSize = currOffset;
        long[] newData = new long[newSize];
        System.arraycopy(data, 0, newData, 0, newSize);
        data = newData;
        return data;
    }

    public int getDataSize()
    {
        return currOffset;
    }

      public long[] getRealData(int offset, int len)
    {
        int len2out = len;

        // Clamps the copy to the used values: with 10 values, offset 8 and len 5 return the two
        // values at 8 and 9.
        if (offset + len2out >= currOffset)
            len2out = currOffset - offset;

        long[] ret = new long[len2out];
        System.arraycopy(data, offset, ret, 0, len2out);
        return ret;
    }

    public long getValue(int pos)
    {
        return data[pos];
    }

    public String toCsvString()
    {
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < getDataSize(); i++)
        {
            if (i != 0)
                sb.append(',');

            sb.append(String.valueOf(data[i]));
        }

        return sb.toString();
    }
}
