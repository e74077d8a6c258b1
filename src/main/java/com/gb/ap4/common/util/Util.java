/*
 * Static helpers used across the program: garbage collection with periodic memory logging,
 * byte-array comparison and hex conversion, random and unique-id strings, local IP listing and
 * comparison, stream reading, device-type lookup and OS detection. One shared Random, seeded from
 * the clock when the class loads, backs every random helper, and a shared counter limits how often
 * the GC helper logs. Device ids are built by createDeviceId from a VMID-based string that
 * createUINinternal passes through replaceNonFilesChars, then cut or padded with
 * getNextRandomString to fit BxmlBinaryData.DID_TAG.
 */
package com.gb.ap4.common.util;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.ResizableByteArray;
import com.gb.ap4.common.bxml.BxmlBinaryData;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.rmi.dgc.VMID;
import java.util.Enumeration;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

public class Util
{
	private final static String OS_WINDOWS="Windows";
	private final static String OS_LINUX="Linux";
	private final static String OS_MAC="MAC";
	
	private static final String FILENAME="ap.uin.ini";
	/**
	 * Shared by getNextRandomInt, getNextRandomString and the device-id padding; seeding from the
	 * clock means two JVMs started in the same millisecond draw the same sequence.
	 */
	static Random rnd=new Random(System.currentTimeMillis());
	/**
	 * Counts runGarbageCollector calls so that memory is logged only on every tenth one.
	 */
	static int gcCounter=0;

	/**
	 * Queues the collection on the AWT event thread so the caller returns at once; if scheduling
	 * throws, the collection runs on the calling thread instead.
	 */
	public static void runGarbageCollectorLater(final LogClient lc, final String msg)
	{
		try
		{
			EventQueue.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					runGarbageCollector(lc,msg);
				}
			});
		}
		catch (Throwable ex)
		{
			runGarbageCollector(lc,msg);
		}
	}
	public static void runGarbageCollector(LogClient lc, String msg)
	{
		try
		{
			gcCounter++;
			Runtime rt=Runtime.getRuntime();
			// Free and total memory are logged in kilobytes before and after collecting, only when
			// the counter is a multiple of 10 and a log client was given.
			if(gcCounter%10==0 && lc!=null) lc.log(1, msg+" Running garbage collections."+"MEM before="+(rt.freeMemory()/1024)+" kb"+" from "+(rt.totalMemory()/1024)+" kb");
			System.runFinalization();
			System.gc();
			if(gcCounter%10==0 && lc!=null) lc.log(1, "MEM after="+(rt.freeMemory()/1024)+" kb"+" from "+(rt.totalMemory()/1024)+" kb");
		}
		catch (Exception ex)
		{
			if (lc != null)
			{
				lc.error("Exception when run garbage collector: " + ex.getMessage(), ex);
			}
		}
	}
	/**
	 * Returns false at once when the lengths differ, otherwise compares byte by byte from each
	 * offset; each offset plus the length must stay within its array.
	 */
	public static boolean compareByteArrays(byte[] arr1, int offs1, int len1, byte[] arr2, int offs2, int len2)
	{
		if(len1!=len2) return false;
		for(int i=0; i<len1; i++)
		{
			if(arr1[offs1+i]!=arr2[offs2+i]) return false;
		}
		return true;
	}
	/**
	 * Keeps digits, ASCII letters and the punctuation listed below, and turns every other
	 * character into '_', so "a b/c" becomes "a_b_c"; null comes back as null.
	 */
	public static String replaceNonFilesChars(String str)
	{
		if(str==null) return null;
		char[] chars=str.toCharArray();
		for(int i=0; i<chars.length; i++)
		{
			if(!Character.isDigit(chars[i]) &&
				!(chars[i]>='a' && chars[i]<='z') &&
				!(chars[i]>='A' && chars[i]<='Z') &&
				chars[i]!='.' &&
				chars[i]!='@' &&
				chars[i]!='!' &&
				chars[i]!='-' &&
				chars[i]!='_' &&
				chars[i]!='#' &&
				chars[i]!='~' &&
				chars[i]!='$' &&
				chars[i]!='%' &&
				chars[i]!='^' &&
				chars[i]!='&' &&
				chars[i]!='(' && chars[i]!=')' &&
				chars[i]!='+' &&
				chars[i]!='=')
			{
				chars[i]='_';
			}
		}
		return StrUtil.getString(chars);
	}
	public static int getNextRandomInt()
	{
		return rnd.nextInt();
	}
	public static int getNextRandomInt(int maxValue)
	{
		return rnd.nextInt(maxValue);
	}
	/**
	 * Each character is lowercase with chance 1/2, uppercase 1/4 and a digit 1/4, because a second
	 * coin flip splits the half that is not lowercase.
	 */
	public static String getNextRandomString(int len)
	{
		String ret="";
		for(int i=0; i<len; i++)
		{
			char c;
			if(rnd.nextBoolean())
			{
				c=(char)((int)'a'+rnd.nextInt(26));
			}
			else if(rnd.nextBoolean())
			{
				c=(char)((int)'A'+rnd.nextInt(26));
			}
			else
			{
				c=(char)((int)'0'+rnd.nextInt(10));
			}
			ret+=c;
		}
		return ret;
	}
	/**
	 * Collects the text form of every address on every interface, IPv4 and IPv6 alike; if
	 * enumeration throws, the addresses gathered so far are returned.
	 */
	public static Vector getAllLocalIps()
	{
		Vector ret=new Vector();
		try
		{
			Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces();
			while(en.hasMoreElements())
			{
				NetworkInterface ni=en.nextElement();
				Enumeration<InetAddress> addrs=ni.getInetAddresses();
				while(addrs.hasMoreElements())
				{
					InetAddress ia=addrs.nextElement();
					String ip=ia.getHostAddress();
					ret.add(ip);
				}
			}
			return ret;
		}
		catch(Exception ex)
		{
			return ret;
		}
	}
	/**
	 * Splits on dots into at most four ints; missing or non-numeric parts stay 0, so "10.a" gives
	 * {10,0,0,0}.
	 */
	public static int[] getInsFromIpAddr(String ip)
	{
		int[] ret={0, 0, 0, 0};
		StringTokenizer st=new StringTokenizer(ip, ".");
		for(int i=0; st.hasMoreTokens() && i<4; i++)
		{
			try
			{
				ret[i]=Integer.parseInt(st.nextToken());
			}
			catch(Exception ex)
			{
			}
		}
		return ret;
	}
	public static int compareIps(String ip1, String ip2)
	{
		int[] b1=Util.getInsFromIpAddr(ip1);
		int[] b2=Util.getInsFromIpAddr(ip2);
		for(int i=0; i<4; i++)
		{
			if(b1[i]<b2[i]) return -1;
			if(b1[i]>b2[i]) return 1;
		}
		return 0;
	}
	public static String getHexString(byte[] buf)
	{
		return getHexString(buf, 0, buf.length);
	}
	/**
	 * Each byte becomes two uppercase hex digits through int2hex, e.g. {0x0A,(byte)0xFF} gives
	 * "0AFF".
	 */
	public static String getHexString(byte[] buf, int offset, int length)
	{
		StringBuffer str=new StringBuffer();
		for(int i=0; i<length; i++)
		{
			str.append(int2hex(buf[offset], 2));
			offset++;
		}
		return str.toString();
	}
	/**
	 * Parses each pair of characters as one byte, so "0AFF" gives {0x0A,(byte)0xFF}; the string
	 * must hold an even number of hex digits.
	 */
	public static byte[] hexString2Bytes(String hexstr)
	{
		if(hexstr==null || hexstr.length()==0) return new byte[0];
		ResizableByteArray ret=new ResizableByteArray(hexstr.length());
		int i=0;
		int len=hexstr.length();
		for(i=0; i<len; i+=2)
		{
			ret.appendByte((byte)(Integer.parseInt(hexstr.substring(i, i+2), 16) & 0xFF));
		}
		return ret.getRealData();
	}
	public static String int2hex(int value, int signs)
	{
		// A negative value keeps only its low 8 bits, so a byte of -1 prints as "FF" rather than
		// "FFFFFFFF"; shorter results are left-padded with zeros to signs digits.
		if(value<0) value=value&0xFF;
		String ret=Integer.toHexString(value).toUpperCase();
		while(ret.length()<signs)
		{
			ret="0"+ret;
		}
		return ret.toUpperCase();
	}
	public static String createUIN()
	{
		return createUIN(null, false);
	}
	public static String createUIN(String iniPath, boolean saveReadResult)
	{
		String ret=createUINinternal();
		return ret;
	}
	public static String createDeviceId(String prefix)
	{
		return createDeviceId(null, prefix);
	}
	/**
	 * The body length is DID_TAG.length minus the prefix and the '-' delimiter, so the whole id
	 * fills the tag exactly; e.g. a length of 20 with prefix "W32" cuts or pads the body to 16
	 * characters. The prefix must not be null.
	 */
	public static String createDeviceId(String iniPath, String prefix)
	{
		String ret=createUIN(iniPath, true);
		String delimiter="-";
		int prefLen=prefix.length();
		int reqLen=BxmlBinaryData.DID_TAG.length-prefLen-1;
		int diff=reqLen-ret.length();
		if(diff<0)
		{
			ret=ret.substring(0, reqLen);
		}
		else
		{
			ret=ret+getNextRandomString(diff);
		}
		ret=prefix+delimiter+ret;
		return ret;
	}
	private static String createUINinternal()
	{
		// Characters of the VMID text outside the allowed set become '_'; the random-plus-time
		// fallback covers a null string.
		VMID vm=new VMID();
		String ret=vm.toString();
		if(ret==null)
		{
			ret=getNextRandomString(36)+Long.toHexString(System.currentTimeMillis());
		}
		ret=replaceNonFilesChars(ret);
		return ret;
	}
	public static String getCurrentClassAndLineNumber()
	{
		String str="";
		try
		{
			// The thrown exception's trace has this method at frame 0 and its caller at frame 1,
			// whose method, class and line are reported; a trace shorter than two frames gives an
			// empty string.
			throw new Exception("");
		}
		catch(Exception ex)
		{
			StackTraceElement[] ste=ex.getStackTrace();
			if (ste.length >= 2)
			{
				str=ste[1].getMethodName()+"@"+ste[1].getClassName()+":"+ste[1].getLineNumber();
			}
			return str;
		}
	}
	/**
	 * Reads until size2read bytes arrive or the stream ends, so the result may be shorter; each
	 * chunk lands at the start of the scratch array and is then appended to rba.
	 */
	public static byte[] readDataFromStrem(InputStream is, int size2read) throws IOException
	{
		ResizableByteArray rba=new ResizableByteArray(size2read);
		byte[] data=new byte[size2read];
		int actualReaded=0;
		int totalReaded=0;
		while(totalReaded!=size2read)
		{
			actualReaded=is.read(data, 0, size2read-totalReaded);
			if(actualReaded==-1) break;
			rba.append(data, 0, actualReaded);
			totalReaded+=actualReaded;
		}
		return rba.getRealData();
	}
	/**
	 * Maps the text before the first '-', ignoring case, to a numeric type; null, no dash or an
	 * unknown prefix give 1018, e.g. "W32-abc" gives 24.
	 */
	public static int getDeviceType(String deviceId)
	{
		if(deviceId==null) return 1018;
		int idx=deviceId.indexOf('-');
		if(idx==-1) return 1018;
		String str=deviceId.substring(0, idx);
		if(str.equalsIgnoreCase("PPC")) return 25;
		if(str.equalsIgnoreCase("W32")) return 24;
		if(str.equalsIgnoreCase("BBY")) return 968;
		if(str.equalsIgnoreCase("IPH")) return 1017;
		if(str.equalsIgnoreCase("SB")) return 1019;
		if(str.equalsIgnoreCase("TVR")) return 1045;
		return 1018;
	}
	public static boolean isMacOs()
	{
		return getOsName().equalsIgnoreCase(OS_MAC);
	}
	public static boolean isLinuxOs()
	{
		return getOsName().equalsIgnoreCase(OS_LINUX);
	}
	public static boolean isWindowsOs()
	{
		return getOsName().equalsIgnoreCase(OS_WINDOWS);
	}
	/**
	 * Windows is tested first, then Linux, then mac; any other OS returns its lowercased os.name
	 * unchanged.
	 */
	public static String getOsName()
	{
		String os=System.getProperty("os.name").toLowerCase();
		if (os.indexOf("windows")>-1) return OS_WINDOWS;
		if (os.indexOf("linux")>-1) return OS_LINUX;
		if (os.indexOf("mac")>-1) return OS_MAC;
		return os;
	}
}
