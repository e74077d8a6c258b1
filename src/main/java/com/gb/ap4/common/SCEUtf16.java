/*
 * Converts between strings and little-endian UTF-16 bytes without a byte order mark, so a
 * three-character ASCII string yields six bytes; a failure in either direction gives null.
 */
package com.gb.ap4.common;

public class SCEUtf16 extends StrConversionEnv
{
    public SCEUtf16()
    {
        super();
    }

    public String getString(byte[] data, int offset, int len)
    {
        try
        {
            // null data throws inside the try and so also comes back as null.
            return new String(data, offset, len, getEncodingName());
        }
        catch (Exception ex)
        {
        }
        return null;
    }

    public byte[] getBytes(String str, int offset, int len)
    {
        if (str == null)
            return null;

        try
        {
            if (offset != 0 || len != str.length())
                str = str.substring(offset, offset + len);

            return str.getBytes(getEncodingName());
        }
        catch (Exception ex)
        {
        }
        return null;
    }

    public String getEncodingName()
    {
        return "UTF-16LE";
    }
}
