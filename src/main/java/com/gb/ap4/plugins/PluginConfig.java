/*
 * Holds plugin settings as a map from integer tags to raw bytes and turns it to and from a binary
 * element tree. getBytes writes one child per entry holding the tag and the bytes, and
 * init(byte[]) reads that same layout back. The typed getters and setters keep ints and longs as
 * decimal text converted through ENV. A missing or unparsable number reads as -1, and a missing
 * string reads as null.
 */
package com.gb.ap4.plugins;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class PluginConfig
{
	static StrConversionEnv ENV = StrConversionEnv.SCE_UTF8;
	static final int DEFAULT_INTPROPERTY = -1;
	static final long DEFAULT_LONGPROPERTY = -1;
	static final String DEFAULT_STRINGPROPERTY = null;

	Hashtable		x_properties;

	public PluginConfig()	{init();}

	public PluginConfig(byte[] data) throws Exception	{init(data);}

	void init()	{x_properties = new Hashtable();}

	public void init(byte[] data) throws Exception
	{
		// Clears earlier properties first, so loading replaces the map rather than merging into
		// it.
		init();
		if(data == null)	return;		// empty@initialization
		BxmlElement el = BxmlElement.parseBinary(data, 0, data.length);
		Iterator it = el.getChildIterator();
		while(it.hasNext())
		{
			BxmlElement child = (BxmlElement)it.next();
			int tag = child.getElementDataAsInteger(84, 0, ENV);
			byte[] tagdata = child.getElementData(258, 0);
			// Entries with no data under 258 are skipped.
			if(tagdata != null)
				x_properties.put(new Integer(tag), tagdata);
		}
	}

	public byte[] getBytes()
	{
		// Hashtable key order is unspecified, so entries may come out in a different order between
		// calls while decoding to the same map.
		Enumeration en = x_properties.keys();
		BxmlElement el = new BxmlElement(655);
		while(en.hasMoreElements())
		{
			Integer key = (Integer)en.nextElement();
			byte[] data = (byte[])x_properties.get(key);
			BxmlElement elvar = el.addChild(210);
			elvar.addChild(84, key.intValue(), ENV);
			elvar.addChild(258, data);
		}
		return el.getBinary(null).getRealData();
	}

	public byte[] getBytesProperty(int propertyTag)	{return (byte[])x_properties.get(new Integer(propertyTag));}

	public void setBytesProperty(int propertyTag, byte[] data)	{x_properties.put(new Integer(propertyTag), data);}

	public String getStringProperty(int propertyTag)
	{
		byte[] data = getBytesProperty(propertyTag);
		if(data == null)	return DEFAULT_STRINGPROPERTY;
		return ENV.getString(data);
	}

	public void setStringProperty(int propertyTag, String data)	{setBytesProperty(propertyTag, ENV.getBytes(data));}

	public int getIntProperty(int propertyTag)
	{
		try
		{
			String str = getStringProperty(propertyTag);
			// A missing property and an empty string both give -1, so a stored -1 reads the same
			// as an absent one.
			if((str == null) ||
			   (str.length() == 0))	return DEFAULT_INTPROPERTY;
			return Integer.parseInt(str);
		}
		catch(Exception ex)
		{
			// Non-numeric or out-of-range text also gives -1, e.g. "12a" or "3000000000".
			return DEFAULT_INTPROPERTY;
		}
	}

	/**
	 * 42 is stored as the two-character text "42", not as binary int bytes.
	 */
	public void setIntProperty(int propertyTag, int data)	{setStringProperty(propertyTag, String.valueOf(data));}

	public long getLongProperty(int propertyTag)
	{
		try
		{
			String str = getStringProperty(propertyTag);
			if((str == null) ||
			   (str.length() == 0))	return DEFAULT_LONGPROPERTY;
			return Long.parseLong(str);
		}
		catch(Exception ex)
		{
			return DEFAULT_LONGPROPERTY;
		}
	}

	public void setLongProperty(int propertyTag, long data)	{setStringProperty(propertyTag, String.valueOf(data));}
}
