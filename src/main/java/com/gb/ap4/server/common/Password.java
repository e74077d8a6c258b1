/*
 * Creates or wraps a per-device password with an expiry time and produces an encoded form of it. A
 * generated password is 16 bytes taken from allowed_chars. encryptPassword XORs a copy with the
 * device id's UTF-7 bytes and Huffman-packs the result.
 */
package com.gb.ap4.server.common;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.Huffman;
import com.gb.ap4.common.util.Util;

public class Password {
  /**
   * 86,400,000 ms, which fits in an int.
   */
  private static final int MAX_AGE        = 86400*1000; // 24 hours;
  private static final int PWD_LENGTH     = 16;

  private static final byte[]  allowed_chars = {0x30, 0x31, 0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39,
                                          0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49, 0x4A,
                                          0x4B, 0x4C, 0x4D, 0x4E, 0x4F, 0x50, 0x51, 0x52, 0x53, 0x54,
                                          0x55, 0x56, 0x57, 0x58, 0x59, 0x5A, 0x61, 0x62, 0x63, 0x64,
                                          0x65, 0x66, 0x67, 0x68, 0x69, 0x6A, 0x6B, 0x6C, 0x6D, 0x6E,
                                          0x6F, 0x70, 0x71, 0x72, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78,
                                          0x79, 0x7A};

  private byte[]  pwdBytes;
  private long    expirationTime;
  private String  deviceId;

  public Password(String _devId){
    this(null, _devId);
  }

  public Password(byte[] _data, String _devId){
    if(_data == null){
      _data = new byte[PWD_LENGTH];
      for(int i=0; i<_data.length; i++){
        // Each byte is the table entry at an index from
        // Util.getNextRandomInt(allowed_chars.length), so it always comes from the table's 62
        // entries.
        _data[i] = allowed_chars[Util.getNextRandomInt(allowed_chars.length)];
      }
    }
    pwdBytes = _data;
    deviceId = _devId;
    // The default expiry is creation time plus 24 hours; the three-argument constructor overwrites
    // it afterwards.
    expirationTime = System.currentTimeMillis() + MAX_AGE;
  }

  public Password(byte[] _data, String _devId, long _expirationTime){
    this(_data, _devId);
    expirationTime = _expirationTime;
  }

  public String getDeviceId(){
    return deviceId;
  }

  protected boolean isExpired(){
    return isPasswordExpired(System.currentTimeMillis(), expirationTime);
  }

  protected boolean isExpired(long currTime){
    return isPasswordExpired(currTime, expirationTime);
  }

  /**
   * Strictly greater: a password is still valid at the exact expiry millisecond.
   */
  public static boolean isPasswordExpired(long currentTime, long pwdExpirationTime){
    return (currentTime > pwdExpirationTime);
  }

  /**
   * Returns a copy, so callers and the in-place XOR in encryptPassword cannot change pwdBytes.
   */
  public byte[]  getPassword(){
    byte[] ret = new byte[pwdBytes.length];
    System.arraycopy(pwdBytes, 0, ret, 0, pwdBytes.length);
    return ret;
  }

  public long getExpirationTime(){
    return expirationTime;
  }

  public byte[] encryptPassword(){
    // 48-byte work buffer. Huffman.pack returns how many bytes it wrote, and only that many are
    // copied into the result.
    byte[] zippedBuff = new byte[3*16];
    byte[] xored = getPassword();
    byte[] pwdOpen = xorData(xored, deviceId);
    int retSize = Huffman.pack(pwdOpen, zippedBuff, pwdOpen.length);
    byte[] ret = new byte[retSize];
    System.arraycopy(zippedBuff, 0, ret, 0, retSize);
    return ret;
  }

  /**
   * XORs pwd in place, cycling through the key bytes; with a 3-byte device id, pwd byte 3 reuses
   * key byte 0.
   */
  private static byte[] xorData(byte[] pwd, String deviceId){
    byte[] didb = StrConversionEnv.SCE_UTF7.getBytes(deviceId);
    int j = 0;
    for(int i=0; i<pwd.length; i++){
      pwd[i] ^= didb[j];
      j++;
      if(j>=didb.length){
        j = 0;
      }
    }
    return pwd;
  }

}
