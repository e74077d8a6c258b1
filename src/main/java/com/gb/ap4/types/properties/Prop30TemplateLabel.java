/*
 * Exposes one bit of a control's flag word as a "true"/"false" property. The inherited PropFlag
 * stores the value. In getEnumeration, 256 stands for "true" and 0 for "false", with 0 as default,
 * while getFlagMask returns the TypesConstant bit and is30Label tests it. clone copies nothing
 * besides the flag value.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.types.TypesConstant;
import com.jidesoft.converter.EnumConverter;

public class Prop30TemplateLabel extends PropFlag implements APPropertyEnumeration {
	public Prop30TemplateLabel() {
		super();
	}

	public Prop30TemplateLabel(int i) {
		super(i);
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#clone(com.gb.ap4.types.properties.APProperty)
	 */
	public APProperty clone(APProperty prop) {
		// If a target is given it must be this class, or ClassCastException is thrown; it is
		// filled in place and returned, and null creates one.
		Prop30TemplateLabel ret = (Prop30TemplateLabel) prop;
		if (ret == null) ret = new Prop30TemplateLabel();
		ret.setFlagValue(getFlagValue());
		return ret;
	}
	
    /**
	 * @see com.gb.ap4.types.properties.APPropertyEnumeration#getEnumeration()
	 */
	public EnumConverter getEnumeration() {
		return new EnumConverter(getPropertyName(), Integer.class,
				new Integer[]{new Integer(256),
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
		return "3.0 Style Template Label";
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
		// The name mirrors the description, which also titles the enumeration.
		return getPropertyDescription();
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyType()
	 */
	public int getPropertyType() {
		return 619;
	}

	/**
	 * @see com.gb.ap4.types.properties.PropFlag#getFlagMask()
	 */
	public int getFlagMask() {
		return TypesConstant.LF_30TEMPLATE_LABEL;
	}
	
	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyCategory()
	 */
	public String getPropertyCategory() {
		return "Attributes";
	}	


	public boolean is30Label() {
		// The AND with the mask drops other flags, and equality with the mask requires all of its
		// bits to be set.
		return (getFlagValue() & TypesConstant.LF_30TEMPLATE_LABEL) == TypesConstant.LF_30TEMPLATE_LABEL;
	}
}
