/*
 * Hidden flag built on PropFlag with mask 256, offered in the property editor as 256 ("true") or 0
 * ("false") with default 0; clone copies only the flag value into a reused or new instance.
 */
package com.gb.ap4.types.properties;

import com.jidesoft.converter.EnumConverter;

public class PropSurveyHidden extends PropFlag implements APPropertyEnumeration
{
	public PropSurveyHidden() { super(); }
	public PropSurveyHidden(int value) { super(value); }

	public APProperty clone(APProperty prop)
	{
		// A given target must be a PropSurveyHidden or the cast throws.
		PropSurveyHidden ret = (PropSurveyHidden)prop;
		if (ret == null) ret = new PropSurveyHidden();
		ret.setFlagValue(getFlagValue());
		return ret;
	}
	
	public EnumConverter getEnumeration()
	{
		EnumConverter enum1 = new EnumConverter(getPropertyName(), Integer.class , new Integer[] {new Integer(256), new Integer(0) }, new String[] { "true",  "false"}, new Integer(getDefaultFlag()));
		return enum1;
	}
	
	public int getDefaultFlag()
	{
		return 0;
	}
	
	public String getPropertyDescription()
	{
		return "Survey hidden";
	}

	public int getPropertyFlags()
	{
		return 32;
	}

	public String getPropertyName()
	{
		return "Hidden";
	}

	public int getPropertyType()
	{
		return 817;
	}

	public int getFlagMask()
	{
		return 256;
	}
	
	public String getPropertyCategory()
	{
		return "Attributes";
	}

}
