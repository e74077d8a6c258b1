/*
 * Chooses whether a calendar control edits a date or a time, stored as flag bits. The editor lists
 * 32 "Date only" and 64 "Time only". The mask also covers 128, which has no editor label, but
 * getEditorString handles it with a fixed date-and-time pattern. getEditorString returns the
 * SimpleDateFormat pattern for the current value, taken from the default locale for the date and
 * time cases.
 */
package com.gb.ap4.types.properties;

import com.jidesoft.converter.EnumConverter;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class PropCalendarType extends PropFlag implements APPropertyEnumeration {
	public PropCalendarType() {
		// The no-arg constructor starts at 32, the "Date only" choice, which matches
		// getDefaultFlag.
		this(32);
	}


	public PropCalendarType(int i) {
		super(i);
	}


	/**
	 * @see com.gb.ap4.types.properties.APProperty#clone(com.gb.ap4.types.properties.APProperty)
	 */
	public APProperty clone(APProperty prop) {
		PropCalendarType ret = (PropCalendarType) prop;
		// Null creates a target starting at 32 before the flag value is copied over it, and a
		// non-null target must be this class.
		if (ret==null) ret = new PropCalendarType();
		ret.setFlagValue(getFlagValue());
		return ret;
	}
	
    /**
	 * @see com.gb.ap4.types.properties.APPropertyEnumeration#getEnumeration()
	 */
	public EnumConverter getEnumeration() {
		return new EnumConverter(getPropertyName(), Integer.class,
				new Integer[]{new Integer( 32 ),
							   new Integer( 64 )},
				new String[] { "Date only",
							   "Time only" }, new Integer(getDefaultFlag()));
	}
	
	/**
	 * @see com.gb.ap4.types.properties.APPropertyEnumeration#getDefaultFlag()
	 */
	public int getDefaultFlag() {
	    return 32;
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyDescription()
	 */
	public String getPropertyDescription() {
		return "Calendar type";
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyFlags()
	 */
	public int getPropertyFlags() {
		return 33;
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyName()
	 */
	public String getPropertyName() {
		return "Calendar type";
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyType()
	 */
	public int getPropertyType() {
		return 301;
	}
	/* (non-Javadoc)
	 * @see com.gb.ap4.types.properties.PropFlag#getFlagMask()
	 */
	public int getFlagMask() {
		// The mask is 224, which also lets 128 survive masking even though the enumeration never
		// offers it.
		return 32 | 64 | 128;
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyCategory()
	 */
	public String getPropertyCategory() {
		return "Attributes";
	}

    public String getEditorString() {
        String ret;
        // This switches on the whole flag value. Any value other than 64 or 128, including 32,
        // falls to the short date pattern.
        switch(getFlagValue()) {
        	case 64:
        	    // This is the locale's medium time pattern, so the result varies with the default
        	    // locale.
        	    ret = ((SimpleDateFormat)SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM, Locale.getDefault())).toPattern();
        	    break;
        	case 128:
        		// This is a fixed pattern, unlike the other two cases, so it does not follow the
        		// locale.
        		ret = "dd/MM/yyyy hh:mm:ss a";
        		break;
        	default:
        	    // This is the locale's short date pattern, again taken from the default locale.
        	    ret = ((SimpleDateFormat)SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, Locale.getDefault())).toPattern();
        }
        return ret;
    }
    
}
