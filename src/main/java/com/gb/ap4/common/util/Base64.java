package com.gb.ap4.common.util;

/**
 * Base64 (RFC 4648). The standard form uses '+' and '/' with '=' padding; the "alt" form is the
 * URL- and file-name-safe alphabet ('-' and '_') without padding, for values kept in config files.
 * Decoding of the standard form skips line breaks (and any other character outside the alphabet).
 */
public class Base64
{
	public static String byteArrayToBase64(byte[] data)
	{
		if (data == null) return null;
		// The basic encoder writes no line breaks.
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] base64ToByteArray(String str)
	{
		if (str == null) return null;
		return java.util.Base64.getMimeDecoder().decode(str);
	}

	public static String byteArrayToAltBase64(byte[] data)
	{
		if (data == null) return null;
		return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}

	public static byte[] altBase64ToByteArray(String str)
	{
		if (str == null) return null;
		// The URL decoder rejects '+', '/' and inner whitespace with IllegalArgumentException;
		// trim only removes spaces and line ends around the value.
		return java.util.Base64.getUrlDecoder().decode(str.trim());
	}
}
