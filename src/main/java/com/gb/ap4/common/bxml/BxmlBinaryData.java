/*
 * Serializes a BxmlElement tree into a binary packet that has a fixed 37-byte header and a payload
 * that may be zip-compressed, BlowFish-encrypted, both or neither, and reads such packets back.
 * Writing goes through getBinaryData, which picks one of four builders by the zip and encode
 * flags. Each builder appends, in order, the tag, the flag, three lengths, two CRCs, the 16-byte
 * device id and the payload into a ResizableByteArray. Reading takes two steps: getBxmlHeader
 * checks the tag and decodes the header fields, then parseBinaryData checks lengths and CRCs,
 * decrypts and/or unzips as the header says, and parses the element tree.
 */
package com.gb.ap4.common.bxml;

import com.gb.ap4.common.ResizableByteArray;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.util.BlowFish;
import com.gb.ap4.common.util.CRC16;
import com.gb.ap4.common.util.NumberUtil;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.common.util.Zip;

import java.util.Arrays;

/**
 * Binary data can be zipped, encoded or both.
 * DATA_ZIPPED_ZIP - 1    		  - data is zipped with ZIP
 * DATA_ENCODED    - 4    		  - data is encoded
 * DID_TAG         - XXXXXXXXXXXX - device id
 * 
 * Header structure:
 *
 * STD_TAG[4]        - fixed array for check valid binary (36 A4 06 A7)
 * flag[1]           - 1 bit is zipped flag
 *                   - 3 bit encoded flag
 * originalLen[4]    - original data length (may be unused)
 * zipLen[4]         - packed data length (may be unused)
 * encodedLen[4]     - size encoded data (may be unused)
 * crc16[2]          - crc for data(encoded data or packed data or original data)
 * crc16original[2]  - crc for original data (max given size = 1024)
 * DID_TAG[16]       - array with device id in UTF7 (unused will be filled zeroes)
 * data[N]  		 - data
 * 
 * 
 */
public class BxmlBinaryData {

	/**
	 * Magic bytes at the start of every packet; getBxmlHeader rejects data whose first four bytes
	 * differ.
	 */
	private static final byte[] STD_TAG = {0x36, (byte) 0xA4, 6, (byte) 0xA7};
	/**
	 * Only its length of 12 is used, as the room for the three 4-byte length fields.
	 */
	private static final byte[] LEN_TAG = new byte[12];
	/**
	 * Only its length of 16 is used, as the fixed size of the device id field.
	 */
	public static  final byte[] DID_TAG = new byte[16];
		
	/**
	 * Header size is 4 + 1 + 12 + 2 + 2 + 16 = 37 bytes, so the payload starts 37 bytes after the
	 * packet start.
	 */
	private static final int REQUIRED_LENGTH =
		STD_TAG.length +
		1 + //flag
		LEN_TAG.length +
		2 + //crc16
		2 + //original crc 16
		DID_TAG.length;
	
	/**
	 * Flag value for zip compression; it is the only pack type that zipData and unzipData accept.
	 */
	public static final int DATA_ZIPPED_ZIP = 1;
	/**
	 * Bit 0 of the flag byte, read back as the zip type.
	 */
	private static final int DATA_ZIPPED_MASK = 1;
	/**
	 * Bit 2 of the flag byte, so a packet that is zipped with type 1 and also encoded stores flag
	 * 5.
	 */
	private static final int DATA_ENCODED = 4;
	
		
	// Processing flags
	public static byte[] getBinaryData(BxmlElement root, boolean isZip, boolean isEncode, byte[] pwd, String deviceId, int compressType)
		throws Exception
	{
		byte[] outData = null;
		// The device id is padded or cut to 16 bytes once here and passed to whichever builder
		// runs.
		byte[] devIdB = prepareDeviceId(deviceId);
		if (isZip && isEncode) {
			outData = getBinaryDataZippedEncoded(root, pwd, devIdB, compressType);
		} else if (isZip && !isEncode) {
			outData = getBinaryDataZipped(root, devIdB, compressType);
		} else if (!isZip && isEncode) {
			outData = getBinaryDataEncoded(root, pwd, devIdB);
		} else if (!isZip && !isEncode) {
			outData = getBinaryData(root, devIdB);
		}
		return outData;
	}
	
	/**
	 * Reads the 16-byte device id at offset 21, after the tag, flag, lengths and both CRCs,
	 * without checking the tag, and strips the trailing zero fill.
	 */
	public static  String getDeviceIdFromBinaryData(byte[] data, int offset, int len) 
	throws Exception
	{
		if (len < REQUIRED_LENGTH) throw new Exception("binary data length < required length (" + REQUIRED_LENGTH + ")");
		byte[] ret = new byte[DID_TAG.length];
		System.arraycopy(data, offset + 21, ret, 0, DID_TAG.length);
		return StrConversionEnv.SCE_UTF7.getString(ret).replaceAll("\0+$", ""); // drop the zero fill
	}
	
	public static  BxmlHeader getBxmlHeader(byte[] data, int offset, int len) 
	throws Exception
	{
		BxmlHeader hdr = new BxmlHeader();
		if (len < REQUIRED_LENGTH) throw new Exception("binary data length < required length (" + REQUIRED_LENGTH + ")");
		if (!Util.compareByteArrays(data, offset, STD_TAG.length, STD_TAG, 0, STD_TAG.length))
			throw new Exception("Invalid binary data: " + " tag mismatch");
		// Field offsets from the packet start are: flag 4, originalLen 5, zipLen 9, encodedLen 13,
		// crc16 17, crc16original 19, device id 21.
		int flag = NumberUtil.byte1toInt(data, offset + STD_TAG.length);
		hdr.setIsZipped(flag & DATA_ZIPPED_MASK);
		hdr.setIsEncoded((flag & DATA_ENCODED) == DATA_ENCODED);
		hdr.setOriginalLen(NumberUtil.byte4toInt(data, offset + STD_TAG.length + 1));
		hdr.setZipLen(NumberUtil.byte4toInt(data, offset + STD_TAG.length + 5));
		hdr.setEncodedLen(NumberUtil.byte4toInt(data, offset + STD_TAG.length + 9));
		hdr.setCrc16(NumberUtil.byte2toInt(data, offset + STD_TAG.length + 13));
		hdr.setCrc16original(NumberUtil.byte2toInt(data, offset + STD_TAG.length + 15));
		hdr.setDeviceId(StrConversionEnv.SCE_UTF7.getString(data, offset + STD_TAG.length + 17, DID_TAG.length).replaceAll("\0+$", ""));
		return hdr;
	}
	
//	 parses the data described by the given header
	public static  BxmlElement parseBinaryData(byte[] data, int offset, int len, BxmlHeader hdr, byte[] pwd) 
	throws Exception
	{
		BxmlElement ret = null;
		
		// Checked before any length or CRC work, so a missing password shows up as its own
		// exception type carrying the device id.
		if (hdr.getIsEncoded() && pwd == null)
			throw new BxmlRequiredPasswordMissingException("deviceId=" + hdr.getDeviceId());
		
		int dataOffset = offset + REQUIRED_LENGTH;
		
		// Keeps the whole packet inside data, so the CRC and decode calls below stay within the
		// array.
		if (offset < 0 || len < REQUIRED_LENGTH || len > data.length - offset)
			throw new Exception(IBD + " invalid data length: " + len);
		int dataLen = len - REQUIRED_LENGTH;
		// Zipped payload must fit in the bytes after the header, and originalLen is capped so that
		// allocating originalLen + 128 below cannot overflow an int. Unzipped data must itself fit
		// after the header.
		if (hdr.isZipped()) {
			checkLength("zipLen", hdr.getZipLen(), dataLen);
			checkLength("originalLen", hdr.getOriginalLen(), Integer.MAX_VALUE - 128);
		} else {
			checkLength("originalLen", hdr.getOriginalLen(), dataLen);
		}
				
		// The stored CRC covers every byte after the header, which is the payload as written:
		// encrypted, packed or raw.
		if (hdr.getCrc16() != 0) { // zero means no crc
			int newCrc16 = CRC16.CRC_16(data, dataOffset, len - REQUIRED_LENGTH);
			if (newCrc16 != hdr.getCrc16())
				throw new Exception("Invalid binary data: " + " invalid CRC16:" 
										+ newCrc16 + " != " + hdr.getCrc16());
		}
		// The order reverses the writer: decrypt, then unzip, then check the CRC of at most the
		// first 1024 original bytes, then parse.
		if (hdr.isZipped()) { // Unpack data 
			if (hdr.getIsEncoded()) { // decode data -> unpack data
				if (pwd == null) throw new Exception(RPIN);
				// Both buffers are larger than the header lengths: 32 extra bytes for the
				// decrypted output and 128 for the unzipped output.
				byte[] decodedData   = new byte[hdr.getZipLen() + 32];
				byte[] unzippedData = new byte[hdr.getOriginalLen() + 128];
				BlowFish.decryptDataWithKey(data, decodedData, pwd, dataOffset, hdr.getZipLen());
				unzipData(hdr, decodedData, unzippedData, 0);
				checkOriginalCrc(unzippedData, 0, hdr.getOriginalLen(), hdr.getCrc16original());
				return BxmlElement.parseBinary(unzippedData, 0, hdr.getOriginalLen());
			} else { // NOT encoded data -> unpack data
				byte[] unzippedData = new byte[hdr.getOriginalLen()];
				// Unzips straight from the packet buffer, starting at the payload offset.
				unzipData(hdr, data, unzippedData, dataOffset);
				checkOriginalCrc(unzippedData, 0, hdr.getOriginalLen(), hdr.getCrc16original());
				return BxmlElement.parseBinary(unzippedData, 0, hdr.getOriginalLen());
			}
		} else { // not zipped
			if (hdr.getIsEncoded()) { // decode data -> NOT unpacked data
				if (pwd == null) throw new Exception(RPIN);
				// Decrypts originalLen payload bytes into a buffer 9 bytes larger, then checks the
				// CRC and parses from offset 0.
				byte[] decodedData = new byte[hdr.getOriginalLen() + 9];
				BlowFish.decryptDataWithKey(data, decodedData, pwd, dataOffset, hdr.getOriginalLen());
				return parseBinaryWithCrc(decodedData, 0, hdr.getOriginalLen(), hdr.getCrc16original());
			} else { // NOT encoded data -> NOT unpacked data
				return parseBinaryWithCrc(data, dataOffset, hdr.getOriginalLen(), hdr.getCrc16original());
			}
		}
	}
	
	/**
	 * Dispatches on the header's zip type; only type 1 is handled, and any other type ends in the
	 * "Unknown pack type" exception. The input length passed is everything from packDataOffset to
	 * the end of packData, and unpack failures are rethrown keeping only their message.
	 */
	private static  void unzipData(BxmlHeader hdr, byte[] packData, byte[] unzippedData, int packDataOffset) 
	throws Exception
	{
		try {
			switch (hdr.getZippedFlag()) {
				case DATA_ZIPPED_ZIP:
					Zip.unpack(packData, packDataOffset, packData.length - packDataOffset, unzippedData, hdr.getOriginalLen());
					return;
				default:
					break;
			}
		} catch (Exception ex) {
			throw new Exception("Exception in unzipData: " + ex.getMessage());
		}
		throw new Exception("Unknown pack type: " + hdr.getZippedFlag());
	}
	
	/**
	 * Rejects negative values and values above max; for example, zipLen 500 with only 400 payload
	 * bytes fails.
	 */
	private static  void checkLength(String name, int value, int max) 
	throws Exception
	{
		if (value < 0 || value > max)
			throw new Exception(IBD + " invalid " + name + ": " + value);
	}
	
	/**
	 * Like the writers, covers only the first min(len, 1024) bytes, so a 5000-byte tree is checked
	 * on bytes 0 to 1023 only.
	 */
	private static  void checkOriginalCrc(byte[] buff, int offset, int len, int crc16orig) 
	throws Exception
	{
		int oLen = len < 1024 ? len : 1024;
		int newCrc = CRC16.CRC_16(buff, offset, oLen);
		if (newCrc != crc16orig)
			throw new Exception("Invalid binary data: " + " invalid original CRC16:" +
				  newCrc + " != " + crc16orig);
	}
	
	/**
	 * Runs the same 1024-byte-capped CRC check as checkOriginalCrc, then parses len bytes starting
	 * at offset.
	 */
	private static  BxmlElement parseBinaryWithCrc(byte[] buff, int offset, int len, int crc16orig) 
	throws Exception
	{
		int oLen = len < 1024 ? len : 1024;
		int newCrc = CRC16.CRC_16(buff, offset, oLen);
		if (newCrc != crc16orig) {
			throw new Exception("Invalid binary data: " + " invalid original CRC16:" +
					  newCrc + " != " + crc16orig);
		}
		return BxmlElement.parseBinary(buff, offset, len);
	}
	
	
//	 Generate binary data without zipping and encoding
	private static  byte[] getBinaryData(BxmlElement root, byte[] deviceId)
	{
		int originalSize, offset;
		int crc16;
		
		ResizableByteArray rba = root.getBinary(null);
		// The current write offset serves as the content length of rba.data in every use below.
		originalSize = rba.getCurrentOffset();
		ResizableByteArray outRba = new ResizableByteArray( originalSize + REQUIRED_LENGTH);
		
		// append reserves n bytes and returns where they start, and each header field is then
		// written at that position.
		offset = outRba.append(STD_TAG.length);
		System.arraycopy(STD_TAG, 0, outRba.data, offset, STD_TAG.length);
		
		int flag = 0; //No zip flag, no encoding flag
		offset = outRba.append(1);
		NumberUtil.int2bytes1(flag, outRba.data, offset);

		offset = outRba.append(LEN_TAG.length);
		NumberUtil.int2bytes4(originalSize, outRba.data, offset);                   // originalLen
		NumberUtil.int2bytes4(0, outRba.data, offset + 4);                          // zippedLen
		NumberUtil.int2bytes4(0, outRba.data, offset + 8);                          // encodedLen
		
		crc16 = CRC16.CRC_16(rba.data, originalSize);
		offset = outRba.append(2);
		NumberUtil.int2bytes2(crc16, outRba.data, offset);                  // crc16
		
		crc16 = CRC16.CRC_16(rba.data, (originalSize <= 1024) ? originalSize : 1024);
		offset = outRba.append(2);
		NumberUtil.int2bytes2(crc16, outRba.data, offset);                       // crc16original
		
		offset = outRba.append(DID_TAG.length);
		System.arraycopy(deviceId, 0, outRba.data, offset, DID_TAG.length);  	// deviceId
		
		offset = outRba.append(originalSize);
		System.arraycopy(rba.data, 0, outRba.data, offset, originalSize);              // binary data

		rba = null;
		return outRba.getRealData();
	}
	
	
//	 Generate binary data with zipping and encoding
	private static  byte[] getBinaryDataZippedEncoded(BxmlElement root, byte[] pwd, byte[] deviceId, int compressType)
	throws Exception
	{
		int originalSize, packedSize = 0, offset;
		int crc16orig, crc16;
		
		ResizableByteArray rba = root.getBinary(null);
		originalSize = rba.getCurrentOffset();
		// Zip output buffer is twice the input or 512 bytes, whichever is larger; for example, 100
		// input bytes get 512.
		byte[] outbuff = new byte[NumberUtil.max(originalSize * 2, 512)];
			
		// The original CRC is taken from the serialized bytes before packing.
		crc16orig = CRC16.CRC_16(rba.data, (originalSize <= 1024) ? originalSize : 1024);    //crc16original
		packedSize = zipData(rba.data, outbuff, originalSize, compressType);
		// Only the packedSize bytes of zip output are encrypted, and the result goes into a buffer
		// with 128 spare bytes.
		byte[] encodedBuff = new byte[packedSize + 128];
		int encodedSize = BlowFish.encryptDataWithKey(outbuff, encodedBuff, pwd, packedSize);
		outbuff = null;
		
		ResizableByteArray outRba = new ResizableByteArray( encodedSize + REQUIRED_LENGTH);
		
		offset = outRba.append(STD_TAG.length);
		System.arraycopy(STD_TAG, 0, outRba.data, offset, STD_TAG.length);
		
		// compressType fills the low bits and DATA_ENCODED sets bit 2.
		int flag = (compressType | DATA_ENCODED); // zip and encoding flag
		offset = outRba.append(1);
		NumberUtil.int2bytes1(flag, outRba.data, offset);

		offset = outRba.append(LEN_TAG.length);
		NumberUtil.int2bytes4(originalSize, outRba.data, offset);                  // originalLen
		NumberUtil.int2bytes4(packedSize, outRba.data, offset + 4);                    // zippedLen
		NumberUtil.int2bytes4(encodedSize, outRba.data, offset + 8);                   // encodedLen

		// crc16 covers the ciphertext, which is what parseBinaryData checks right after the
		// header.
		crc16 = CRC16.CRC_16(encodedBuff, encodedSize);
		offset = outRba.append(2);
		NumberUtil.int2bytes2(crc16, outRba.data, offset);                  // crc16
		
		offset = outRba.append(2);
		NumberUtil.int2bytes2(crc16orig, outRba.data, offset);                    // crc16original
		
		offset = outRba.append(DID_TAG.length);
		System.arraycopy(deviceId, 0, outRba.data, offset, DID_TAG.length);   // deviceId
		
		offset = outRba.append(encodedSize);
		System.arraycopy(encodedBuff, 0, outRba.data, offset, encodedSize);               // binary data

		rba = null;
		outbuff = null;
		encodedBuff = null;
		return outRba.getRealData();
	}
	
	
//	 Generate binary data with encoding
	private static  byte[] getBinaryDataEncoded(BxmlElement root, byte[] pwd, byte[] deviceId) {
		int originalSize, encodedSize, offset;
		int crc16;
		
		ResizableByteArray rba = root.getBinary(null);
		originalSize = rba.getCurrentOffset();
		// The extra 128 bytes match the spare room of the encryption buffer.
		ResizableByteArray outRba = new ResizableByteArray( originalSize + 128 + REQUIRED_LENGTH);
		
		offset = outRba.append(STD_TAG.length);
		System.arraycopy(STD_TAG, 0, outRba.data, offset, STD_TAG.length);
		
		byte[] encodedBuf = new byte[originalSize + 128];
		encodedSize = BlowFish.encryptDataWithKey(rba.data, encodedBuf, pwd, originalSize);
		
		int flag = DATA_ENCODED; // No zip flag, encoding flag
		offset = outRba.append(1);
		NumberUtil.int2bytes1(flag, outRba.data, offset);

		offset = outRba.append(LEN_TAG.length);
		NumberUtil.int2bytes4(originalSize, outRba.data, offset);     // originalLen
		NumberUtil.int2bytes4(0, outRba.data, offset + 4);            // zippedLen
		NumberUtil.int2bytes4(encodedSize, outRba.data, offset + 8);  // encodedLen

		// crc16 covers the ciphertext, while crc16original below covers the plaintext.
		crc16 = CRC16.CRC_16(encodedBuf, encodedSize);
		offset = outRba.append(2);
		NumberUtil.int2bytes2(crc16, outRba.data, offset);          // crc16
		
		crc16 = CRC16.CRC_16(rba.data, (originalSize <= 1024) ? originalSize : 1024);
		offset = outRba.append(2);
		NumberUtil.int2bytes2(crc16, outRba.data, offset);      // crc16original
		
		offset = outRba.append(DID_TAG.length);
		System.arraycopy(deviceId, 0, outRba.data, offset, DID_TAG.length);     // deviceId
		
		offset = outRba.append(encodedSize);
		System.arraycopy(encodedBuf, 0, outRba.data, offset, encodedSize);       // binary data

		rba = null;
		encodedBuf = null;
		return outRba.getRealData();
	}
	
	
//	 Generate binary data with zipping
	private static  byte[] getBinaryDataZipped(BxmlElement root, byte[] deviceId, int compressType)
	throws Exception
	{
		int originalSize, packedSize = 0, offset;
		int crc16;
		
		ResizableByteArray rba = root.getBinary(null);
		originalSize = rba.getCurrentOffset();
		
		// Uses the same sizing rule for the zip buffer as the zipped-and-encoded builder.
		byte[] outbuff = new byte[NumberUtil.max(originalSize * 2, 512)];
		packedSize = zipData(rba.data, outbuff, originalSize, compressType);
		ResizableByteArray outRba = new ResizableByteArray( packedSize + REQUIRED_LENGTH);

		offset = outRba.append(STD_TAG.length);
		System.arraycopy(STD_TAG, 0, outRba.data, offset, STD_TAG.length);
		
		// The flag is compressType alone, so bit 2 stays clear.
		int flag = compressType; // No encoding flag
		offset = outRba.append(1);
		NumberUtil.int2bytes1(flag, outRba.data, offset);

		offset = outRba.append(LEN_TAG.length);
		NumberUtil.int2bytes4(originalSize, outRba.data, offset);               // originalLen
		NumberUtil.int2bytes4(packedSize, outRba.data, offset + 4);                 // zippedLen
		NumberUtil.int2bytes4(0, outRba.data, offset + 8);                          // encodedLen

		// crc16 covers the packed bytes that are stored as the payload.
		crc16 = CRC16.CRC_16(outbuff, packedSize);
		offset = outRba.append(2);
		NumberUtil.int2bytes2(crc16, outRba.data, offset);                  // crc16
		
		crc16 = CRC16.CRC_16(rba.data, (originalSize <= 1024) ? originalSize : 1024);
		offset = outRba.append(2);
		NumberUtil.int2bytes2(crc16, outRba.data, offset);                  // crc16original
		
		offset = outRba.append(DID_TAG.length);
		System.arraycopy(deviceId, 0, outRba.data, offset, DID_TAG.length);                      // deviceId

		offset = outRba.append(packedSize);
		System.arraycopy(outbuff, 0, outRba.data, offset, packedSize);             // binary data

		rba = null;
		outbuff = null;
		return outRba.getRealData();
	}
	
	/**
	 * Packs with the requested type and returns the packed size. Types other than 1 raise "Unknown
	 * pack type", and pack failures are rethrown keeping only their message.
	 */
	private static  int zipData(byte[] unzippedData, byte[] packData, int unzippedDataSize, int zipType)
	throws Exception
	{
		try {
			switch (zipType) {
				case DATA_ZIPPED_ZIP:
					int pack = Zip.pack(unzippedData, packData, unzippedDataSize);
					return pack;
				default:
					break;
			}
		} catch (Exception ex) {
			throw new Exception("Exception in zipData: " + ex.getMessage());
		}
		throw new Exception("Unknown pack type: " + zipType);
	}
	
	/**
	 * Builds the fixed 16-byte device id field. Null becomes empty, the array starts zero-filled,
	 * and as many leading encoded bytes as devId has characters, at most 16, are copied; readers
	 * strip the zero fill.
	 */
	static byte[] prepareDeviceId(String devId) {
		if (devId == null) devId = "";
		byte[] ret = new byte[DID_TAG.length];
		Arrays.fill(ret, (byte) 0);
		byte[] strb = StrConversionEnv.SCE_UTF7.getBytes(devId);
		int ms = devId.length();
		if (ms > DID_TAG.length) ms = DID_TAG.length;
		for (int i = 0; i < ms; i++) {
			ret[i] = strb[i];
		}
		return ret;
	}
	
	/**
	 * Message used when decryption would run without a password.
	 */
	private static final String RPIN = "Data decoding - required password is null";

	/**
	 * Prefix for errors from the length checks.
	 */
	private static final String IBD = "Invalid binary data: ";

}
