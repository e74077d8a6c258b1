/*
 * Stores how a background image is laid out, as one of three flag bits offered in the editor: 2
 * "Center", 8 "Scale" and 4 "Tile". The default is 2. getFlagMask covers all three bits, and
 * generateScript adds no script text for this property.
 */
package com.gb.ap4.types.properties;

import com.jidesoft.converter.EnumConverter;

public class PropBackgroundImageScale  extends PropFlag implements APPropertyEnumeration {

	public PropBackgroundImageScale() {
		super();
	}

	public PropBackgroundImageScale(int i) {
		super(i);
	}
	/**
	 * @see com.gb.ap4.types.properties.APProperty#clone(com.gb.ap4.types.properties.APProperty)
	 */
	public APProperty clone(APProperty prop) {
		// A given target must be of this class and is overwritten; null creates a new one, and
		// only the flag value is transferred.
		PropBackgroundImageScale ret = (PropBackgroundImageScale) prop;
		if (ret==null) ret = new PropBackgroundImageScale();
		ret.setFlagValue(getFlagValue());
		return ret;
	}
    /**
	 * @see com.gb.ap4.types.properties.APPropertyEnumeration#getEnumeration()
	 */
	public EnumConverter getEnumeration() {
		return new EnumConverter(getPropertyName(), Integer.class,
				new Integer[]{new Integer( 2 ),
							  new Integer( 8 ),
							  new Integer( 4 )},
				new String[] { "Center",
							   "Scale",
							   "Tile" }, new Integer(getDefaultFlag()));
	}
	/**
	 * @see com.gb.ap4.types.properties.APPropertyEnumeration#getDefaultFlag()
	 */
	public int getDefaultFlag() {
	    // The default is 2, so a new property reads as "Center" in the editor.
	    return 2;
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyDescription()
	 */
	public String getPropertyDescription() {
		return "Image scale";
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyFlags()
	 */
	public int getPropertyFlags() {
		return 7;
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyName()
	 */
	public String getPropertyName() {
		return "Image scale";
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyType()
	 */
	public int getPropertyType() {
		return 906;
	}
	public int getFlagMask(){
		// This evaluates to 14, the union of the three choice bits.
		return 2 | 8 | 4;
	}
	
public String generateScript(int controlType, String ctlName) {
		
	// Returning an empty string means that this property adds nothing to the generated control
	// script.
	return "";
}
}
