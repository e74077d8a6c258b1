package com.gb.ap4.common;

import com.gb.ap4.common.util.NumberUtil;

import java.util.StringTokenizer;

/**
 * Growable buffer of ints; only the first getDataSize() slots of data hold values, the rest is
 * spare capacity. Same design as ResizableLongArray.
 */
public class ResizableIntArray
{
    final static int MIN_LEN = 16;

    public int[] data;

    private int currOffset;

    /**
     * Parses a comma-separated list, skipping tokens that are not valid ints, so "1,x,3" yields
     * [1, 3]; null or "" gives an empty array.
     */
    public ResizableIntArray(String csvStr)
    {
        // Must come first; the buffer has to exist before append is called.
        this(MIN_LEN);

        if ((csvStr == null) || (csvStr.length() == 0))
            return;

        // StringTokenizer skips empty tokens, so "1,,3" also yields [1, 3].
        StringTokenizer st = new StringTokenizer(csvStr, ",");

        while (st.hasMoreTokens())
        {
            int val = 0;
            try
            {
                // trim() lets "1, 2" parse; the catch below also covers a token made only of
                // spaces.
                val = Integer.parseInt(st.nextToken().trim());
            }
            catch (Exception ex)
            {
                continue;
            }
            append(val);
        }
    }

    public ResizableIntArray(int initialCapacity)
    {
        data = new int[NumberUtil.max(initialCapacity, MIN_LEN)];
        currOffset = 0;
    }

    public int getCurrentOffset()
    {
        return currOffset;
    }

    public void append(int value)
    {
        int offset = appendSize(1);
        data[offset] = value;
    }

    /**
     * Reserves room for size elements at the end, growing the buffer as needed.
     *
     * @return offset at which the reserved elements start
     */
    public int appendSize(int size)
    {
        int prevOffset = currOffset;
        currOffset += size;

        // Same growth as ResizableByteArray.append(int): the capacity always ends up strictly
        // greater than the used size.
        while (currOffset >= data.length)
        {
            int newSize = data.length * 2;
            if (newSize == 0)
                newSize = MIN_LEN;

            int[] newData = new int[newSize];
            System.arraycopy(data, 0, newData, 0, data.length);
            data = newData;
        }

        return prevOffset;
    }

    /**
     * Shrinks data to exactly the used length and returns that same array.
     */
    public int[] getRealData()
    {
        if (data.length != currOffset)
        {
            int[] newData = new int[currOffset];
            System.arraycopy(data, 0, newData, 0, currOffset);
            data = newData;
        }
        return data;
    }

    public int getDataSize()
    {
        return currOffset;
    }

    public int getValue(int pos)
    {
        // pos must be below getDataSize(); slots past it hold no values.
        return data[pos];
    }

    public String toCsvString()
    {
        StringBuffer sb = new StringBuffer();

        // The output parses back to the same values through the String constructor.
        for (int i = 0; i < getDataSize(); i++)
        {
            if (i != 0)
                sb.append(',');

            sb.append(String.valueOf(data[i]));
        }

        return sb.toString();
    }
}
