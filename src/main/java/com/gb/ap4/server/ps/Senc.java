/*
 * Password-based AES encryption for log messages and binary data, with the password read from a
 * license property through ProtectionSupport. Keys come from PBKDF2 with HMAC-SHA1 (1024
 * iterations, 128 bits), salted with the first 8 bytes of the password's MD5 hash, so one password
 * always gives the same key. encrypt writes a one-byte IV length, then the IV, then the CBC
 * ciphertext, and decrypt reads them back in that order. The public wrappers return message text
 * or bytes instead of throwing when the password is missing or a cipher step fails.
 */
package com.gb.ap4.server.ps;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Senc {
	
	private static MessageDigest xs_md5digest = null;
	private static SecretKeyFactory xs_skFactory;
	
	/**
	 * Returns null when the password property exists and message text otherwise, so a non-null
	 * result signals a missing password.
	 */
	public static String checkIfPasswordExists() {
		String pwd = ProtectionSupport.getInstance(false).getProperty(ProtectionSupport.decryptString(""));
		if (pwd==null) {
			return ProtectionSupport.decryptString("");
		}
		return null;
	}

	public static String encryptLogMessage(String msg) {
		String pwd = ProtectionSupport.getInstance(false).getProperty(ProtectionSupport.decryptString(""));
		if (pwd==null) {
			return ProtectionSupport.decryptString("");
		}
		try {
			byte[] data = encrypt(StrConversionEnv.SCE_CLIENT.getBytes(msg), pwd);
			// The Base64 of the IV-prefixed ciphertext follows a decrypted prefix string.
			return ProtectionSupport.decryptString("") + Base64.byteArrayToBase64(data);
		}
		catch (Exception e) {
			return ProtectionSupport.decryptString("") + e.getMessage();
		}
	}

	public static byte[] encryptBinaryData(byte[] data) {
		String pwd = ProtectionSupport.getInstance(false).getProperty(ProtectionSupport.decryptString(""));
		if (pwd==null) {
			// Without a password, message bytes come back in place of ciphertext.
			return ProtectionSupport.decryptString("").getBytes();
		}
		try {
			byte[] outdata = encrypt(data, pwd);
			return outdata;
		}
		catch (Exception e) {
			return (ProtectionSupport.decryptString("") + e.getMessage()).getBytes();
		}
	}

	public static String decryptLogMessage(String msg) {
		String pwd = ProtectionSupport.getInstance(false).getProperty(ProtectionSupport.decryptString(""));
		if (pwd==null) {
			return ProtectionSupport.decryptString("");
		}
		return decryptLogMessage(msg, pwd);
	}
	
	public static byte[] decryptBinaryData(byte[] data) {
		String pwd = ProtectionSupport.getInstance(false).getProperty(ProtectionSupport.decryptString(""));
		if (pwd==null) {
			return ProtectionSupport.decryptString("").getBytes();
		}
		try {
			byte[] dataout = decrypt(data, pwd);
			return dataout;
		}
		catch (Exception e) {
			return (ProtectionSupport.decryptString("") + e.getMessage()).getBytes();
		}
	}
	
	/**
	 * Expects the Base64 form of the layout encrypt produces; on any failure, the exception text
	 * follows a prefix string.
	 */
	public static String decryptLogMessage(String msg, String pwd) {
		try {
			byte[] dataencr = Base64.base64ToByteArray(msg);
			byte[] data = decrypt(dataencr, pwd);
			return StrConversionEnv.SCE_CLIENT.getString(data);
		}
		catch (Exception e) {
			return ProtectionSupport.decryptString("") + e.getMessage();
		}
	}

	public static byte[] encrypt(byte[] data, String password) throws Exception {
		byte[] salt = getSalt(password);
		// The key factory is created on first use and cached in a static field that encrypt and
		// decrypt share.
		if (xs_skFactory==null) {
			xs_skFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		}
		KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1024, 128);
		SecretKey tmp = xs_skFactory.generateSecret(spec);
		SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// No IV is passed, so the cipher generates a random one, read back from its parameters;
		// encrypting the same data twice gives different output.
		cipher.init(Cipher.ENCRYPT_MODE, secret);
		AlgorithmParameters params = cipher.getParameters();
		byte[] iv = params.getParameterSpec(IvParameterSpec.class).getIV();
		byte[] ciphertext = cipher.doFinal(data);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// write(int) stores the IV length as one byte, 16 for AES, which decrypt reads from
		// data[0].
		bos.write(iv.length);
		bos.write(iv);
		bos.write(ciphertext);
		
		return bos.toByteArray();
	}

	public static byte[] decrypt(byte[] data, String password) throws Exception {
		byte[] salt = getSalt(password);
		if (xs_skFactory==null) {
			xs_skFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		}
		KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1024, 128);
		SecretKey tmp = xs_skFactory.generateSecret(spec);
		SecretKey secret = new SecretKeySpec(tmp.getEncoded(), "AES");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The layout is [ivlen][iv][ciphertext], so with a 16-byte IV the ciphertext starts at
		// offset 17.
		int ivlen = data[0];
		byte[] iv = new byte[ivlen];
		System.arraycopy(data, 1, iv, 0, ivlen);
		cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(iv));
		return cipher.doFinal(data, 1+ivlen,data.length-1-ivlen);
	}

	/**
	 * Synchronized because reset, update and digest change the shared cached MD5 digest; getBytes
	 * uses the platform charset, which affects the salt for non-ASCII passwords.
	 */
	static synchronized byte[] getSalt(String pwd) throws NoSuchAlgorithmException {
		byte[] ret = new byte[8];
		if (xs_md5digest==null) {
			xs_md5digest = MessageDigest.getInstance("MD5");			
		}
		xs_md5digest.reset();
		xs_md5digest.update(pwd.getBytes());
		byte[] hash = xs_md5digest.digest();

		// Keeps the first 8 of the 16 MD5 bytes as the salt.
		System.arraycopy(hash, 0, ret, 0, ret.length);

		return ret;
	}

}
