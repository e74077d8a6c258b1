/*
 * Shows one bit of a control's flag word in the property editor as a "true"/"false" choice. The
 * flag value lives in the inherited PropFlag. getEnumeration lists 4096 as "true" and 0 as
 * "false", defaulting to 0, and getFlagMask returns the TypesConstant section-text bit.
 * is30SectionText tests that bit. The editor label reads "Section Text".
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.types.TypesConstant;
import com.jidesoft.converter.EnumConverter;

public class Prop30TemplateSectionLabel extends PropFlag implements APPropertyEnumeration {
	public Prop30TemplateSectionLabel() {
		super();
	}

	public Prop30TemplateSectionLabel(int i) {
		super(i);
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#clone(com.gb.ap4.types.properties.APProperty)
	 */
	public APProperty clone(APProperty prop) {
		// The target must be this class for the cast to succeed; a null target is replaced by a
		// new instance before the flag value is copied in.
		Prop30TemplateSectionLabel ret = (Prop30TemplateSectionLabel) prop;
		if (ret == null) ret = new Prop30TemplateSectionLabel();
		ret.setFlagValue(getFlagValue());
		return ret;
	}
	
    /**
	 * @see com.gb.ap4.types.properties.APPropertyEnumeration#getEnumeration()
	 */
	public EnumConverter getEnumeration() {
		return new EnumConverter(getPropertyName(), Integer.class,
				new Integer[]{new Integer(4096),
							  new Integer(0)    },
				new String[] { "true",
							   "false" }, new Integer(getDefaultFlag()));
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
		return "3.0 Style Template Section Text";
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyFlags()
	 */
	public int getPropertyFlags() {
		return 32;
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyName()
	 */
	public String getPropertyName() {
		// The description serves as the name, so the label shown and the enumeration title are the
		// same "Section Text" string.
		return getPropertyDescription();
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyType()
	 */
	public int getPropertyType() {
		return 624;
	}

	/**
	 * @see com.gb.ap4.types.properties.PropFlag#getFlagMask()
	 */
	public int getFlagMask() {
		return TypesConstant.LF_30TEMPLATE_SECTIONTEXT;
	}
	
	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyCategory()
	 */
	public String getPropertyCategory() {
		return "Attributes";
	}	


	public boolean is30SectionText() {
		// This is true only if every mask bit is present; other bits in the shared flag word are
		// ignored.
		return (getFlagValue() & TypesConstant.LF_30TEMPLATE_SECTIONTEXT) == TypesConstant.LF_30TEMPLATE_SECTIONTEXT;
	}	
}
