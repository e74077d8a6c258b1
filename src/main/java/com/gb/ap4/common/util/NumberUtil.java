/*
 * Packs integers into byte arrays and reads them back in big-endian order, with separate
 * little-endian writers for 32- and 64-bit values, plus small numeric and text-formatting helpers.
 * Writers fill a caller-supplied array at an offset and readers take bytes from one, so the caller
 * must make sure offset plus width fits the array.
 */
package com.gb.ap4.common.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberUtil {

    public NumberUtil() {
    }

    public static void int2bytes1(int value,
                                  byte[] ret,
                                  int offset) {
        // Keeps only the lowest 8 bits; higher bits are dropped.
        ret[offset] = (byte) (value & 0xff);
    }

    public static byte[] int2bytes2(int value,
                                    byte[] ret,
                                    int offset) {
        // With no target array a fresh two-byte array is allocated and the offset is forced to 0,
        // so callers can use either the return value or their own array.
        if (ret == null) {
            ret = new byte[2];
            offset = 0;
        }

        // Big-endian: 0x1234 gives ret[offset]=0x12 and ret[offset+1]=0x34; bits above 16 are
        // dropped.
        ret[offset + 1] = (byte) (value & 0xff);
        ret[offset] = (byte) ((value >> 8) & 0xff);
        return ret;
    }

    public static void int2bytes4(int value,
                                  byte[] ret,
                                  int offset) {

        ret[offset + 3] = (byte) (value & 0xff);
        ret[offset + 2] = (byte) ((value >> 8) & 0xff);
        ret[offset + 1] = (byte) ((value >> 16) & 0xff);
        ret[offset] = (byte) ((value >> 24) & 0xff);
    }

    public static void int2bytes4Intel(int value, byte[] ret, int offset) {
        // Little-endian order: 0x11223344 is written as 44 33 22 11 from offset upward.
        ret[offset] = (byte) (value & 0xff);
        ret[offset + 1] = (byte) ((value >> 8) & 0xff);
        ret[offset + 2] = (byte) ((value >> 16) & 0xff);
        ret[offset + 3] = (byte) ((value >> 24) & 0xff);
    }

    public static int byte1toInt(byte[] val,
                                 int offset) {
        int ret = val[offset] & 0xff;

        return ret;
    }

    public static int byte2toInt(byte[] val,
                                 int offset) {
        int ret = val[offset + 1] & 0xff;
        // The mask removes sign extension of the high byte, so bytes FF 01 yield 65281, never a
        // negative value.
        ret += (val[offset] << 8) & 0xff00;
        return ret;
    }

    public static int byte4toInt(byte[] val,
                                 int offset) {
        // Big-endian read using all 32 bits, so a first byte of 0x80 or more gives a negative int.
        int ret = val[offset + 3] & 0xFF;
        ret += (val[offset + 2] << 8) & 0xff00;
        ret += (val[offset + 1] << 16) & 0xFF0000;
        ret += (val[offset] << 24) & 0xFF000000;
        return ret;
    }

    public static long byte8toLong(byte[] val,
                                   int offset) {
        long ret = 0;
        int shift = 0;
        long dt = 0xFF;
        // Walks from the last byte with shifts 0, 8, up to 56, moving the mask along with the
        // shift, so bytes 00 00 00 00 00 00 01 02 read as 0x0102.
        for (int i = 7; i >= 0; i--) {
            ret += (((long) val[offset + i] << shift) & dt);
            dt <<= 8;
            shift += 8;
        }
        return ret;

    }

    public static void long2bytes8(long value,
                                   byte[] ret,
                                   int offset) {
        ret[offset + 7] = (byte) (value & 0xFF);
        ret[offset + 6] = (byte) ((value >> 8) & 0xFF);
        ret[offset + 5] = (byte) ((value >> 16) & 0xFF);
        ret[offset + 4] = (byte) ((value >> 24) & 0xFF);
        ret[offset + 3] = (byte) ((value >> 32) & 0xFF);
        ret[offset + 2] = (byte) ((value >> 40) & 0xFF);
        ret[offset + 1] = (byte) ((value >> 48) & 0xFF);
        ret[offset] = (byte) ((value >> 56) & 0xFF);
    }
    
    public static void long2bytes8intel(long value,
                                   byte[] ret,
                                   int offset) {
        // Least significant byte first, the mirror of long2bytes8.
        ret[offset] = (byte) (value & 0xFF);
        ret[offset + 1] = (byte) ((value >> 8) & 0xFF);
        ret[offset + 2] = (byte) ((value >> 16) & 0xFF);
        ret[offset + 3] = (byte) ((value >> 24) & 0xFF);
        ret[offset + 4] = (byte) ((value >> 32) & 0xFF);
        ret[offset + 5] = (byte) ((value >> 40) & 0xFF);
        ret[offset + 6] = (byte) ((value >> 48) & 0xFF);
        ret[offset +7] = (byte) ((value >> 56) & 0xFF);
    }

    public static int sign(long val) {
        if (val > 0) {
            return 1;
        }
        if (val == 0) {
            return 0;
        }
        return -1;
    }

    public static String convert2hex(long value, int numDig) {
        String ret = Long.toHexString(value);
        // Pads with leading zeros up to numDig but never truncates; negative values give all 16
        // two's-complement digits, so -1 with 4 gives FFFFFFFFFFFFFFFF.
        while (ret.length() < numDig)
        {
            ret = "0" + ret;
        }

        return ret.toUpperCase();
    }

    public static int abs(int i) {
    	// Negating Integer.MIN_VALUE overflows back to itself, so that input comes back negative.
    	return i<0?-i:i;
    }
    
    public static int max(int a, int b) {
    	return a>b?a:b;
    }

    public static int min(int a, int b) {
    	return a<b?a:b;
    }
    
    /**
     * Left-pads the integer part with zeros to digitsBeforeComma and prefixes a sign character,
     * '-' for negatives and '0' otherwise: "12.5" with 4 gives "00012.5", "-3.25" with 3 gives
     * "-003.25". A longer integer part is kept whole, and the string must be non-empty after
     * trimming.
     */
    public static String formatNumericValue(String str,int digitsBeforeComma)
    {
        StringBuffer mantisa = new StringBuffer(digitsBeforeComma);
        String sign = "0";
        String precision="";
        String dot="";
        String strmantisa="";

        str = str.trim();


        if (str.charAt(0)=='-')
        {
            sign="-";
            str=str.substring(1);
        }

        int idx = str.indexOf('.');

        if (idx!=-1)
        {
            strmantisa = str.substring(0, idx);
            precision = str.substring(idx+1);
            dot=".";
        }else
            strmantisa = str;

        int len=digitsBeforeComma-strmantisa.length();

        for (int i=0;i<len;i++)
            mantisa.append('0');
        mantisa.append(strmantisa);

        return sign+mantisa.toString()+dot+precision;
    }
    
    public static DecimalFormat getDoubleFormat(int digitsAfterComa)
    {
    	// Built from the default locale, so the decimal separator follows that locale; grouping is
    	// off so large values print without separators.
    	DecimalFormat doubleFormat=(DecimalFormat)NumberFormat.getNumberInstance();
		doubleFormat.setGroupingUsed(false);
		doubleFormat.setMaximumFractionDigits(digitsAfterComa);
		return doubleFormat;
    }
}
