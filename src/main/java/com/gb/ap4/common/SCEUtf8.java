/*
 * Converts between strings and UTF-8 bytes, returning null for a null string or on any encoding
 * failure; unlike SCEClient, it keeps the inherited isDefault of false.
 */
package com.gb.ap4.common;

public class SCEUtf8 extends StrConversionEnv
{
    public SCEUtf8()
    {
        super();
    }

    public String getString(byte[] data, int offset, int len)
    {
        try
        {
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
            // Takes a substring only for a partial slice: offset 2 and len 3 on "abcdefg" encode
            // "cde".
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
        return "UTF-8";
    }
}
