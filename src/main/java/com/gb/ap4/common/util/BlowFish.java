package com.gb.ap4.common.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Blowfish (ECB, 8-byte blocks) for the packet format. Data is padded with zero bytes up to a
 * whole block; the padded length is what encryptDataWithKey returns and what the receiver decrypts.
 */
public class BlowFish
{
	private static final int BLOCK = 8;

	/**
	 * Encrypts len bytes of in into out (from offset 0), zero-padded to a multiple of 8.
	 * out must hold the padded length. Returns the padded (encrypted) length.
	 */
	public static int encryptDataWithKey(byte[] in, byte[] out, byte[] key, int len)
	{
		if (len <= 0) return 0;
		// Rounds up to whole blocks: len 13 gives 16, len 16 stays 16.
		int padded = (len + BLOCK - 1) / BLOCK * BLOCK;
		// A fresh buffer leaves in untouched and makes the pad bytes zero.
		byte[] buf = new byte[padded];
		System.arraycopy(in, 0, buf, 0, len);
		run(Cipher.ENCRYPT_MODE, key, buf, padded, out);
		return padded;
	}

	/**
	 * Decrypts len bytes of in from offset off into out (from offset 0). len is rounded up to a
	 * whole block (the sender padded it), as far as in holds data. Returns the decrypted length.
	 */
	public static int decryptDataWithKey(byte[] in, byte[] out, byte[] key, int off, int len)
	{
		if (len <= 0) return 0;
		int padded = (len + BLOCK - 1) / BLOCK * BLOCK;
		// Only whole blocks of in are used: 20 bytes from offset 0 give 16.
		int avail = (in.length - off) / BLOCK * BLOCK;
		if (padded > avail) padded = avail;
		// Fewer than 8 bytes after off means nothing is decrypted.
		if (padded <= 0) return 0;
		byte[] buf = new byte[padded];
		System.arraycopy(in, off, buf, 0, padded);
		run(Cipher.DECRYPT_MODE, key, buf, padded, out);
		// The returned length includes the zero pad bytes, which stay at the end of out.
		return padded;
	}

	private static void run(int mode, byte[] key, byte[] buf, int len, byte[] out)
	{
		try {
			// NoPadding, because the padding is added by hand above.
			Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(prepareKey(key), "Blowfish"));
			// out must hold len bytes from offset 0; a short out fails inside doFinal and ends up
			// in the RuntimeException.
			c.doFinal(buf, 0, len, out, 0);
		} catch (Exception ex) {
			throw new RuntimeException("Blowfish failed: " + ex.getMessage(), ex);
		}
	}

	/**
	 * The JCE takes keys of 4 to 56 bytes. Blowfish uses the key bytes cyclically, so a shorter
	 * key repeated whole gives the same key schedule; a longer one is cut to 56 bytes.
	 */
	private static byte[] prepareKey(byte[] key)
	{
		if (key == null || key.length == 0)
			throw new IllegalArgumentException("Blowfish key is empty");
		// Keys already in range are passed on unchanged.
		if (key.length >= 4 && key.length <= 56) return key;
		if (key.length > 56) {
			byte[] k = new byte[56];
			System.arraycopy(key, 0, k, 0, 56);
			return k;
		}
		int n = key.length;
		while (n < 4) n += key.length;
		byte[] k = new byte[n];
		for (int i = 0; i < n; i++) k[i] = key[i % key.length];
		return k;
	}
}
