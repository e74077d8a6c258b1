/*
 * Describes a table column and also serves as one cell of a row. x_defaultValue holds either the
 * column's default or the cell's value: text, numbers and booleans as strings encoded through a
 * StrConversionEnv, and dates and times as DateTime bytes. The type code picks the branch in each
 * conversion: BXML round trip, parsing user text, writing a fixed-size binary slot, a Base64
 * type-tagged encoding and display strings. A cell links to its column through
 * x_originalColumnDescriptor, which supplies the name, default and length that cell-side methods
 * use.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.ResizableByteArray;
import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.ArrayUtils;
import com.gb.ap4.common.util.Base64;
import com.gb.ap4.common.util.NumberUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class TVTableColumn
{
   /**
    * These formatters are shared static instances; SimpleDateFormat keeps parse state, so
    * data2String locks each formatter while formatting with it.
    */
   public static SimpleDateFormat xs_formatDate = new SimpleDateFormat("MM/dd/yyyy");
   public static SimpleDateFormat xs_formatTime = new SimpleDateFormat("HH:mm:ss");
   public static SimpleDateFormat xs_formatDateTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
   String x_name;
   /**
    * Type code that selects the branch in the type switches below; -1 after init.
    */
   int x_type;
   /**
    * Declared size; for type 30 it sets the row slot size and the limit TVTableRow.checkSize
    * truncates to.
    */
   int x_length;
   /**
    * Column default or, in a row cell, the cell's value; several setters can leave it null.
    */
   byte[] x_defaultValue;
   int x_id;
   /**
    * Bit 0x1 marks a filter field, as isFilterField tests.
    */
   int x_flags;
   
   // descriptor of the table column this value belongs to
   TVTableColumn x_originalColumnDescriptor;
   
   /**
    * Starts from init's values: empty name, type and length -1, empty default array, id and flags
    * 0.
    */
   public TVTableColumn()
   {
      init();
   }
   
   public TVTableColumn(String name, int type, int len, byte[] defaultValue)
   {
      init();
      x_name = name;
      x_type = type;
      x_length = len;
      // A null default keeps init's empty array instead of storing null.
      if(defaultValue != null)
      {
         x_defaultValue = defaultValue;
      }
   }

   /**
    * creates a column bound to the given descriptor, taking only its type and id
    * @param col descriptor column
    * @param copyDefaultValue whether the default value of the descriptor is copied
    */
   public TVTableColumn(TVTableColumn col, boolean copyDefaultValue)
   {
      init();
      x_type = col.getType();
      // Only type and id are copied; name, length and default stay reachable through this
      // reference.
      x_originalColumnDescriptor = col;
      x_id = col.getId();
      // Without the copy, the value stays the empty array set by init.
      if(copyDefaultValue)
         x_defaultValue = col.getDefaultValueCopy();
   }

   /**
    * Reads the same tags getBxml writes, so getBxml output can be read back; a missing name
    * becomes "".
    */
   public TVTableColumn(BxmlElement el, StrConversionEnv env)
   {
      init();
      x_id = el.getElementDataAsInteger(84, 0, env);
      x_name = el.getElementDataAsString(85, 0, env);
      if(x_name == null)
         x_name = "";
      x_type = el.getElementDataAsInteger(83, 0, env);
      x_length = el.getElementDataAsInteger(820, 0, env);
      x_defaultValue = el.getElementData(821, 0);
      BxmlElement tmp = el.getElement(130, 0);
      if(tmp != null)
      {
         x_flags = tmp.getDataAsInteger(env);
         // A -1 from the flags element is treated as no flags set.
         if(x_flags == -1)  
            x_flags = 0;
      } 
   }
   
   public TVTableColumn duplicate()
   {
      // The default bytes go into a fresh array, so changing one object's bytes does not reach the
      // other.
      TVTableColumn ret = new TVTableColumn();
      ret.x_name = new String(x_name);
      ret.x_type = x_type;
      ret.x_length = x_length;
      ret.x_defaultValue = getDefaultValueCopy();
      ret.x_id = x_id;
      ret.x_originalColumnDescriptor = x_originalColumnDescriptor; // we just reference objects and don't duplicate them
      ret.x_flags = x_flags;
      return ret;
   }
   
   private byte[] getDefaultValueCopy()
   {
      if(x_defaultValue != null)
      {
         byte[] ret = new byte[x_defaultValue.length];
         System.arraycopy(x_defaultValue, 0, ret, 0, x_defaultValue.length);
         return ret;
      }
      else
      {
         return null;
      }
   }
   
   /**
    * Resets every field except the descriptor link, which keeps its current value.
    */
   public void init()
   {
      x_name = "";
      x_type = -1;
      x_length = -1;
      x_defaultValue = new byte[0];
      x_id = 0;
      x_flags = 0;
   }
   
   public BxmlElement getBxml(StrConversionEnv env)
   {
      BxmlElement ret = new BxmlElement(64);
      ret.addChild(84, x_id, env);
      ret.addChild(85, x_name, env);
      ret.addChild(83, x_type, env);
      ret.addChild(820, x_length, env);
      ret.addChild(821, x_defaultValue);
      ret.addChild(130, x_flags, env);
      // the original column descriptor is not serialized
      return ret;
   }

   /**
    * @return Returns the id.
    */
   public int getId()
   {
      return x_id;
   }
   /**
    * @param val The id to set.
    */
   public void setId(int val)
   {
      this.x_id = val;
   }
   /**
    * 
    * @return Integer object with column Id value
    */
   public Object getKey()
   {
      return new Integer(x_id);
   }   
   /**
    * @return Returns the name.
    */
   public String getName()
   {
      return x_name;
   }
   /**
    * @param val The name to set.
    */
   public void setName(String val)
   {
      this.x_name = val;
   }
   /**
    * @return Returns the type.
    */
   public int getType()
   {
      return x_type;
   }
   /**
    * @param val The type to set.
    */
   public void setType(int val)
   {
      this.x_type = val;
   }

   /**
    * @return Returns the length.
    */
   public int getLength()
   {
      return x_length;
   }
   /**
    * @param val The length to set.
    */
   public void setLength(int val)
   {
      this.x_length = val;
   }

   /**
    * @return Returns the defaultValue.
    */
   public byte[] getDefaultValue()
   {
      return x_defaultValue;
   }
   /**
    * @param val The defaultValue to set.
    */
   public void setDefaultValue(byte[] val)
   {
      this.x_defaultValue = val;
   }

   public String getDefaultValueAsString(StrConversionEnv env)
   {
      // A null value gives "" without calling env.
      if(x_defaultValue == null)
         return "";
      return env.getString(x_defaultValue);
   }
   public void setDefaultValue(String str, StrConversionEnv env)
   {
      if(str == null)
      {
         x_defaultValue = null;
      }
      else
      {
         x_defaultValue = env.getBytes(str);
      }
   }

   /**
    * Any exception while decoding or parsing gives 0, so a value "abc" reads as 0.
    */
   public int getDefaultValueAsInt(StrConversionEnv env)
   {
      try
      {
         return Integer.parseInt(env.getString(x_defaultValue));
      }
      catch(Exception ex)
      {
         return 0;
      }
   }
   public void setDefaultValue(int val, StrConversionEnv env)
   {
      x_defaultValue = env.getBytes(String.valueOf(val));
   }

   public double getDefaultValueAsDouble(StrConversionEnv env)
   {
      try
      {
         return Double.parseDouble(env.getString(x_defaultValue));
      }
      catch(Exception ex)
      {
         return 0;
      }
   }
   public void setDefaultValue(double val, StrConversionEnv env)
   {
      x_defaultValue = env.getBytes(String.valueOf(val));
   }

   /**
    * Only the exact string "1" reads as true; "true" or "0" read as false.
    */
   public boolean getDefaultValueAsBoolean(StrConversionEnv env)
   {
      if(x_defaultValue == null)
         return false;
      return env.getString(x_defaultValue).equals("1");
   }
   public void setDefaultValue(boolean val, StrConversionEnv env)
   {
      x_defaultValue = env.getBytes(val ? "1" : "0");
   }
   
   /**
    * If the bytes cannot be turned into a DateTime, the current time is returned instead.
    */
   public DateTime getDefaultValueAsDate()
   {
      try
      {
         return new DateTime(x_defaultValue);
      }
      catch(Exception ex)
      {
         return new DateTime(System.currentTimeMillis());
      }
   }
   public void setDefaultValue(DateTime dt)
   {
      x_defaultValue = dt.getBytesData();
   }

   public int getFlags()
   {
      return x_flags;
   }
   public void setFlags(int flag)
   {
      x_flags = flag;
   }
   public boolean isFilterField()
   {
      return ((x_flags & 0x1) == 0x1);
   }
   public String toString()
   {
      return x_name;
   }

   /**
    * Size in bytes of this column's slot in a fixed-size row; e.g. a type 30 column of length 10
    * needs 11 bytes, rounded up to 12, while length 7 needs exactly 8; types without a case give
    * 0.
    */
   public int getColumnRowSize()
   {
      switch(getType())
      {
         case 30:
            // every field must begin on boundary of 4 bytes from beginning of the row
            int sz = getLength() + 1;
            if(sz%4 != 0)
            {
               sz += (4-(sz%4));
            }
            return sz;
         case 34:
            return 4;
         case 37:
            return 8;
         case 43:
            return 4;
         case 44:
         case 46:
         case 47:
            return 8;
         case 48:
            return 4;
      }
      return 0;
   }

   /**
    * Maps the type code to a second code, with 0 for types without a case; 43, 44, 46 and 47 share
    * one result.
    */
   public int getColumnRowType()
   {
      switch(getType())
      {
         case 30:
            return 3;
         case 34:
            return 7;
         case 37:
            return 12;
         case 43:
         case 44:
         case 46:
         case 47:
            return 1;
         case 48:
            return 13;
      }
      return 0;
   }

   public TVTableColumn getOriginalColumnDescriptor()
   {
      return x_originalColumnDescriptor;
   }

	/**
	 * Also adopts the descriptor's type, so this cell's type switches follow the descriptor.
	 */
	public void setOriginalColumnDescriptor(TVTableColumn col)
	{
		x_originalColumnDescriptor = col;
		x_type = col.getType();
	}

	/**
	 * Parses text into this cell's value by the cell's type; integers and doubles are parsed only
	 * to validate and are stored as the original text. A descriptor must be set, since its name
	 * and default are used. Types without a case, such as 48, leave the value null.
	 */
	public void setValueFromString(String str, StrConversionEnv env, DateFormat dateF, DateFormat timeF, DateFormat dateTimeF, 
								   String booleanTrueStr)
		   throws Exception
	{
		x_defaultValue = null;
		// Empty input copies the descriptor's default and then throws, so the caller gets a
		// message even though a value was stored.
		if(str == null || str.length() == 0)
		{
			// empty input takes the descriptor's default value
			x_defaultValue = ArrayUtils.clone(x_originalColumnDescriptor.getDefaultValue()); 
			throw new Exception("Used default value for for column '" + 
								x_originalColumnDescriptor.getName() + "'");
		}
		try
		{
			switch(getType())
			{
			case 30:
				x_defaultValue = env.getBytes(str);
				break;
			case 34:
		       Integer.parseInt(str);
		       x_defaultValue = env.getBytes(str);
		       break;
		    case 37:
		       Double.parseDouble(str);
		       x_defaultValue = env.getBytes(str);
		       break;
		    case 43:
		       // Any string other than booleanTrueStr, compared ignoring case, stores "0".
		       boolean b = booleanTrueStr.equalsIgnoreCase(str);
		       x_defaultValue = env.getBytes(b ? "1" : "0");
		       break;
			case 44:
				setDateFromString(str, dateF);
				break;
			case 46:
				setTimeFromString(str, timeF);
				break;
			case 47:
				setDateTimeFromString(str, dateTimeF);
				break;
		   }
		}
		catch(Exception ex)
		{
		    // Every parse failure is rethrown as one message naming the value and column; the date
		    // helpers have already stored DateTime.NO_DATETIME.
		    throw new Exception("Invalid value '" + str + "' for column '" + 
		    					x_originalColumnDescriptor.getName() + 
		    					"'"); 
		}
	}

	/**
	 * Stores the parsed date with its time part cleared; empty text stores DateTime.NO_DATETIME,
	 * and a parse error stores it too before rethrowing.
	 */
	void setDateFromString(String str, DateFormat df)
		   throws Exception
	{
		if(str == null || str.length() == 0)
		{
			x_defaultValue = DateTime.NO_DATETIME.getBytesData();
		}
		else
		{
			try
			{
				DateTime dt = new DateTime(df.parse(str).getTime());
				dt.setNoTime(); // this is a date only -- no time
				x_defaultValue = dt.getBytesData();
			}
			catch(Exception ex)
			{
				
				x_defaultValue = DateTime.NO_DATETIME.getBytesData();
				throw ex; 
			}
		}
	}
	
	/**
	 * Same as setDateFromString but clears the date part, keeping only the time.
	 */
	void setTimeFromString(String str, DateFormat df)
		   throws Exception
	{
		if(str == null || str.length() == 0)
		{
			x_defaultValue = DateTime.NO_DATETIME.getBytesData();
		}
		else
		{
			try
			{
				DateTime dt = new DateTime(df.parse(str).getTime());
				dt.setNoDate(); // this is a time only -- no date
				x_defaultValue = dt.getBytesData();
			}
			catch(Exception ex)
			{
				x_defaultValue = DateTime.NO_DATETIME.getBytesData();
				throw ex; 
			}
		}
	}
	
	/**
	 * Same as setDateFromString but keeps both date and time.
	 */
	void setDateTimeFromString(String str, DateFormat df)
		   throws Exception
	{
		if(str == null || str.length() == 0)
		{
			x_defaultValue = DateTime.NO_DATETIME.getBytesData();
		}
		else
		{
			try
			{
				DateTime dt = new DateTime(df.parse(str).getTime());
				x_defaultValue = dt.getBytesData();
			}
			catch(Exception ex)
			{
				x_defaultValue = DateTime.NO_DATETIME.getBytesData();
				throw ex; 
			}
		}
	}

	
    /**
     * Writes this cell's value into the slot bytedata, choosing the layout by the descriptor's
     * type passed in as defcol, not this cell's type: text zero-padded, numbers and booleans
     * through NumberUtil, dates copied raw, images as imgid. Number text that does not parse
     * throws NumberFormatException out of this method.
     */
    public void getBinaryDataForImport(byte[] bytedata, 
    		                           TVTableColumn defcol, int imgid)
    {
    	switch(defcol.getType())
    	{
			case 30: 
    			convertString(bytedata, x_defaultValue);
    			break;
			case 34:
			// Booleans are stored as "1" or "0" text, so they parse as the ints 1 and 0.
			case 43: 
			    convertInt(bytedata, 
			    	   	   Integer.parseInt
			    		   (StrConversionEnv.SCE_CLIENT.getString(x_defaultValue)));
			    break;
			case 37:
			    convertDouble(bytedata, 
			    	   	   	  Double.parseDouble
		     			      (StrConversionEnv.SCE_CLIENT.getString(x_defaultValue)));
			    break;
			case 44:
			case 46:
			case 47:
		        // Copies exactly bytedata.length bytes, so the stored DateTime bytes must be at
		        // least that long.
		        System.arraycopy(x_defaultValue, 0, bytedata, 0, bytedata.length);
				break;
		    case 48:
		    	convertInt(bytedata, imgid);
		    	break;
		}
    }

	void convertDouble(byte[] bytedata, double val)
	{
		// The IEEE bit pattern of val is what gets written into the first 8 bytes.
		long lval = Double.doubleToLongBits(val);
		NumberUtil.long2bytes8intel(lval, bytedata, 0);
	}
	
	public static void convertInt(byte[] bytedata, int val)
	{
		NumberUtil.int2bytes4Intel(val, bytedata, 0);
	}

	void convertString(byte[] bytedata, byte[] byteval)
	{
		// Zeroes the slot and copies at most bytedata.length - 1 bytes, so the last byte stays 0;
		// e.g. a 12-byte slot and 20-byte text keep 11 bytes.
		int sz2copy = byteval.length; 
		if(sz2copy >= bytedata.length)
    		sz2copy = bytedata.length - 1;
		Arrays.fill(bytedata, (byte)0);  
        System.arraycopy(byteval, 0, bytedata, 0, sz2copy);
	}
	
	/**
	 * returns encoded data and type (in form of integer-tab-data) in BASE64
	 * @return encoded string
	 */
	public String getEncodedDataAndType()
	{
		// Encodes the type number as text, a tab, then the raw value bytes; e.g. type 34 with
		// value "5" becomes the bytes of "34", a tab and the bytes of "5", all in Base64.
		ResizableByteArray rba = new ResizableByteArray(StrConversionEnv.SCE_CLIENT.getBytes(x_type + "\t"));
		if(x_defaultValue != null)
			rba.append(x_defaultValue);
		return Base64.byteArrayToBase64(rba.getRealData());	
	}

	/**
	 * reads from BASE64-encoded string and sets value for a column
	 * @param str -- BASE64-encoded string
	 * @return true if succeed
	 */
	public boolean setDefaultValueFromEncodedString(String str)
	{
		String typestr = "";
		int i = 0;
		try 
		{
			byte[] data = Base64.base64ToByteArray(str);
			// Collects characters up to the first tab as the type number; with no tab the index
			// runs past the array and the catch returns false.
			while(data[i] != '\t')
			{
				typestr += (char)data[i++];
			}	
			i++;
			int type = Integer.parseInt(typestr);
			// A value encoded for another type is rejected and the current value is kept.
			if(type != x_type)
				return false;
			// A tab as the last byte means an empty value, stored as a zero-length array.
			if(i == data.length)
			{
				x_defaultValue = new byte[0];
				return true;
			}
			x_defaultValue = new byte[data.length - i];
			System.arraycopy(data, i, x_defaultValue, 0, data.length - i);
		} 
		catch (Throwable ex) 
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Renders the value for display by type; dates, times or datetimes marked as unset, empty
	 * images and types without a case all give "".
	 */
	public synchronized String data2String(StrConversionEnv env)
	{
		String ret = ""; 
		switch(getType())
		{
			case 30: 
				ret = getDefaultValueAsString(env); 
				break;
			case 34: 
				// Int text that fails to parse shows as "0".
				ret = "" + getDefaultValueAsInt(env); 
				break;
			case 37: 
				ret = "" + getDefaultValueAsDouble(env);
				break;
			case 43: 
				ret = String.valueOf(getDefaultValueAsBoolean(env));
				break;
			case 44: 
				DateTime dt = getDefaultValueAsDate();
				if(dt.isNoDate())
					ret = "";
				else
					synchronized(xs_formatDate) { ret = xs_formatDate.format(new Date(dt.getTime())); }
				break;
			case 46: 
				dt = getDefaultValueAsDate();
				if(dt.isNoTime())
					ret = "";
				else
					synchronized(xs_formatTime) { ret = xs_formatTime.format(new Date(dt.getTime())); }
				break;
			case 47: 
				dt = getDefaultValueAsDate();
				if(dt.isNoDateTime())
					ret = "";
				else
					synchronized(xs_formatDateTime) { ret = xs_formatDateTime.format(new Date(dt.getTime())); }
				break;
			case 48: 
				// Image bytes are not rendered; any non-empty value shows a fixed placeholder.
				if(getDefaultValue() != null && 
				   getDefaultValue().length > 0)
				{
					ret = "<< img >>";
				}
				else
				{
					ret = "";
				}
				break;
		}
		return ret;
	}

	/**
	 * Truncates the value to sz bytes when longer; shorter or null values are left as they are;
	 * e.g. sz 5 on 8 bytes keeps the first 5.
	 */
	public void checkMaxSize(int sz)
	{
		if(x_defaultValue != null && x_defaultValue.length > sz)
		{
			byte[] newdata = new byte[sz];
			System.arraycopy(x_defaultValue, 0, newdata, 0, sz);
			x_defaultValue = newdata;
		}
	}


}
