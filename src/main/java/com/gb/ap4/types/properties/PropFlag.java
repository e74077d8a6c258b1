/*
 * Base for properties that keep one int of bit flags and expose it to the editor as an Integer.
 * Each subclass supplies its default flags, its mask and the choices offered by its EnumConverter;
 * this base writes no BXML of its own.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.jidesoft.converter.EnumConverter;

public abstract class PropFlag extends APProperty
{				
	/**
	 * Property/flag value
	 */
	int		x_value;

	public PropFlag()
	{
		super();
		// getDefaultFlag is the subclass override, called while the superclass is still
		// constructing, so it must not rely on subclass fields.
		setFlagValue(getDefaultFlag());
	}	
	
	public PropFlag(int value)
	{
		super();
		setHasValue(true);
		x_value = value;
	}

	/**
	 * Clear value
	 */
	public void clearValue()
	{
		x_value = 0;
		setHasValue(false);
	}
	

	public int compare(Object value)
	{
		if ((value instanceof Integer)==false) return -1;
		// Argument minus stored value: stored 2 compared with Integer 5 gives 3.
		return ((Integer)value).intValue() - x_value;
	}

	public BxmlElement getBxml(BxmlElement el, StrConversionEnv env)
	{
		return null;
	}


	public String getPropertyCategory()
	{
		return "Appearance";
	}

	public Class getPropertyClass()
	{
		return Integer.class;
	}
	
	public Object getPropertyValue()
	{
		if (hasValue()) return new Integer(x_value);
		else return null;
	}

	public boolean isValid(Object value)
	{
		return value instanceof Integer;
	}

	public void setPropertyValue(Object val)
	{
		if (!isValid(val)) return;
		x_value = ((Integer)val).intValue();
	}

	/**
	 * Set flag
	 * @param val flags
	 */
	public void setFlagValue(int val)
	{
		setHasValue(true);
		x_value = val;
	}

	/**
	 * Get flags
	 * @return flags
	 */
	public int getFlagValue()
	{
		return x_value;
	}

	/**
	 * Return true if flag is set
	 */
	public boolean isFlagSet(int flag)
	{
		// Every bit of flag must be set: with x_value 6, isFlagSet(2) is true and isFlagSet(3) is
		// false; flag 0 is always true.
		return (x_value & flag)==flag;
	}

	public abstract EnumConverter getEnumeration();
	public abstract int getDefaultFlag();
	public abstract int getFlagMask();
	
}
