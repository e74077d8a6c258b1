package com.gb.ap4.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small file helpers: whole-file reads and writes that report failure by their result instead of
 * throwing.
 */
public class FileUtil
{
	/**
	 * Adds the platform file separator at the end of a path unless it already ends with one
	 * ('/' is accepted too). A null or empty path stays as given.
	 */
	public static String appendFileSeparator2path(String path)
	{
		if(path==null || path.length()==0) return path;
		char last=path.charAt(path.length()-1);
		if(last==File.separatorChar || last=='/') return path;
		return path+File.separator;
	}

	/**
	 * Lower-case extension of a file name without the dot, or null when the name has no
	 * extension ("a.PNG" gives "png", "a." and "a" give null).
	 */
	public static String getExtension(File f)
	{
		if(f==null) return null;
		String s=f.getName();
		int i=s.lastIndexOf('.');
		// i > 0 means a name such as ".cfg" has no extension; the upper bound rules out a trailing
		// dot.
		if(i>0 && i<s.length()-1)
			return s.substring(i+1).toLowerCase();
		return null;
	}

	/**
	 * Whole content of a file, or null when it cannot be read.
	 */
	public static byte[] readFile(String fileName)
	{
		if(fileName==null) return null;
		File f=new File(fileName);
		// A missing file and a directory both give null.
		if(!f.isFile()) return null;
		InputStream is=null;
		try
		{
			is=new FileInputStream(f);
			// The file length, cast to int, is passed on as the expected size.
			return Util.readDataFromStrem(is, (int)f.length());
		}
		catch(IOException ex)
		{
			return null;
		}
		finally
		{
			// A failure to close is ignored, because the result is already decided.
			if(is!=null) try{is.close();}catch(IOException ex){}
		}
	}

	/**
	 * Writes data to the file, replacing it; false when it cannot be written.
	 */
	public static boolean saveFile(File f, byte[] data)
	{
		if(f==null) return false;
		OutputStream os=null;
		try
		{
			// Creating the stream truncates an existing file, so null data leaves an empty file.
			os=new FileOutputStream(f);
			if(data!=null) os.write(data);
			return true;
		}
		catch(IOException ex)
		{
			return false;
		}
		finally
		{
			if(os!=null) try{os.close();}catch(IOException ex){}
		}
	}

	public static boolean saveFile(String fileName, byte[] data)
	{
		if(fileName==null) return false;
		return saveFile(new File(fileName), data);
	}

	/**
	 * Writes the text in the platform's default encoding; false when it cannot be written.
	 */
	public static boolean saveFile(String fileName, String text)
	{
		// Null text also writes an empty file.
		return saveFile(fileName, text==null ? new byte[0] : text.getBytes());
	}
}
