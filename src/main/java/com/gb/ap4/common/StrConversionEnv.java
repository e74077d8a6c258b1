/*
 * Base for string-to-byte converters, each fixed to one encoding, with shared singletons and
 * lookups that pick one of them. Subclasses supply the slice conversions, and the whole-value
 * overloads and the XML helper route through them.
 */
package com.gb.ap4.common;

public abstract class StrConversionEnv
{
	public static final StrConversionEnv SCE_CLIENT = new SCEClient();

	public static final StrConversionEnv SCE_UTF7 = new SCEUtf7();

	public static final StrConversionEnv SCE_UTF8 = new SCEUtf8();

	public static final StrConversionEnv SCE_UTF16 = new SCEUtf16();
	
	public abstract String getString(
	byte[] data,
	int offset,
	int len);
	
	public abstract byte[] getBytes(
	String str,
	int offset,
	int len);
	
	public String getString(byte[] data)
	{
		if (data == null) return null;
		return getString(data, 0, data.length);
	}
	
	public byte[] getBytes(String str)
	{
		if (str == null) return null;
		return getBytes(str, 0, str.length());
	}
	
	public abstract String getEncodingName();
	
	public boolean isDefault()
	{
		return false;
	}
	
	public byte[] getXmlAsBytes(String xml)
	{
		String str=
			"<?xml version=\"1.0\" encoding=\""
			+ getEncodingName()
			+ "\"?>\n";
		str+= xml;
		return getBytes(str);
	}
	
	public boolean isSameEncoding(String encodingName)
	{
		return getEncodingName().equalsIgnoreCase(encodingName);
	}
	
	private static StrConversionEnv AUTODETECT[] =
	{ SCE_CLIENT, SCE_UTF16, SCE_UTF7 };
	
	/**
	 * Tries UTF-8, UTF-16LE, then ISO-8859-1 and keeps the first whose decoding parses as an int:
	 * bytes '4',0,'2',0 fail as UTF-8 because of the zero chars but read "42" as UTF-16LE. If none
	 * parses, null data included, SCE_CLIENT is returned.
	 */
	public static StrConversionEnv getConversionEnvironmentFromIntData(byte[] data)
	{
		for (int i = 0; i < AUTODETECT.length; i++)
		{
			try
			{
				Integer.parseInt(AUTODETECT[i].getString(data));
				return AUTODETECT[i];
			}
			catch (Exception ex)
			{
			}
		}
		return StrConversionEnv.SCE_CLIENT;
	}
	
	public static StrConversionEnv
			getConversionEnvironmentFromEncodingNameString(String str)
	{
		// Matching is case-insensitive and checks only AUTODETECT, so "utf-8" returns SCE_CLIENT
		// and SCE_UTF8 is never chosen; an unknown name also gives SCE_CLIENT.
		if (str == null || str.length() == 0 || str.equalsIgnoreCase("null"))
			return SCE_UTF7;
		for (int i = 0; i < AUTODETECT.length; i++)
		{
			if (AUTODETECT[i].getEncodingName().equalsIgnoreCase(str))
				return AUTODETECT[i];
		}
		return SCE_CLIENT;
	}
}
