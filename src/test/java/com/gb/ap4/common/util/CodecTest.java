/*
 * Checks the codecs in this package against fixed values and round trips. The launcher tool is
 * checked by capturing System.out and decoding its Base64 line. Blowfish is tested with fixed
 * vectors, padding, and decryption from an offset; PWDUtil with a password containing Base64
 * special characters. CRC16 gets offset and empty ranges, Huffman gets edge-case blocks and a
 * truncated stream, and Base64 gets both alphabets. hex turns the vector strings into bytes.
 */
package com.gb.ap4.common.util;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.tools.EncryptAppletLauncherComLine;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Random;

import org.junit.jupiter.api.Test;

class CodecTest {

	/** The printed line is the launcher configuration in Base64, as the loader reads it. */
	@Test
	void encryptAppletLauncherComLinePrintsBase64OfConfig() {
		// The original stream is put back in finally, so output after this test goes to the
		// console even if main throws.
		PrintStream old = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			System.setOut(new PrintStream(bos, true));
			EncryptAppletLauncherComLine.main(new String[] {"x"});
		} finally {
			System.setOut(old);
		}
		// trim drops the line separator that println adds.
		String line = bos.toString().trim();
		// One unbroken run of the standard alphabet with optional trailing padding.
		assertTrue(line.matches("[A-Za-z0-9+/]+=*"), line);
		String cfg = StrUtil.getString(Base64.base64ToByteArray(line));
		assertTrue(cfg.startsWith("approot=builder;"), cfg);
		assertTrue(cfg.endsWith("dfblink=/wolverine41/jsp/common/APBuilderLauncher.jsp"), cfg);
	}

	@Test
	void blowfishIsStandardAndPadsToBlocks() {
		// published test vectors (key, plain, cipher)
		byte[] out = new byte[8];
		// All-zero key and plain block; the return value is the number of bytes written.
		assertEquals(8, BlowFish.encryptDataWithKey(new byte[8], out, new byte[8], 8));
		assertEquals("4EF997456198DD78", Util.getHexString(out).toUpperCase());
		byte[] key = hex("FEDCBA9876543210"), plain = hex("0123456789ABCDEF");
		BlowFish.encryptDataWithKey(plain, out, key, 8);
		assertEquals("0ACEAB0FC6A0A28D", Util.getHexString(out).toUpperCase());

		// 13 bytes come out as 16, zero padded, and decrypt back; a 3-byte key works
		byte[] data = StrConversionEnv.SCE_UTF7.getBytes("thirteen byte");
		byte[] enc = new byte[32], dec = new byte[32];
		// 13 bytes round up to whole 8-byte blocks, 2 × 8 = 16; the key is only 3 bytes long.
		assertEquals(16, BlowFish.encryptDataWithKey(data, enc, new byte[] {1, 2, 3}, 13));
		// the receiver passes the unpadded length and an offset
		byte[] shifted = new byte[20];
		System.arraycopy(enc, 0, shifted, 4, 16);
		// Reads the ciphertext at offset 4 and is given the original 13, not the padded 16.
		BlowFish.decryptDataWithKey(shifted, dec, new byte[] {1, 2, 3}, 4, 13);
		assertEquals("thirteen byte", StrConversionEnv.SCE_UTF7.getString(dec, 0, 13));
		// The OR is 0 only when all three padding bytes decrypt to zero.
		assertEquals(0, dec[13] | dec[14] | dec[15]);

		// config passwords: Blowfish + alt Base64 through PWDUtil
		String secret = "p@ss/word+=?";
		String stored = PWDUtil.encryptPasswordForConfig(secret);
		// Only letters, digits, '_' and '-': the alt alphabet with no '=' padding.
		assertTrue(stored.matches("[A-Za-z0-9_-]+"), stored);
		assertEquals(secret, PWDUtil.decryptPasswordForConfig(stored));
	}

	@Test
	void crc16IsTheStandardOne() {
		// The "xx" prefix lets offset 2, length 9 cover "123456789", which must give the same
		// value as the plain two-argument call.
		byte[] check = StrConversionEnv.SCE_UTF7.getBytes("xx123456789");
		assertEquals(0xBB3D, CRC16.CRC_16(check, 2, 9));
		assertEquals(0xBB3D, CRC16.CRC_16(StrConversionEnv.SCE_UTF7.getBytes("123456789"), 9));
		// An empty range gives 0.
		assertEquals(0, CRC16.CRC_16(check, 0));
		// High bits set in both bytes; the result must still fall within 0..0xFFFF, and clearing
		// the second byte must change it.
		byte[] ff = {(byte) 0xFF, (byte) 0x80};
		int crc = CRC16.CRC_16(ff, 2);
		assertTrue(crc >= 0 && crc <= 0xFFFF);
		ff[1] = 0;
		assertNotEquals(crc, CRC16.CRC_16(ff, 2));
	}

	/** Edge cases of the canonical code (the session password path is in PacketTest). */
	@Test
	void huffmanRoundTrips() {
		Random rnd = new Random(5);
		byte[][] cases = new byte[4][];
		cases[0] = new byte[] {7};                    // one symbol
		cases[1] = new byte[40];                      // one symbol repeated
		cases[2] = new byte[3000];                    // skewed: long codes
		// OR with 0x10000 caps the trailing-zero count at 16; value k turns up about once in
		// 2^(k+1) draws (an int ending in binary 1000 gives 3), so rare values get long codes.
		for (int i = 0; i < cases[2].length; i++) cases[2][i] = (byte) Integer.numberOfTrailingZeros(rnd.nextInt() | 0x10000);
		cases[3] = new byte[4096];                    // all 256 values
		rnd.nextBytes(cases[3]);
		// Overwrites the first 256 random bytes so every byte value appears at least once.
		for (int i = 0; i < 256; i++) cases[3][i] = (byte) i;
		for (byte[] c : cases) {
			// Generous room: 602 bytes for the one-byte case, 6600 for the 3000-byte one.
			byte[] dst = new byte[c.length * 2 + 600];
			int n = Huffman.pack(c, dst, c.length);
			// Trimmed to the returned length, so unpack sees only the packed bytes.
			byte[] pk = java.util.Arrays.copyOf(dst, n);
			byte[] back = new byte[c.length];
			Huffman.unpack(pk, back, c.length);
			assertArrayEquals(c, back);
		}
		// the skewed block really is compressed
		assertTrue(Huffman.pack(cases[2], new byte[7000], 3000) < 1500);
		// data cut short is refused, not read past
		byte[] packed = new byte[2000];
		// Packs only the first 300 bytes (values 0..255, then random bytes), then drops the last 2
		// packed bytes before unpacking.
		int n = Huffman.pack(cases[3], packed, 300);
		assertThrows(IllegalArgumentException.class, () -> Huffman.unpack(java.util.Arrays.copyOf(packed, n - 2), new byte[300], 300));
	}

	@Test
	void base64StandardAndAltAlphabets() {
		// The bytes 0xFB 0xFF 0xBF split into the 6-bit groups 62, 63, 62, 63, which gives "+/+/";
		// 0x66 alone gives "Zg" plus two pad characters.
		byte[] data = {(byte) 0xFB, (byte) 0xFF, (byte) 0xBF, 0x66};
		assertEquals("+/+/Zg==", Base64.byteArrayToBase64(data));
		// The alt form swaps '+' for '-' and '/' for '_' and drops the padding.
		assertEquals("-_-_Zg", Base64.byteArrayToAltBase64(data));
		// The decoder must skip the CR LF in the middle.
		assertArrayEquals(data, Base64.base64ToByteArray("+/+/\r\nZg=="));
		assertArrayEquals(data, Base64.altBase64ToByteArray("-_-_Zg"));
		assertEquals("", Base64.byteArrayToBase64(new byte[0]));
		assertNull(Base64.base64ToByteArray(null));
	}

	private static byte[] hex(String s) {
		// Two hex digits per byte: "FEDC..." becomes 0xFE, 0xDC, and so on.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}
}
