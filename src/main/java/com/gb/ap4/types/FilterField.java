/*
 * Holds one filter name/value pair, built from two strings or a single "name=value" string, and
 * writes it as Bxml element 1031 with the name under tag 85 and the value under tag 258.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

public class FilterField
{
	private String x_fieldName;
	private String x_fieldValue;

	public FilterField(String name, String value)
	{
		init(name, value);
	}

	public FilterField(String nameAndValue)
	{
		// Splits at the first '=', so "city=a=b" gives name "city" and value "a=b". Without '=',
		// the name is the fixed "Incorrect nameValue: " text and the value is the whole input.
		int idx  = nameAndValue.indexOf('=');
		if(idx != -1)
			init(nameAndValue.substring(0, idx) , nameAndValue.substring(idx+1));
		else
			init("Incorrect nameValue: ", nameAndValue);
	}

	/**
	 * A null value becomes "", and values longer than 32 characters keep only their first 32. The
	 * name is not checked.
	 */
	void init(String name, String value)
	{
		x_fieldName  = name;
		x_fieldValue = value;
		if(x_fieldValue == null)
			x_fieldValue = "";
		if(x_fieldValue.length() > 32)
			x_fieldValue = x_fieldValue.substring(0, 32);
		
	}
	public String getFieldName()
	{
		return x_fieldName;
	}
	
	public BxmlElement getBxmlElement(StrConversionEnv env)
	{
		BxmlElement ret = new BxmlElement(1031);
		ret.addChild(85, x_fieldName, env);
		ret.addChild(258, x_fieldValue, env);
		return ret;
	}

	public String getFieldValue()
	{
		return x_fieldValue;
	}
}
