/*
 * Holds per-row bookkeeping: response ids, creation and modification times, an existence state
 * from the EXIST_TYPE constants, identity values, and raw primary-key and row-timestamp bytes.
 * init creates the key hashtable and the identity list, so init must run before any of their
 * accessors, which would otherwise hit a null field. isPkKeyEqual and isTimestampChanged compare
 * incoming bytes with the stored ones to match a row and to detect whether it changed.
 */
package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.types.DateTime;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ApDbCommonDataHeader
{
	public final static int EXIST_TYPE_NEW = 1;
	public final static int EXIST_TYPE_UPDATED = 2;
	public final static int EXIST_TYPE_DELETED = 3;
	public final static int EXIST_TYPE_NOTCHANGED = 4;
	public final static int EXIST_TYPE_UNKNOWN = -1;
	
	private int x_apResponseId;
	private int x_apResponseHeaderId;
	private DateTime x_apCreationTime;
	private DateTime x_apModificationTime;
	private int x_apExistType;
	/**
	 * Ordered list of IdentityValue objects; findIdentityValue searches it linearly.
	 */
	private Vector x_identityValues;
	// timestamp value to be able to see if the row has changed
	private byte []	x_timestampValue;
	private byte [] x_pkkeyValue;
	private Hashtable x_pkkeyValueHt;
		
	public int getApResponseId()
	{
		return x_apResponseId;
	}
	
	public void setApResponseId(int apResponseId)
	{
		x_apResponseId = apResponseId;
	}
	
	public int getApResponseHeaderId()
	{
		return x_apResponseHeaderId;
	}
	
	public void setApResponseHeaderId(int apResponseHeaderId)
	{
		x_apResponseHeaderId = apResponseHeaderId;
	}
	
	public DateTime getApCreationTime()
	{
		return x_apCreationTime;
	}

	public void setApCreationTime(DateTime apCreationTime)
	{
		x_apCreationTime = apCreationTime;
	}
	
	public DateTime getApModificationTime()
	{
		return x_apModificationTime;
	}

	/**
	 * Mutates the passed DateTime by zeroing its Ssec field, so every stored modification time is
	 * held without that part.
	 */
	public void setApModificationTime(DateTime apModificationTime)
	{
		x_apModificationTime = apModificationTime;
		if (x_apModificationTime!=null)
			x_apModificationTime.setSsec((byte) 0); // cause we don't want this value here
	}

	/**
	 * Zero or negative input stores DateTime.NO_DATETIME instead of building a new DateTime; for
	 * example, 0 gives NO_DATETIME.
	 */
	public void setApModificationTime(long apModificationTime)
	{
		if (apModificationTime<=0)
			setApModificationTime(DateTime.NO_DATETIME);
		else
			setApModificationTime(new DateTime(apModificationTime));
	}
	
	public int getApExistType()
	{
		return x_apExistType;
	}
	
	public void setApExistType(int apExistType)
	{
		x_apExistType = apExistType;
	}
	
	public byte[] getTimestampValue()
	{
		return x_timestampValue;
	}
	public void setTimestampValue(byte[] timestampValue)
	{
		x_timestampValue = timestampValue;
	}
	public byte[] getPkkeyValue()
	{
		return x_pkkeyValue;
	}
	public void setPkkeyValue(byte[] pkkeyValue)
	{
		x_pkkeyValue = pkkeyValue;
	}
	public int getPkkeyValueHtCount()
	{
		return x_pkkeyValueHt.size();
	}
	public Object getPkkeyValueHt(Object key)
	{
		return x_pkkeyValueHt.get(key);
	}
	public void putPkkeyValueHt(Object key, Object value)
	{
		x_pkkeyValueHt.put(key,value);
	}
	public Enumeration getPkkeyValueHtKeys()
	{
		return x_pkkeyValueHt.keys();
	}
	public Collection getPkkeyValueHtValues()
	{
		return x_pkkeyValueHt.values();
	}
	public Object removePkkeyValueHt(Object key)
	{
		return x_pkkeyValueHt.remove(key);
	}
	/**
	 * Returns the live table, so changes made through it show up in the other pk accessors.
	 */
	public Hashtable getPkKeyValueHt()
	{
		return x_pkkeyValueHt;
	}
	
	
	
	public void init()
	{
		x_apResponseId = -1;
		x_apResponseHeaderId = -1;
		x_apCreationTime = DateTime.NO_DATETIME;
		x_apModificationTime = DateTime.NO_DATETIME; 
		// Same value as EXIST_TYPE_UNKNOWN.
		x_apExistType = -1;
		x_timestampValue = null;
		x_pkkeyValue = null;
		x_pkkeyValueHt = new Hashtable();
		x_identityValues = new Vector();
	}
	
	/**
	 * Bytewise equality; a null on either side or differing lengths gives false, so two null keys
	 * are not equal. For example, stored {1,2} and given {1,2} gives true, while given {1,3} gives
	 * false at index 1.
	 */
	public boolean isPkKeyEqual(byte [] pkVal)
	{
		if ((pkVal==null) || (x_pkkeyValue==null) || (pkVal.length!=x_pkkeyValue.length))
		{
			return false;
		}
		else
		{
			for (int i=0;i<pkVal.length;i++)
			{
				if (pkVal[i]!=x_pkkeyValue[i])
					return false;
			}
			
			return true;
		}
	}	
	
	/**
	 * Works in the opposite sense to isPkKeyEqual: any null or length mismatch counts as changed.
	 * For example, stored {0,5} and given {0,6} returns true at index 1, while equal arrays return
	 * false.
	 */
	public boolean isTimestampChanged(byte [] tsVal)
	{
		if ((tsVal==null) || (x_timestampValue==null) || (tsVal.length!=x_timestampValue.length))
		{
			return true;
		}
		else
		{
			for (int i=0;i<tsVal.length;i++)
			{
				// any difference in the timestamp means the value has changed
				if (tsVal[i]!=x_timestampValue[i])
					return true;
			}
			return false;
		}
	}

	public void removeAllIdentityValues()
	{
		x_identityValues.clear();
	}
	
	public void addIdentityValue(IdentityValue identityValue)
	{
		x_identityValues.add(identityValue);
	}
	
	public Iterator getIdentityValuesIterator()
	{
		return x_identityValues.iterator();
	}
	
	/**
	 * Returns the first identity value with the given sequence, in insertion order, so with
	 * duplicates the later entries are never found; returns null when none match.
	 */
	public IdentityValue findIdentityValue(int sequence)
	{
		IdentityValue ret;
		Iterator it = getIdentityValuesIterator();
		while (it.hasNext())
		{
			ret = (IdentityValue) it.next();
			if (ret.getSequence() == sequence)
				return ret;
		}
		
		return null;		
	}
}
