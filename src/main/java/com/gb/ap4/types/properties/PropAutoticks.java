/*
 * Edits an autoticks setting stored as bits of a control's flag word, offering "true" (the value
 * of FLAG) or "false" (0). It defaults to true. generateScript turns the masked bits into a
 * CtlShow call, and getAutotickFlag reads the same bits as a boolean.
 */
package com.gb.ap4.types.properties;

import com.jidesoft.converter.EnumConverter;

public class PropAutoticks extends PropFlag implements APPropertyEnumeration {
	/**
	 * The value 9 is binary 1001, so this mask covers two separate bits, not one.
	 */
	static final int FLAG = 9;

	public PropAutoticks() {
		super();
	}

	public PropAutoticks(int i) {
		super(i);
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#clone(com.gb.ap4.types.properties.APProperty)
	 */
	public APProperty clone(APProperty prop) {
		// The target is reused if given, and must then be this class; otherwise a new one starts
		// from the no-arg constructor.
		PropAutoticks ret = (PropAutoticks) prop;
		if (ret == null) ret = new PropAutoticks();
		ret.setFlagValue(getFlagValue());
		return ret;
	}
	
    /**
	 * @see com.gb.ap4.types.properties.APPropertyEnumeration#getEnumeration()
	 */
	public EnumConverter getEnumeration() {
		return new EnumConverter(getPropertyName(), Integer.class,
				new Integer[]{new Integer(FLAG),
							  new Integer(0)    },
				new String[] { "true",
							   "false" }, new Integer(getDefaultFlag()));
	}
	
	/**
	 * @see com.gb.ap4.types.properties.APPropertyEnumeration#getDefaultFlag()
	 */
	public int getDefaultFlag() {
	    return FLAG;
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyDescription()
	 */
	public String getPropertyDescription() {
		return "Autoticks";
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyFlags()
	 */
	public int getPropertyFlags() {
		return 5;
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyName()
	 */
	public String getPropertyName() {
		return "Autoticks";
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyType()
	 */
	public int getPropertyType() {
		return 531;
	}

	/**
	 * @see com.gb.ap4.types.properties.PropFlag#getFlagMask()
	 */
	public int getFlagMask() {
		return FLAG;
	}
	
	public String generateScript(int controlType, String ctlName) {
		// Any set bit of the mask yields "1". For example, x_value 1 gives ".CtlShow(1)".
		return ".CtlShow("+((this.x_value & getFlagMask())!=0 ? "1":"0")+")";
	}
	
	/**
	 * Unlike generateScript, this requires both bits of the mask. With x_value 1 it returns false,
	 * because (1 & 9) is 1, not 9.
	 */
	public boolean getAutotickFlag(){ return (x_value & FLAG)==FLAG; }
}
