/*
 * Read-only flag built on PropFlag with mask 16: the enumeration offers 16 as "true" and 0 as
 * "false", defaulting to 0, and generateScript turns the masked bit into a CtlEdtSetReadOnly call
 * with argument 1 or 0.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.types.TypesConstant;
import com.jidesoft.converter.EnumConverter;

public class PropReadonly extends PropFlag implements APPropertyEnumeration
{
	public PropReadonly() { super(); }
	public PropReadonly(int value) { super(value); }

	public APProperty clone(APProperty prop)
	{
		PropReadonly ret = (PropReadonly)prop;
		if (ret == null) ret = new PropReadonly();
		ret.setFlagValue(getFlagValue());
		return ret;
	}
	
	public EnumConverter getEnumeration() 
	{
		EnumConverter enum1 = new EnumConverter(getPropertyName(), Integer.class , new Integer[] {new Integer(16), new Integer(0) }, new String[] { "true",  "false"}, new Integer(getDefaultFlag()));
		return enum1;
	}	
	
	public int getDefaultFlag()
	{
		return 0;
	}
	
	public String getPropertyDescription()
	{
		return "Read only";
	}

	public int getPropertyFlags()
	{
		return 35;
	}

	public String getPropertyName()
	{
		return "Read only";
	}

	public int getPropertyType()
	{
		return 110;
	}

	public int getFlagMask()
	{
		return 16;
	}
	
	public String getPropertyCategory()
	{
		return "Attributes";
	}

	public boolean isReadonly()
	{
		// Tests against TypesConstant.LF_READONLY rather than getFlagMask, so isReadonly and
		// generateScript agree only while those two masks match.
		return (getFlagValue() & TypesConstant.LF_READONLY) == TypesConstant.LF_READONLY;
	}

	
	@Override
	public String generateScript(int controlType, String controlName)
	{
		// Any set bit under the mask gives 1; a flag value of 18 contains 16 and yields
		// ".CtlEdtSetReadOnly(1)".
		if ((x_value & getFlagMask()) != 0) return ".CtlEdtSetReadOnly(1)";
		else return ".CtlEdtSetReadOnly(0)";
	}
}
