/*
 * Application-name text property whose constructors delegate to PropText.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

public class PropSurveyName extends PropText
{
	public PropSurveyName(BxmlElement el, StrConversionEnv env)
	{
		super(el, env);
	}

	public PropSurveyName()
	{
		super();
	}
	
	public String getPropertyDescription()
	{
		return "Application Name";
	}

	public String getPropertyName()
	{
		return "Application Name";
	}

	public int getPropertyType()
	{
		return 70;
	}
	
	@Override
	public boolean isValid(Object value) 
	{
		boolean rc = super.isValid(value);
		if (!rc) return rc;
		// Beyond the base check, rejects blank text: "  " trims to empty and is invalid.
		return ((String)value).trim().length() > 0;
	}

	public int getPropertyFlags()
	{
		return 0; 
	}
}
