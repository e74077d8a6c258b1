/*
 * Compresses and expands byte buffers in two incompatible formats: packNoZip and unpackNoZip use a
 * raw deflate stream with no header or checksum, while pack and unpack wrap the data in a zip
 * archive holding one entry named by ENTRYNAME. Each pack method writes into the caller's packData
 * and returns the length written, and its partner fills bufunpack and returns a byte count, so
 * data must be unpacked by the partner of the method that packed it.
 */
package com.gb.ap4.common.util;

import com.gb.ap4.common.BinaryArrayInputStream;
import com.gb.ap4.common.BinaryArrayOutputStream;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip
{
	private static final String ENTRYNAME="Data";

	public static int packNoZip(byte[] data, byte[] packData, int dataLen)
    {
		//raw deflate stream without zlib header and checksum
	    Deflater compresser = new Deflater(Deflater.BEST_SPEED, true);
	    compresser.setStrategy(Deflater.DEFAULT_STRATEGY);
	    
	    // The whole compressed result is buffered in memory, then copied into packData, which must
	    // be at least as long or arraycopy throws; a write error is printed and whatever was
	    // produced is still copied.
	    ByteArrayOutputStream out = new ByteArrayOutputStream(packData.length);
	    DeflaterOutputStream os = new DeflaterOutputStream(out, compresser, packData.length);
	    
		try
		{
			os.write(data, 0, dataLen);
		    os.finish();
	        os.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		byte[] dt = out.toByteArray();
		System.arraycopy(dt, 0, packData, 0, dt.length);
		return dt.length;
    }
	
	public static int unpackNoZip(byte[] bufpack, int packOffset, int packLen, byte[] bufunpack, int unpackSize)
	{
		//raw deflate stream without zlib header and checksum
		Inflater decompresser = new Inflater(true);
	    int resultLength = 0;
	    decompresser.setInput(bufpack, packOffset, packLen);
	    try
	    {
	      // A single inflate call fills at most bufunpack.length bytes; a malformed stream is
	      // printed and yields 0, and end releases the native inflater.
	      resultLength = decompresser.inflate(bufunpack);
	    }
	    catch(DataFormatException ex)
	    {
			ex.printStackTrace();
	    }
	    decompresser.end();
	    return resultLength;
	}
	
	public static int pack( byte[] data, byte[] packData, int dataLen) throws Exception
	{
		BinaryArrayOutputStream out = new BinaryArrayOutputStream(dataLen);
		try
		{
			ZipOutputStream os = new ZipOutputStream(out);
			ZipEntry ze = new ZipEntry(ENTRYNAME);            
			os.putNextEntry(ze);
			os.setMethod(ZipEntry.STORED);
			os.setLevel(Deflater.BEST_SPEED);
			os.write(data, 0, dataLen);
			os.closeEntry();
			os.finish();
        }
        catch(Exception ex)
        {
        	ex.printStackTrace();
        }
		byte[] dt=out.toByteArray();
		System.arraycopy(dt, 0, packData, 0, dt.length);
		return dt.length;
    }
	
	public static int unpack(byte[] bufpack, int packOffset, int packLen, byte[] bufunpack, int unpackSize)
	{
		// Only the first entry is read; the loop keeps reading until unpackSize bytes arrive or
		// the entry ends, and the return value is the count actually read, e.g. unpackSize 100
		// with a 60-byte entry gives 60.
		BinaryArrayInputStream in=new BinaryArrayInputStream(bufpack, packOffset, packLen, true);
		int pos=0;
		int ar=0;
		int byte2read=unpackSize;
		try
		{
			ZipInputStream ins=new ZipInputStream(in);
			ZipEntry ze=ins.getNextEntry();
			if(ze!=null)
			{
				while(byte2read>0)
				{
					ar=ins.read(bufunpack, pos, byte2read);
					if(ar<0) break;
					pos+=ar;
					byte2read-=ar;
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return unpackSize-byte2read;
	}
}
