package com.gb.ap4.types.properties;

import com.jidesoft.converter.EnumConverter;

public class PropFlatBorder extends PropBorder
	implements APPropertyEnumeration
{
	/**
	 * Create flat flag
	 */
	public PropFlatBorder() {
		super();
	}

	/**
	 * Create flat flag with value
	 * @param value initial flag value
	 */
	public PropFlatBorder(int value) {
		super(value);
	}
	
	/**
	 * Clone property
	 * @param prop reference to clone to
	 * @return cloned instance
	 */
	public APProperty clone(APProperty prop) {
		PropFlatBorder ret = (PropFlatBorder)prop;
		if (ret==null) ret = new PropFlatBorder();
		
		ret.setFlagValue(getFlagValue());
		return ret;
	}
	
	public EnumConverter getEnumeration() {
		// Choice values are the mask bit or 0; the converter name gets "flat" appended to keep it
		// apart from the parent border enumeration's name.
		Object val[] = new Object[] {new Integer(8388608),new Integer(0)};
		String lbls[] = new String[] {"Flat border","None"};
		return new EnumConverter(getPropertyName() + "flat",Integer.class,val,lbls,new Integer(getDefaultFlag()));
	}

	public int getPropertyType() {
		return 534;
	}

	/**
	 * Flag mask
	 * @return returns flag mask
	 */
	public int getFlagMask() {
		return 8388608;
	}
	
	public String generateScript(int controlType, String controlName)
	{
		// Only the flat bit is tested. Both branches clear BORDER and DLGFRAME from the control's
		// current style; the flat case adds BORDER back.
		switch (x_value & getFlagMask())
		{
			case 8388608:
				return ".CtlSetStyle((" + controlName + ".CtlGetStyle() & ~(WVM_CS_BORDER | WVM_CS_DLGFRAME)) | WVM_CS_BORDER)";		
			default:
				return ".CtlSetStyle(" + controlName + ".CtlGetStyle() & ~(WVM_CS_BORDER | WVM_CS_DLGFRAME))";		
		}
	}
}
