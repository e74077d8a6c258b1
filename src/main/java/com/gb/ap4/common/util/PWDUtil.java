/*
 * Gathers password helpers: a pair that reverses characters, an MD5 hex digest over the
 * upper-cased user name joined with the password, a Blowfish and alternate-Base64 encoding for
 * configuration values with its decoder, and a check for strings shaped like a 32-digit uppercase
 * hex digest.
 */
package com.gb.ap4.common.util;

import com.gb.ap4.common.StrConversionEnv;

import java.security.MessageDigest;

public class PWDUtil {

    private static byte[] key = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    private static MessageDigest initMd5Digest() {

        // Returns null after printing the stack trace if the MD5 algorithm is unavailable.
        try {
            MessageDigest md5digest = MessageDigest.getInstance("MD5");
            return md5digest;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the characters in reverse order; decryptPwd applies the same reversal, so each
     * undoes the other, e.g. "abc" becomes "cba" and back.
     */
    public static String encryptPwd(String pwd) {

        if (pwd == null) {
            return null;
        }

        int len = pwd.length();
        String ret = "";
        for (int i = len - 1; i >= 0; i--) {

            ret += pwd.charAt(i);
        }

        return ret;
    }

    public static String decryptPwd(String pwd) {
        if (pwd == null) {
            return null;
        }

        int len = pwd.length();
        String ret = "";
        for (int i = len - 1; i >= 0; i--) {

            ret += pwd.charAt(i);
        }

        return ret;
    }

    public static String getMd5ForPwd(String username,
                                      String pwd) {
        MessageDigest md5digest = initMd5Digest();
        // The user name is upper-cased before joining, so names differing only in case give the
        // same digest for the same password.
        String ret = Util.getHexString(md5digest.digest(StrConversionEnv.
                SCE_UTF7.
                getBytes(username.toUpperCase() +
                         pwd)));
        return ret;
    }

    public static String encryptPasswordForConfig(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }

        byte[] indata = StrUtil.getBytes(str);
        // The output buffer is twice the input plus 16 bytes; only the size bytes the cipher
        // reports are kept for Base64 encoding.
        byte[] outdata = new byte[indata.length * 2 + 16];

        int size = BlowFish.encryptDataWithKey(indata, outdata, key,
                                               indata.length);

        indata = new byte[size];
        System.arraycopy(outdata, 0, indata, 0, size);

        String ret = Base64.byteArrayToAltBase64(indata);
        return ret;
    }

    public static String decryptPasswordForConfig(String str) {

        byte[] data = Base64.altBase64ToByteArray(str);

        byte[] outdata = new byte[data.length * 2];

        BlowFish.decryptDataWithKey(data, outdata, key, 0, data.length);

        // The decrypted text ends at the first zero byte, so the rest of the buffer is dropped.
        int pos = 0;
        while (pos < outdata.length && outdata[pos] != 0) {
            pos++;
        }
        return StrUtil.getString(outdata, 0, pos);
    }

    public static boolean isPasswordInMd5(String str) {
        // Accepts exactly 32 characters of digits or uppercase A to F; lowercase hex letters are
        // rejected.
        if (str == null || str.length() != 32) {
            return false;
        }
        boolean val;
        char[] data = new char[str.length()];
        str.getChars(0, str.length(), data, 0);
        for (int i = 0; i < data.length; i++) {
            val = Character.isDigit(data[i])||
            		data[i]=='A'||data[i]=='B'||
            		data[i]=='C'||data[i]=='D'||
            		data[i]=='E'||data[i]=='F';
            if (!val)
                return false;
        }
        return true;
    }

}
