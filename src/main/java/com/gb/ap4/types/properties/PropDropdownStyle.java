package com.gb.ap4.types.properties;

import com.jidesoft.converter.EnumConverter;

public class PropDropdownStyle extends PropFlag
	implements APPropertyEnumeration
{
	/**
	 * Create dropdown style and sets combo box style
	 */
	public PropDropdownStyle() {
		super();
		// Default construction replaces the default flag 3 with 1, the first enumeration choice,
		// labelled "Dropdown list".
		setValue(new Integer(1));
	}
	
	/**
	 * Create dropdown style object with value set
	 * @param value initial dropdown style value
	 */
	public PropDropdownStyle(int value) {
		super(value);
	}
	
	/**
	 * Clone property
	 * @param prop reference to clone to
	 * @return cloned instance
	 */
	public APProperty clone(APProperty prop) {
		PropDropdownStyle ret = (PropDropdownStyle)prop;
		if (ret==null) ret = new PropDropdownStyle();
		
		ret.setFlagValue(getFlagValue());
		return ret;
	}
	
	public EnumConverter getEnumeration() {
		Object val[] = new Object[] {new Integer(1), new Integer(2)};
		String lbls[] = new String[] {"Dropdown list", "Dropdown"};
		return new EnumConverter(getPropertyName(),Integer.class,val,lbls,new Integer(getDefaultFlag()));
	}
	
	/**
	 * 3 is the full mask and is neither enumeration value, so the editor's default does not match
	 * a listed choice.
	 */
	public int getDefaultFlag() {
		return 3;
	}

	/**
	 * Returns property description
	 * @return property description
	 */
	public String getPropertyDescription() {
		return "Dropdown style";
	}

	/**
	 * Get property flags
	 * @return property flags
	 */
	public int getPropertyFlags() {
		return 5;
	}

	/**
	 * Returns property name
	 * @return name
	 */
	public String getPropertyName() {
		return "Style";
	}

	/**
	 * Get property type
	 * @return property type
	 */
	public int getPropertyType() {
		return 297;
	}
	
	/**
	 * Flag mask
	 * @return returns flag mask
	 */
	public int getFlagMask() {
		return 3;
	}
	
	public int getDropDownStyle() {
		// Returns the raw x_value; the mask 3 is not applied here.
		return x_value;
	}

}
