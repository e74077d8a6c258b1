package com.gb.ap4.types.properties;

import com.gb.ap4.types.TypesConstant;
import com.jidesoft.converter.EnumConverter;

/**
 * Disabled control flag
 */
public class PropDisabled extends PropFlag
	implements APPropertyEnumeration
{
	/**
	 * Create disabled flag
	 */
	public PropDisabled() {
		super();
	}

	/**
	 * Create disabled flag with value
	 * @param value initial flag value
	 */
	public PropDisabled(int value) {
		super(value);
	}
	
	/**
	 * Clone property
	 * @param prop reference to clone to
	 * @return cloned instance
	 */
	public APProperty clone(APProperty prop) {
		PropDisabled ret = (PropDisabled)prop;
		if (ret==null) ret = new PropDisabled();
		
		ret.setFlagValue(getFlagValue());
		return ret;
	}
	
	public EnumConverter getEnumeration() {
		// Choice values are the raw mask bit for "true" and 0 for "false", so choosing one
		// replaces the whole stored value, not just the bit.
		Object val[] = new Object[] {new Integer(134217728),new Integer(0)};
		String lbls[] = new String[] {"true","false"};
		return new EnumConverter(getPropertyName(),Integer.class,val,lbls,new Integer(getDefaultFlag()));
	}
	
	public int getDefaultFlag() {
		return 0;
	}

	public String getPropertyDescription() {
		return "Disabled";
	}

	public int getPropertyFlags() {
		return 7;
	}

	public String getPropertyName() {
		return "Disabled";
	}

	public int getPropertyType() {
		return 283;
	}

	/**
	 * Flag mask
	 * @return returns flag mask
	 */
	public int getFlagMask() {
		return 134217728;
	}
	
	public String generateScript(int controlType, String controlName)
	{
		// A set mask bit (disabled) emits CtlEnable(0); a clear bit emits CtlEnable(1), so the
		// script argument is the inverse of the flag.
		return ".CtlEnable(" + ((x_value & getFlagMask())!=0 ? "0" : "1") + ")";
	}
	
	/**
	 * @return true if the disabled flag is set
	 */
	public boolean getDisabledFlag() {
		// WS_DISABLED is the same value as getFlagMask(), so this is true only when that single
		// bit is set.
		return (x_value & TypesConstant.WS_DISABLED) == TypesConstant.WS_DISABLED;
	}

	/**
	 * @param disabled true to set the disabled flag
	 */
	public void setDisabledFlag(boolean disabled) {
		// Setting the flag overwrites x_value entirely, so any other bits held in it are dropped.
		setFlagValue(disabled ? 134217728 : 0);
	}

}
