package com.gb.ap4.common;

import com.gb.ap4.common.util.NumberUtil;

/**
 * Growable buffer of bytes; only the first getDataSize() bytes of data hold values, the rest is
 * spare capacity. Same design as ResizableLongArray.
 */
public class ResizableByteArray
{
    final static int MIN_LEN = 16;

    /**
     * Public so that callers can fill the room reserved by append(int) directly.
     */
    public byte[] data;

    private int currOffset;

    public ResizableByteArray()
    {
        this(MIN_LEN);
    }

    public ResizableByteArray(int initialCapacity)
    {
        data = new byte[NumberUtil.max(initialCapacity, MIN_LEN)];
        currOffset = 0;
    }

    public ResizableByteArray(byte[] initialData)
    {
        // A null array gives an empty buffer with the minimum capacity.
        if (initialData == null)
            init(new byte[0], 0, 0);
        else
            init(initialData, 0, initialData.length);
    }

    public ResizableByteArray(byte[] initialData, int offset, int length)
    {
        init(initialData, offset, length);
    }

    void init(byte[] initialData, int offset, int length)
    {
        // Copies the given range into a fresh buffer; the caller's array is never kept.
        data = new byte[NumberUtil.max(length, MIN_LEN)];
        System.arraycopy(initialData, offset, data, 0, length);
        currOffset = length;
    }

    public int getCurrentOffset()
    {
        return currOffset;
    }

    public void appendByte(byte b)
    {
        int offset = append(1);
        data[offset] = b;
    }

    public void append(byte[] srcdata)
    {
        if ((srcdata == null) || (srcdata.length == 0))
            return;

        append(srcdata, 0, srcdata.length);
    }

    /**
     * A non-positive size is a no-op; offset and size must lie within srcdata.
     */
    public void append(byte[] srcdata, int offset, int size)
    {
        if (size <= 0)
            return;
        int dstOffset = append(size);
        System.arraycopy(srcdata, offset, data, dstOffset, size);
    }

    /**
     * Reserves room for size bytes at the end, growing the buffer as needed; the caller fills
     * data from the returned offset.
     *
     * @param size number of bytes to reserve
     * @return offset at which the reserved bytes start
     */
    public int append(int size)
    {
        int prevOffset = currOffset;
        currOffset += size;

        // Doubles until the buffer is strictly longer than the used part. Capacity 16 with 10
        // used, then append(40): 50 needed, so 16 becomes 32 and then 64. Exactly 16 used also
        // grows it to 32.
        while (currOffset >= data.length)
        {
            int newSize = data.length * 2;
            // data can have length 0 after getRealData() on an empty buffer; doubling 0 would loop
            // forever.
            if (newSize == 0)
                newSize = MIN_LEN;

            byte[] newData = new byte[newSize];
            System.arraycopy(data, 0, newData, 0, data.length);
            data = newData;
        }

        return prevOffset;
    }

    /**
     * Shrinks data to exactly the used length and returns that same array.
     */
    public byte[] getRealData()
    {
        // After this call, the next append replaces data, so the returned array no longer follows
        // later changes.
        if (data.length != currOffset)
        {
            byte[] newData = new byte[currOffset];
            System.arraycopy(data, 0, newData, 0, currOffset);
            data = newData;
        }
        return data;
    }

    public int getDataSize()
    {
        return currOffset;
    }

    /**
     * Copy of len bytes from offset, clamped to the used length.
     */
    public byte[] getRealData(int offset, int len)
    {
        int len2out = len;

        // With 10 bytes used, offset 6 and len 8, only 4 bytes are returned. An offset past the
        // used end gives an empty array.
        if (offset + len2out >= currOffset)
            len2out = currOffset - offset;
        if (len2out < 0)
            len2out = 0;

        byte[] ret = new byte[len2out];
        System.arraycopy(data, offset, ret, 0, len2out);
        return ret;
    }
}
