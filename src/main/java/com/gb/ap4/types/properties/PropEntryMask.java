package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.gui.surveybuilder.scriptwizard.swobjects.SWUtils;

public class PropEntryMask extends PropText {


	/**
	 * Returns property description
	 * @return description
	 */
	public String getPropertyDescription() {
		return "Entry mask";
	}

	/**
	 * Returns property name
	 * @return name
	 */
	public String getPropertyName() {
		return "Entry mask";
	}

	
	/**
	 * Property type
	 * @return property type
	 */
	public int getPropertyType() {
		return 117;
	}

	/**
	 * Validates entry mask text
	 * @return true if value is valid
	 */
	public boolean isValid(Object value) {
		boolean rc = super.isValid(value);
		if (!rc) return rc;
		// A length is never negative, so this accepts any String that passed the parent check,
		// including an empty or blank one.
		return ((String)value).trim().length() >= 0;
	}

	/**
	 * Returns flags
	 * @return flags
	 */
	public int getPropertyFlags() {
		return 3;
	}

	/**
	 * Clone
	 * @param prop clone prop
	 * @return cloned object
	 */
	public APProperty clone(APProperty prop) {
		PropEntryMask ret = (PropEntryMask)prop;
		if (ret==null) ret = new PropEntryMask();
		
		ret.setText(getText());
		ret.setHasValue(hasValue());
		return ret;		
	}

	/**
	 * Construct property object from BXML element
	 * @param el BXML element with entry mask description
	 * @param env string conversion environment
	 */
	public PropEntryMask(BxmlElement el, StrConversionEnv env) {
		super(el, env);
	}
	
	/**
	 * Create entry mask object
	 */
	public PropEntryMask() {
		super();
	}	
	
	/**
	 * Generate control script - entry mask
	 */
	public String generateScript(int controlType, String controlName)
	{
		// The mask text is escaped before it is placed inside the quoted script literal.
		return ".CtlEdtSetMask(\"" + SWUtils.escapeText(x_text) + "\")";
	}		
}
