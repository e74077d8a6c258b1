/*
 * Maps bytes and characters one to one: getString decodes as ISO-8859-1 and getBytes keeps the low
 * 8 bits of each char, so len inputs always give len outputs.
 */
package com.gb.ap4.common;

import java.io.UnsupportedEncodingException;

public class SCEUtf7 extends StrConversionEnv
{
    public SCEUtf7()
    {
        super();
    }

    public String getString(byte[] data, int offset, int len)
    {
        try
        {
            return new String(data, offset, len, "ISO-8859-1");
        }
        catch (UnsupportedEncodingException ex)
        {
        }
        return null;
    }

    public byte[] getBytes(String str, int offset, int len)
    {
        if (str == null)
            return null;

        byte[] ret = new byte[len];
        char[] chars = new char[len];
        str.getChars(offset, offset + len, chars, 0);

        for (int i = 0; i < len; i++)
            ret[i] = (byte) chars[i];

        return ret;
    }

    public String getEncodingName()
    {
        return "ISO-8859-1";
    }
}
