/*
 * Stores how many rows a drop-down's popup shows, read from and written to a BXML element tagged
 * 299 whose data is the decimal number. Editor input must pass isValid (1 to 99) before it is
 * stored, while setVisibleRows and the BXML constructor accept any int.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

public class PropDropdownVisibleRows extends APProperty {
	
	int		x_value;
	
	public PropDropdownVisibleRows() {
		super();
		
		// leave property unset
	}
	
	public PropDropdownVisibleRows(int value) {
		setVisibleRows(value);
	}
	
	public PropDropdownVisibleRows(BxmlElement el, StrConversionEnv env)
	{
		super();
		
		init();
		x_value = el.getDataAsInteger(env);
		setHasValue(true);
	}
	
	public void clearValue() {
		x_value = 0;
		setHasValue(false);
	}
	
	public APProperty clone(APProperty prop) {
		PropDropdownVisibleRows ret = (PropDropdownVisibleRows)prop;
		if (ret==null) ret = new PropDropdownVisibleRows();
		
		// setVisibleRows always marks the target set, so the clone is set even when this property
		// is not.
		ret.setVisibleRows(getVisibleRows());
		return ret;
	}
	
	public void setVisibleRows(int val) {
		x_value = val;
		setHasValue(true);
	}
	
	public int getVisibleRows() {
		return x_value;
	}

	public int compare(Object value) {
		if (!(value instanceof Integer)) return -1;
		// Positive when this value is larger: 5 compared with Integer 3 gives 2.
		return x_value - ((Integer)value).intValue();
	}

	public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
		BxmlElement ret = el;
		
		if (ret==null) ret = new BxmlElement(299);
		ret.setData(String.valueOf(x_value),env);
		return ret;
	}

	public String getPropertyCategory() {
		return "Appearance";
	}

	public Class getPropertyClass() {
		return Integer.class;
	}

	public String getPropertyDescription() {
		return "Number of visible rows in drop down's popup";
	}

	public int getPropertyFlags() {
		return 1;
	}

	public String getPropertyName() {
		return "Visible rows";
	}

	public int getPropertyType() {
		return 299;
	}

	public Object getPropertyValue() {
		// An unset property reports null, not 0.
		if (!hasValue()) return null;
		return new Integer(x_value);
	}

	/**
	 * Valid values are integers from 1 to 99
	 */
	public boolean isValid(Object value) {
		if (!(value instanceof Integer)) return false;
		int i = ((Integer)value).intValue();
		return i > 0 && i < 100;
	}

	public void setPropertyValue(Object value) {
		if (!isValid(value)) return;
		// Stores the value without changing the has-value flag.
		x_value = ((Integer)value).intValue();
	}

}
