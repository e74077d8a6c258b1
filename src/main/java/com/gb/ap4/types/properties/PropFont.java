/*
 * Stores a control's font size as twice its point size, defaulting to 16 (8pt), and writes it as
 * the decimal data of a BXML element tagged 129. The editor offers five sizes through an
 * EnumConverter, and generateScript emits a CtlSetFont call that uses a named constant for those
 * five sizes and the raw number otherwise.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.jidesoft.converter.EnumConverter;

public class PropFont extends APProperty
	implements APPropertyEnumeration
{	
	/**
	 * For example 12pt is stored as 24.
	 */
	int		x_size; // twice the point size

	public PropFont()
	{
		super();
		init();
	}

	public PropFont(BxmlElement el, StrConversionEnv env)
	{
		super();
		init();
		// Any failure to read the data as an integer falls back to the default 16.
		try {
			x_size = el.getDataAsInteger(env);		
		} catch (Exception ex) {
			x_size = getDefaultSize();
		}
	}
		
	public EnumConverter getEnumeration() {
		// These doubled sizes are the same values generateScript maps to named constants.
		Object val[] = new Object[] {
			new Integer(6*2), // 6pt tiny  			- WVM_FONT_TINY
			new Integer(8*2), // 8pt small 			- WVM_FONT_SMALL 
			new Integer(10*2), // 10pt medium		- WVM_FONT_MEDIUM
			new Integer(12*2),	// 12pt large 		- WVM_FONT_LARGE
			new Integer(14*2),	// 14pt extra large 	- WVM_FONT_XLARGE
		};
		String lbls[] = new String[] {"Tiny","Small","Medium","Large","X-Large"};
		return new EnumConverter(getPropertyName(),Integer.class,val,lbls,new Integer(getDefaultSize()));
	}
	
	public void init()
	{
		x_size = getDefaultSize();
		// Always marks the value set, so clearValue resets to 16 and the property stays set.
		setHasValue(true);
	}
	
	public void clearValue() {
		init();
	}

	public APProperty clone(APProperty prop) {
		PropFont ret = (PropFont)prop;
		if (ret==null) ret = new PropFont();
		
		ret.setSize(getSize());
		return ret;
	}
	
	public int getSize()
	{
		return x_size;
	}

	public void setSize(int sz)
	{
		x_size = sz;
	}

	public int compare(Object value)
	{
		if ((value instanceof Integer)==false) return -1;
		// Positive when this size is larger: 24 compared with Integer 16 gives 8.
		return x_size - ((Integer)value).intValue();
	}
	
	public BxmlElement getBxml(BxmlElement el, StrConversionEnv env)
	{
		BxmlElement ret = el;
		if (ret==null) ret = new BxmlElement(129);
		
		ret.setData(String.valueOf(x_size),env);		
		return ret;
	}
	
	
	public String getPropertyCategory()
	{
		return "Appearance";
	}

	public Class getPropertyClass()
	{
		return Integer.class;
	}

	public String getPropertyDescription()
	{
		return "Font";
	}

	/**
	 * Returns property flags
	 * @return property flags
	 */
	public int getPropertyFlags()
	{
		return 3;
	}

	public String getPropertyName()
	{
		return "Font";
	}

	public int getPropertyType()
	{
		return 129;
	}
	
	public Object getPropertyValue()
	{
		if (!hasValue()) return null;
		else return new Integer(x_size);
	}

	public boolean isValid(Object value)
	{
		return value instanceof Integer;
	}

	public void setPropertyValue(Object val)
	{
		// Any Integer is accepted; sizes outside the five offered reach generateScript's default
		// branch.
		if (!isValid(val)) return;
		x_size = ((Integer)val).intValue();
	}

	public int getDefaultSize()
	{
		return 16; // 8pt, small
	}
	
	public String generateScript(int controlType, String controlName)
	{
		StringBuffer script = new StringBuffer();
		script.append(".CtlSetFont(");
		// Example: size 24 on control "ed" gives ".CtlSetFont(WVM_FONT_LARGE,
		// ed.CtlGetFont().ArrGetAt(1))", and size 18 gives ".CtlSetFont(18,
		// ed.CtlGetFont().ArrGetAt(1))".
		switch (x_size)
		{
			case 12: //6pt
				script.append("WVM_FONT_TINY");
				break;
				
			case 16: //8pt
				script.append("WVM_FONT_SMALL");
				break;
				
			case 20: //10pt
				script.append("WVM_FONT_MEDIUM");
				break;
				
			case 24: //12pt
				script.append("WVM_FONT_LARGE");
				break;
				
			case 28: //14pt
				script.append("WVM_FONT_XLARGE");
				break;
				
			default:
				script.append(x_size);
				break;
		}
		// Passes element 1 of the control's current font through unchanged, so only the size is
		// replaced.
		script.append(", ").append(controlName).append(".CtlGetFont().ArrGetAt(1))");
		
		return script.toString();
	}
}
