/*
 * Stores a control's font style as bits, 1 for bold and 2 for italic, defaulting to 0, and writes
 * it as the decimal data of a BXML element tagged 288. The editor offers the four combinations
 * through an EnumConverter. generateScript emits a CtlSetFont call that keeps element 0 of the
 * control's current font and sets only the style.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.jidesoft.converter.EnumConverter;

public class PropFontStyle extends APProperty
	implements APPropertyEnumeration
{	
	/**
	 * Style bits; 0 means plain, 1 bold, 2 italic, 3 both.
	 */
	int		x_style;

	public PropFontStyle()
	{
		super();
		init();
	}

	public PropFontStyle(BxmlElement el, StrConversionEnv env)
	{
		super();
		init();
		try {
			// Any failure to read the data as an integer falls back to the default 0.
			x_style = el.getDataAsInteger(env);		
		} catch (Exception ex) {
			x_style = getDefaultStyle();
		}
	}
		
	public EnumConverter getEnumeration() {
		// 1 | 2 is 3, the bold italic value that generateScript maps to both constants.
		Object val[] = new Object[] {new Integer(0),new Integer(1), new Integer(2), new Integer(1 | 2)};
		String lbls[] = new String[] {"None","Bold","Italic","Bold italic"};
		return new EnumConverter(getPropertyName(),Integer.class,val,lbls,new Integer(getDefaultStyle()));
	}
	
	public void init()
	{
		x_style = getDefaultStyle();
		// Always marks the value set, so clearValue resets to 0 and the property stays set.
		setHasValue(true);
	}
	
	public void clearValue() {
		init();
	}

	public APProperty clone(APProperty prop) {
		PropFontStyle ret = (PropFontStyle)prop;
		if (ret==null) ret = new PropFontStyle();
		
		ret.setStyle(getStyle());
		return ret;
	}
	
	public int getStyle()
	{
		return x_style;
	}

	public void setStyle(int s)
	{
		x_style = s;
	}

	public int compare(Object value)
	{
		if ((value instanceof Integer)==false) return -1;
		// Positive when this style is larger: 3 compared with Integer 1 gives 2.
		return x_style - ((Integer)value).intValue();
	}
	
	public BxmlElement getBxml(BxmlElement el, StrConversionEnv env)
	{
		BxmlElement ret = el;
		if (ret==null) ret = new BxmlElement(288);
		
		ret.setData(String.valueOf(x_style),env);		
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
		return "Font style";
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
		return "Font Style";
	}

	public int getPropertyType()
	{
		return 288;
	}
	
	public Object getPropertyValue()
	{
		if (!hasValue()) return null;
		else return new Integer(x_style);
	}

	public boolean isValid(Object value)
	{
		return value instanceof Integer;
	}

	public void setPropertyValue(Object val)
	{
		if (!isValid(val)) return;
		// Any Integer is accepted; values above 3 reach generateScript's default branch.
		x_style = ((Integer)val).intValue();
	}

	public int getDefaultStyle()
	{
		return 0;
	}
	
	public String generateScript(int controlType, String controlName)
	{
		StringBuffer script = new StringBuffer();
		script.append(".CtlSetFont(").append(controlName).append(".CtlGetFont().ArrGetAt(0), ");
		// Example: style 3 on control "ed" gives ".CtlSetFont(ed.CtlGetFont().ArrGetAt(0),
		// WVM_FNT_BOLD | WVM_FNT_ITALIC)", and style 4 writes the raw number 4 as the second
		// argument.
		switch (x_style)
		{
			case 0: //none
				script.append("0");
				break;
				
			case 1: //bold
				script.append("WVM_FNT_BOLD");
				break;
				
			case 2: //italic
				script.append("WVM_FNT_ITALIC");
				break;
				
			case 3: //bold & italic
				script.append("WVM_FNT_BOLD | WVM_FNT_ITALIC");
				break;
				
			default:
				script.append(x_style);
				break;
		}		
		script.append(")");
		
		return script.toString();
	}
}
