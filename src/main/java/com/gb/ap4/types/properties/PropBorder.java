/*
 * Stores a control's border style as one of two mutually exclusive flag bits, or neither. The
 * editor offers 8388608 "Flat border", 4194304 "Dialog border" and 0 "None", defaulting to None.
 * generateScript rewrites the control's runtime style so that only the chosen border bit remains,
 * and getBorderType reports the masked value.
 */
package com.gb.ap4.types.properties;

import com.jidesoft.converter.EnumConverter;

public class PropBorder extends PropFlag implements APPropertyEnumeration {
	public PropBorder() {
		super();
	}

	public PropBorder(int i) {
		super(i);
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#clone(com.gb.ap4.types.properties.APProperty)
	 */
	public APProperty clone(APProperty prop) {
		// A supplied target must be a PropBorder; null creates one. Only the flag value is copied.
		PropBorder ret = (PropBorder) prop;
		if (ret == null) ret = new PropBorder();
		ret.setFlagValue(getFlagValue());
		return ret;
	}
	
    /**
	 * @see com.gb.ap4.types.properties.APPropertyEnumeration#getEnumeration()
	 */
	public EnumConverter getEnumeration() {
		return new EnumConverter(getPropertyName(), Integer.class,
				new Integer[]{new Integer(8388608),
							  new Integer(4194304),
							  new Integer(0)    },
				new String[] { "Flat border",
							   "Dialog border",
							   "None" }, new Integer(getDefaultFlag()));
	}
	
	/**
	 * @see com.gb.ap4.types.properties.APPropertyEnumeration#getDefaultFlag()
	 */
	public int getDefaultFlag() {
	    return 0;
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyDescription()
	 */
	public String getPropertyDescription() {
		return "Border type";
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
		return "Border";
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyType()
	 */
	public int getPropertyType() {
		return 282;
	}

	/**
	 * @see com.gb.ap4.types.properties.PropFlag#getFlagMask()
	 */
	public int getFlagMask() {
		// This is the union of the two border bits, 12582912, so other flags in x_value are
		// excluded from border decisions.
		return 8388608|4194304;
	}
    
    public String generateScript(int controlType, String ctlName) {
        // Each branch reads the control's current style through ctlName, clears both border bits,
        // and then sets at most one. This keeps the two border kinds exclusive at run time.
        switch (x_value & getFlagMask()) {
            case 4194304:
                return ".CtlSetStyle(("+ctlName+".CtlGetStyle() & ~(WVM_CS_BORDER | WVM_CS_DLGFRAME)) | WVM_CS_DLGFRAME)";
            case 8388608:
                return ".CtlSetStyle(("+ctlName+".CtlGetStyle() & ~(WVM_CS_BORDER | WVM_CS_DLGFRAME)) | WVM_CS_BORDER)";
            // Zero and the case where both bits are set (12582912) both land here, so the script
            // removes any border.
            default:
                return ".CtlSetStyle("+ctlName+".CtlGetStyle() & ~(WVM_CS_BORDER | WVM_CS_DLGFRAME))";
        }
    }

    
    public int getBorderType() {
        // This returns 0, 4194304, 8388608 or, if both bits are set, their sum.
        return x_value & getFlagMask();
    }
}
