/*
 * Holds the decoded fields of one BXML header, such as flags, lengths, CRC values and a device id,
 * for callers to fill and read through plain accessors. The constructor and clean() reset every
 * field, so a new header starts with zeros, false and an empty device id rather than null, and the
 * same instance can be reused after clean(). Only isZipped and setSourceIpAsDeviceId derive
 * anything from the stored values.
 */
package com.gb.ap4.common.bxml;

/**
 * Holder for BXML header info.
 */
public class BxmlHeader {

    // instance variables
    
	private int zippedFlag;
    private boolean isEncoded;
    private String deviceId;
    private int originalLen;
    private int zipLen;
    private int encodedLen;
    private int crc16;
    private int crc16original;
    
    
	/**
	 * C'tor
	 */
	public BxmlHeader() {
		clean();
	}

	/**
	 * 	Resets all header values.
	 */
	void clean() {
		zippedFlag = 0;
		isEncoded = false;
		deviceId = "";
		originalLen = 0;
		zipLen = 0;
		encodedLen = 0;
		crc16 = 0;
		crc16original = 0;
	}
	
	//**************************************************************************
	// GET/SET
	//**************************************************************************
	
	public boolean isZipped () { return ((zippedFlag & 1) == 1); }
	public int getZippedFlag () { return zippedFlag; }
	public boolean getIsEncoded () { return isEncoded; }
	public    String     getDeviceId () { return deviceId; }
	public   int     getOriginalLen () { return originalLen; }
	public   int     getZipLen () { return zipLen; }
	public   int     getEncodedLen () { return encodedLen; }
	public   int     getCrc16 () { return crc16; }
	public   int     getCrc16original () { return crc16original; }
	/**
	 * Stores the whole flag, not a boolean, and isZipped tests only bit 0 of it. So a flag of 3
	 * reads as zipped and a flag of 2 does not.
	 */
	public void setIsZipped(int _zippedFlag) { zippedFlag = _zippedFlag; }
	public void setIsEncoded(boolean _isEncoded) { isEncoded = _isEncoded; }
	public void setDeviceId(String _deviceID) { deviceId = _deviceID; }
	public void setOriginalLen(int _origLen) { originalLen  = _origLen; }
	public void setZipLen(int _zipLen) { zipLen = _zipLen; }
	public void setEncodedLen(int _encodedLen) { encodedLen = _encodedLen; }
	public void setCrc16(int _crc16) { crc16 = _crc16; }
	public void setCrc16original(int _crc16Original) { crc16original = _crc16Original; }
	/**
	 * Replaces every dot with an underscore, so "a.b.c" becomes "a_b_c". A null ip fails here with
	 * a NullPointerException.
	 */
	public void setSourceIpAsDeviceId(String ip) { deviceId = ip.replace('.', '_'); }
	
}
