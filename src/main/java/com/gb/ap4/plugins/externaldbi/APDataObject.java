/*
 * Holds one typed data-entry value together with its entry id and owning MapObject, and converts
 * between raw client bytes and a typed field. The byte-array constructor switches on a numeric
 * type code and calls one of the typed setters. Each setter stores its value, marks the object as
 * initialised and overwrites the type code from TypesConstant. getByteRepresentation turns the
 * stored field back into bytes, and getBxml wraps those bytes with the id and type code into one
 * BxmlElement. Only the field that matches the current type code is meaningful; the other fields
 * keep whatever they held before.
 */
package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.postdata.PostDataEntry;
import com.gb.ap4.types.DateTime;
import com.gb.ap4.types.TypesConstant;

public class APDataObject
{
	/**
	 * Every typed setter sets this to true and init sets it to false; a failed number conversion
	 * in the byte constructor leaves it false.
	 */
	boolean x_dataInited;
	/**
	 * Null unless parsing failed; in that case it holds a message and the typed field keeps its
	 * previous value.
	 */
	String x_conversionError; // in case value conversion failed
	/**
	 * Type code that selects which typed field below is live; init sets it to -1.
	 */
	int x_myType;
	int x_dataEntryId;
	MapObject x_mo; // containing MapObject
	String x_textData; // datatype text
	int x_wholeData; // datatype whole number
	double x_decimalData; // datatype decimal number
	String x_singleData; // datatype single choice
	String x_multipleData; // datatype multiple choice
	boolean x_booleanData; // datatype boolean
	DateTime x_dateData; // datatype date
	DateTime x_timeData; // datatype time
	DateTime x_timestampData; // datatype timestamp
	byte [] x_imageData; // datatype image
	byte [] x_binaryData; // datatype binary
	
	/**
	 * Starts from the sentinel values set by init, so the type, the entry id and wholeData are all
	 * -1.
	 */
	public APDataObject()
	{
		init();
	}
	
	public APDataObject(PostDataEntry pde,MapObject x_mo) throws Exception
	{
		this(pde.getData(),pde.getType(),pde.getId(),x_mo);		
	}
	
	/**
	 * This constructor does not call init, so fields start at Java defaults (0, null, false)
	 * rather than -1. With a bad whole number such as "12a", the type stays 34, wholeData stays 0
	 * and only conversionError is set. Text-like payloads are decoded through SCE_CLIENT before
	 * parsing.
	 */
	public APDataObject(byte [] dataFromExtern, int fieldType, int dataEntryId, MapObject mo) throws Exception
	{
		x_mo = mo;
		x_dataEntryId = dataEntryId;
		x_myType = fieldType;
		switch (getMyType())
		{
			case 30: // text
				setTextData(StrConversionEnv.SCE_CLIENT.getString(dataFromExtern));
				break;
			case 34: // whole number
				try
				{
					// Integer.parseInt rejects surrounding spaces and values outside int range,
					// and both cases land in the catch below.
					setWholeData(Integer.parseInt(StrConversionEnv.SCE_CLIENT.getString(dataFromExtern)));
				}
				catch(Exception e)
				{
					setConversionError("Unable ot convert to whole number type: "+e.getMessage());
				}
				break;
			case 37: // decimal
				try
				{
					setDecimalData(Double.parseDouble(StrConversionEnv.SCE_CLIENT.getString(dataFromExtern)));
				}
				catch(Exception e)
				{
					setConversionError("Unable ot convert to decimal number type: "+e.getMessage());
				}
				break;
			case 38: // single choice
			{
				// set as string value, no special conversion is done
				setSingleData(StrConversionEnv.SCE_CLIENT.getString(dataFromExtern));
				break;
			}
			case 42: // multiple choice
			{
				// set as string value, no special conversion is done
				setMultipleData(StrConversionEnv.SCE_CLIENT.getString(dataFromExtern));
				break;
			}
			case 43: // boolean
				// Only the exact string "1" gives true; "true", "0" or any other string gives
				// false, which matches the "1"/"0" that getByteRepresentation writes.
				setBooleanData("1".equals(StrConversionEnv.SCE_CLIENT.getString(dataFromExtern)));
				break;
			case 44: // date
				// The date and time setters strip the unused part of the DateTime built here,
				// while the timestamp setter keeps both parts.
				setDateData(new DateTime(dataFromExtern));
				break;
			case 46: // time
				setTimeData(new DateTime(dataFromExtern));
				break;
			case 47: // timestamp
				setTimestampData(new DateTime(dataFromExtern));
				break;
			case 48: // image
				setImageData(dataFromExtern);
				break;
			case 932: // binary
				setBinaryData(dataFromExtern);
				break;
			default:
				throw new Exception ("Invalid datatype: "+getMyType());			
		}
		
	}
	
	public MapObject getMapObject()
	{
		return x_mo;
	}
	
	public boolean isDataInited()
	{
		return x_dataInited;
	}
	
	public int getMyType()
	{
		return x_myType;
	}
	
	public void setMyType(int myType)
	{
		x_myType = myType;
	}
	
	public void setDataInited(boolean dataInited)
	{
		x_dataInited = dataInited;
	}

	public String getConversionError()
	{
		return x_conversionError;
	}
	
	public void setConversionError(String x_conversionError)
	{
		this.x_conversionError = x_conversionError;
	}
	
	/**
	 * Children are added in this order: entry id, type code, then the payload bytes from
	 * getByteRepresentation.
	 */
	public BxmlElement getBxml()
	{
		BxmlElement ret = new BxmlElement(87);
		ret.addChild(84,getDataEntryId(),StrConversionEnv.SCE_CLIENT);
		ret.addChild(83,getMyType(),StrConversionEnv.SCE_CLIENT);	
		ret.addChild(68,getByteRepresentation());
		
		return ret;
	}
	
	// the data is of many different forms, so only the byte representation
	// is returned; unknown datatypes give an empty array
	public byte [] getByteRepresentation()
	{
		// Numbers are written as decimal text: wholeData 42 gives the bytes of "42", and decimal
		// 2.5 gives "2.5". Image and binary return the stored array reference itself.
		switch(getMyType())
		{
			case 30: // text
				return StrConversionEnv.SCE_CLIENT.getBytes(getTextData());				
			case 34: // whole number
				return StrConversionEnv.SCE_CLIENT.getBytes(String.valueOf(getWholeData()));
			case 37: // decimal
				return StrConversionEnv.SCE_CLIENT.getBytes(String.valueOf(getDecimalData()));
			case 38: // single choice
				return StrConversionEnv.SCE_CLIENT.getBytes(getSingleData());
			case 42: // multiple choice
				return StrConversionEnv.SCE_CLIENT.getBytes(getMultipleData());
			case 43: // boolean
				return StrConversionEnv.SCE_CLIENT.getBytes(getBooleanData()?"1":"0");
			case 44: // date
				return getDateData().getBytesData();
			case 46: // time
				return getTimeData().getBytesData();
			case 47: // timestamp
				return getTimestampData().getBytesData();
			case 48: // image
				return getImageData();
			case 932: // binary
				return getBinaryData();
			default:
				return new byte[0];
		}
	}

	public String getTextData()
	{
		return x_textData;
	}

	/**
	 * Trims leading and trailing whitespace, so "  abc " is stored as "abc"; null stays null but
	 * still counts as initialised.
	 */
	public void setTextData(String textData)
	{
		x_textData = textData;
		if (x_textData!=null)
			x_textData = x_textData.trim();
		this.x_dataInited = true;
		// getByteRepresentation switches on literal codes, so the code returned here decides which
		// branch serialises this value.
		x_myType = TypesConstant.xs_typeText.getDataEntryType();
	}

	public int getWholeData()
	{
		return x_wholeData;
	}

	public void setWholeData(int wholeData)
	{
		x_wholeData = wholeData;
		this.x_dataInited = true;
		x_myType = TypesConstant.xs_typeWholeNumber.getDataEntryType();
	}
	
	public double getDecimalData()
	{
		return x_decimalData;
	}

	public void setDecimalData(double decimalData)
	{
		x_decimalData = decimalData;
		this.x_dataInited = true;
		x_myType = TypesConstant.xs_typeDecimal.getDataEntryType();
	}

	public String getSingleData()
	{
		return x_singleData;
	}

	public void setSingleData(String singleData)
	{
		x_singleData = singleData;
		this.x_dataInited = true;
		x_myType = TypesConstant.xs_typeSingleChoice.getDataEntryType();
	}

	public String getMultipleData()
	{
		return x_multipleData;
	}

	public void setMultipleData(String multipleData)
	{
		x_multipleData = multipleData;
		this.x_dataInited = true;
		x_myType = TypesConstant.xs_typeMultiChoice.getDataEntryType();
	}

	public boolean getBooleanData()
	{
		return x_booleanData;
	}

	public void setBooleanData(boolean booleanData)
	{
		x_booleanData = booleanData;
		this.x_dataInited = true;
		x_myType = TypesConstant.xs_typeBoolean.getDataEntryType();
	}

	public DateTime getDateData()
	{
		return x_dateData;
	}

	/**
	 * setNoTime is applied to the passed object itself, so a caller that holds the same DateTime
	 * sees its time part cleared.
	 */
	public void setDateData(DateTime dateData)
	{
		x_dateData = dateData;
		this.x_dataInited = true;
		x_myType = TypesConstant.xs_typeDate.getDataEntryType();	
		if (x_dateData!=null)
			x_dateData.setNoTime();
	}

	public DateTime getTimeData()
	{
		return x_timeData;
	}

	/**
	 * Like setDateData, this mutates the caller's DateTime, here by clearing its date part.
	 */
	public void setTimeData(DateTime timeData)
	{
		x_timeData = timeData;
		this.x_dataInited = true;
		x_myType = TypesConstant.xs_typeTime.getDataEntryType();
		if (x_timeData!=null)
			x_timeData.setNoDate();
	}

	public DateTime getTimestampData()
	{
		return x_timestampData;
	}

	public void setTimestampData(DateTime timestampData)
	{
		x_timestampData = timestampData;
		this.x_dataInited = true;
		x_myType = TypesConstant.xs_typeTimestamp.getDataEntryType();
	}

	public byte[] getImageData()
	{
		return x_imageData;
	}

	public void setImageData(byte[] imageData)
	{
		x_imageData = imageData;
		this.x_dataInited = true;
		x_myType = TypesConstant.xs_typeImage.getDataEntryType();
	}

	public byte[] getBinaryData()
	{
		return x_binaryData;
	}

	public void setBinaryData(byte[] binaryData)
	{
		x_binaryData = binaryData;
		this.x_dataInited = true;
		x_myType = TypesConstant.xs_typeBinary.getDataEntryType();
	}

	public void setDataEntryId(int id)
	{
		x_dataEntryId = id;
	}
	
	public int getDataEntryId()
	{
		return x_dataEntryId;
	}
	
	/**
	 * Resets every value field, the type and the entry id to their empty sentinels; the MapObject
	 * reference is left as it is.
	 */
	public void init()
	{
		x_dataInited = false;
		x_textData = null;
		x_wholeData = -1;
		x_decimalData = 0;
		x_singleData = null;
		x_multipleData = null;
		x_booleanData = false;
		x_dateData = null;
		x_timeData = null;
		x_timestampData = null;
		x_imageData = null;
		x_binaryData = null;
		x_conversionError = null;
		x_myType = -1;
		x_dataEntryId = -1;
	}
}
