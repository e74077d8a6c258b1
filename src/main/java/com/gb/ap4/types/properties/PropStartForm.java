/*
 * Boolean start-form setting stored as an int, 1 for true and 0 for false, and edited through an
 * enumeration offering 1 ("true") and 0 ("false") with default 0. It is read from a Bxml element's
 * integer data, where only 1 means true.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.jidesoft.converter.EnumConverter;

public class PropStartForm extends APProperty implements APPropertyEnumeration
{
	int x_value; 
	
	
	public PropStartForm()
	{
		setStartForm(false);
	}
	
	public PropStartForm(BxmlElement el, StrConversionEnv env)
	{
		// A null element, or any integer other than 1, gives false with the has-value flag set.
		if (el == null) setStartForm(false);
		else
		{
			setStartForm(el.getDataAsInteger(env) == 1);
		}
	}
	
	
	@Override
	public EnumConverter getEnumeration()
	{
		EnumConverter enum1 = new EnumConverter(getPropertyName(), Integer.class , new Integer[] {new Integer(1), new Integer(0) }, new String[] { "true",  "false"}, new Integer(0));
		return enum1;
	}

	public int getPropertyType() 
	{
		return 298;
	}

	@Override
	public APProperty clone(APProperty prop)
	{
		PropStartForm ret = (PropStartForm)prop;
		if (ret == null) ret = new PropStartForm();
		ret.setStartForm(isStartForm());
		return ret;
	}
	
	public void setStartForm(boolean val)
	{
		x_value = val?1:0;
		setHasValue(true);
	}
	
	public boolean isStartForm()
	{
		return x_value == 1;
	}


	public String getPropertyName()
	{
		return "Start form";
	}

	@Override
	public String getPropertyDescription()
	{
		return "Start form";
	}
	
	@Override
	public String getPropertyCategory()
	{
		return "Appearance";
	}

	@Override
	public int getPropertyFlags()
	{
		return 1;
	}

	@Override
	public BxmlElement getBxml(BxmlElement el, StrConversionEnv env)
	{
		return null;
	}

	@Override
	public Class getPropertyClass()
	{
		return Integer.class;
	}
	
	@Override
	public boolean isValid(Object value)
	{
		return value instanceof Integer;
	}
	
	@Override
	public int compare(Object value)
	{
		if (!isValid(value)) return -1;
		// Stored 1 compared with 0 returns 1.
		return x_value - (Integer)value;
	}
	
	@Override
	public void clearValue()
	{
		// Resets to false but leaves the has-value flag as it was.
		x_value = 0;
	}
	
	@Override
	public void setPropertyValue(Object val)
	{
		if (!isValid(val)) return;
		// Any Integer is stored as given, and isStartForm is true only for exactly 1, so storing 2
		// reads back as false. This and setPropertyStartForm leave the has-value flag unchanged,
		// unlike setStartForm.
		x_value = (Integer)val;
	}
	
	@Override
	public Object getPropertyValue()
	{
		return new Integer(x_value);
	}
	
	public void setPropertyStartForm(boolean val){
		if(val){
			x_value = 1;
		}else{
			x_value = 0;
		}
	}

}
