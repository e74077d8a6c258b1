/*
 * Converts between strings and bytes as UTF-8, returning null for null input or on any encoding
 * failure, and it is the one environment here that reports itself as the default.
 */
package com.gb.ap4.common;

public class SCEClient extends StrConversionEnv
{
    public SCEClient()
    {
        super();
    }

    public String getString(byte[] data, int offset, int len)
    {
        if (data == null)
            return null;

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
            // Cuts a substring only when a slice is asked for, so a whole-string call encodes str
            // directly.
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

    public boolean isDefault()
    {
        return true;
    }
}
