package com.gb.ap4.common.util;

/**
 * CRC-16 (the ARC variant: polynomial 0x8005 reflected, initial value 0, no final xor).
 * Results are 0..0xFFFF; the check value of "123456789" is 0xBB3D.
 */
public class CRC16
{
	private static final int[] TABLE = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			int crc = i;
			for (int j = 0; j < 8; j++) {
				crc = ((crc & 1) != 0) ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
			}
			TABLE[i] = crc;
		}
	}

	public static int CRC_16(byte[] data, int len)
	{
		return CRC_16(data, 0, len);
	}

	public static int CRC_16(byte[] data, int off, int len)
	{
		int crc = 0;
		// off + len must not pass the end of data; len 0 gives 0.
		for (int i = off; i < off + len; i++) {
			// The byte is sign-extended when xored, but & 0xff keeps only its low 8 bits, so
			// negative bytes index the table correctly.
			crc = (crc >>> 8) ^ TABLE[(crc ^ data[i]) & 0xff];
		}
		return crc & 0xffff;
	}
}
