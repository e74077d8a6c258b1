/*
 * Converts between Java values and byte buffers: strings become charset-encoded bytes and are read
 * back with trailing zero bytes dropped, while long, int and short values are stored
 * little-endian, least significant byte first. Writers copy into a caller-supplied array at an
 * offset and readers decode from one, so the caller owns the buffer and its layout. Each method
 * that takes a charset turns an unsupported charset into a DatabaseRecordException.
 */
package com.gb.ap4.common.db;

import java.io.UnsupportedEncodingException;

public class ByteArrayUtility
{
	public static final String DEFAULT_CHARSET = "UTF-8";
	public static final int SIZEOF_LONG = Long.SIZE / Byte.SIZE;
	public static final int SIZEOF_INT = Integer.SIZE / Byte.SIZE;
	public static final int SIZEOF_SHORT = Short.SIZE / Byte.SIZE;

	//-------------------------------------------------------------------------
	// String conversion
	//-------------------------------------------------------------------------
	
	public static int strlen(byte[] array) {
		int len = array.length;
		// For {65, 66, 0, 67} the result is 2; with no zero byte the result is the whole length.
		for (int i = 0; i < len; i++) if (array[i] == 0) return i;
		return len;
	}
	
	public static int strncmp(byte[] first, byte[] second, int limit) {
		// Clamping to the shorter array keeps arrays of unequal length from being indexed past
		// either end.
		if (first.length < limit) limit = first.length;
		if (second.length < limit) limit = second.length;

		for (int i = 0; i < limit; i++) {
			// Bytes compare as signed values, so 0x80 and above sort before 0x01; a zero reached
			// at the same index in both arrays ends the match as equal.
			if (first[i] < second[i]) return -1;
			if (first[i] > second[i]) return 1;
			if (first[i] == 0) return 0;
		}
		return 0;
	}

	public static void toBytes(String source, byte[] target, int offset, int limit, String charset) throws DatabaseRecordException {
		try {
			byte[] bytes = source.getBytes(charset);
			// At most limit bytes are copied and no terminator is written, so the rest of target
			// is unchanged. A multibyte character can be cut: UTF-8 "é" is two bytes, and limit 1
			// keeps only one of them.
			System.arraycopy(bytes, 0, target, offset, limit < bytes.length ? limit : bytes.length);
		}
		catch(UnsupportedEncodingException e) {throw new DatabaseRecordException(e);}
	}
	
	public static void toBytes(String source, byte[] target, int offset, int limit) throws DatabaseRecordException {
		toBytes(source, target, offset, limit, DEFAULT_CHARSET);
	}

	public static byte[] toBytes(String string, byte[] target) throws DatabaseRecordException {
		toBytes(string, target, 0, target.length, DEFAULT_CHARSET);
		return target;
	}
	
	public static String toString(byte[] bytes, int offset, int length, String charset) throws DatabaseRecordException {
		try {
			// For {'a','b',0,0} with length 4 this yields "ab"; zeros before the last non-zero
			// byte stay in the string.
			for (int i = offset+length-1; i >= offset; i--) {
				if (bytes[i] == 0) length--;
				else break;
			}
			return new String(bytes, offset, length, charset);
		}
		catch (UnsupportedEncodingException e) {throw new DatabaseRecordException(e);}
	}
	
	public static String toString(byte[] bytes, int offset, int length) throws DatabaseRecordException {
		return toString(bytes, offset, length, DEFAULT_CHARSET);
	}
	
	//-------------------------------------------------------------------------
	// Long conversion
	//-------------------------------------------------------------------------

	public static void toBytes(long value, byte[] bytes, int offset) {
		for (int i = offset; i < offset+SIZEOF_LONG; i++) {
			// 0x0102L writes 0x02 at offset and 0x01 at offset+1, then six zero bytes.
			bytes[i] = (byte)(value & 0xFFL);
			value >>= 8;
		}
	}
	
	public static long toLong(byte[] bytes, int offset) {
		long sum = 0;
		for (int i = offset+SIZEOF_LONG-1; i >= offset; i--) {
			sum <<= 8;
			// Reading from the highest index down puts the byte at offset in the low bits; the
			// 0xFF mask keeps a negative byte from sign-extending.
			sum |= (long)(0xFF & bytes[i]);
		}
		return sum;
	}
	
	//-------------------------------------------------------------------------
	// Integer conversion
	//-------------------------------------------------------------------------
	
	public static void toBytes(int value, byte[] bytes, int offset) {
		for (int i = offset; i < offset + SIZEOF_INT; i++) {
			bytes[i] = (byte) (value & 0xFF);
			value >>= 8;
		}
	}

	public static int toInt(byte[] bytes, int offset) {
		int sum = 0;
		for (int i = offset + SIZEOF_INT - 1; i >= offset; i--) {
			sum <<= 8;
			sum |= 0xFF & bytes[i];
		}
		return sum;
	}
	
	//-------------------------------------------------------------------------
	// Short conversion
	//-------------------------------------------------------------------------
	
	public static void toBytes(short value, byte[] bytes, int offset) {
		for (int i = offset; i < offset + SIZEOF_SHORT; i++) {
			bytes[i] = (byte) (value & 0xFF);
			value >>= 8;
		}
	}

	public static short toShort(byte[] bytes, int offset) {
		short sum = 0;
		for (int i = offset + SIZEOF_SHORT - 1; i >= offset; i--) {
			sum <<= 8;
			sum |= 0xFF & bytes[i];
		}
		return sum;
	}
}
