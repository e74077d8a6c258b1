package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.FormObject;
import com.gb.ap4.types.PropertyHolder;

import java.awt.Color;

public class PropFgColor extends APProperty {

	Color	x_clr;

	public PropFgColor() {
		x_clr = new Color(0);
		setHasValue(false);
		setExpert(false);
	}
	public PropFgColor(Color clr) {
		// Alpha from getRGB is kept in the colour, but getBxml writes only the low 24 bits.
		this(clr.getRGB());
		setHasValue(true);
		setExpert(false);
	}
	public PropFgColor(int value) {
		x_clr = new Color(value);
		setHasValue(true);
		setExpert(false);
	}

	public PropFgColor(BxmlElement el, StrConversionEnv env) {
		super();
		x_clr = new Color(el.getDataAsInteger(env));
		setHasValue(true);
		setExpert(false);
	}

	/**
	 * Clones object to target
	 * @param ret target object
	 * @return target object containing same value as this one
	 */
	public APProperty clone(APProperty ret) {
		PropFgColor clr = (PropFgColor)ret;
		if (clr==null) clr = new PropFgColor(0);
		// A fresh Color from the RGB value is assigned, so the source and the target do not share
		// one Color object.
		clr.setColor(new Color(x_clr.getRGB()));
		clr.setHasValue(hasValue());
		return clr;
	}

	/**
	 * Returns BXML representation holding the RGB value as a decimal number
	 * @param el target where to place this structure
	 * @param env compression environment
	 * @return BXML element
	 */
	public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
		BxmlElement ret = el;
		if (ret==null) ret = new BxmlElement(getPropertyType());
		// Alpha is masked off, so opaque white is written as 16777215 rather than a negative
		// number.
		ret.setData(String.valueOf(x_clr.getRGB() & 0x00ffffff), env);
		return ret;
	}

	/**
	 * Returns property type
	 * @return property type
	 */
	public int getPropertyType() {
		return 128;
	}

	/**
	 * Return color object
	 * @return color object
	 */
	public Color getColor()
	{
		return x_clr;
	}

	public void setColor(Color clr)
	{
		setValue(clr);
		setHasValue(true);
	}

	// OVERRIDDEN

	public void setPropertyValue(Object val) {
		// No type check: a non-Color throws ClassCastException and null is stored as given, which
		// later breaks getRGB callers.
		x_clr = (Color)val;
	}

	public Object getPropertyValue() {
		return x_clr;
	}

	public String getPropertyName() {
		return "Foreground";
	}

	public String getPropertyDescription() {
		return "Foreground color";
	}

	// OVERIDDEN

	public String getPropertyCategory() {
		return "Appearance";
	}

	/**
	 * Returns property class
	 * @return property class
	 */
	public Class getPropertyClass() {
		return Color.class;
	}

	/**
	 * Is valid color
	 */
	public boolean isValid(Object value) {
		if (value == null) return false;
		if (!(value instanceof Color)) return false;
		return true;
	}


	/**
	 * Compare two colors
	 */
	public int compare(Object value) {
		if (value==null) return -1;
		if (!(value instanceof Color)) return -1;
		// Argument minus own value, the reverse of PropFont's order; the difference of packed ARGB
		// ints can overflow.
		return ((Color)value).getRGB() - x_clr.getRGB();
	}

	/**
	 * Clear value
	 */
	public void clearValue() {
        
        PropertyHolder ph = getPropertyOwner();
        DeviceSet ds = null;
        FormObject fo = null;
        
        // Uses the owning form object's control default for the device set when there is one;
        // otherwise falls back to black. hasValue is left unchanged.
        if(ph instanceof FormObject)
        {
            fo = (FormObject) ph;
            ds = fo.getDeviceSet();
        }
        
        if(ds != null && fo != null)
            x_clr = fo.getOriginalControl().getDefaultFgColor(ds);
        else
            x_clr = Color.BLACK;
	}

	/**
	 * Gets flags
	 */
	public int getPropertyFlags() {
		return 3;
	}

	public String generateScript(int controlType, String controlName)
	{
		return ".CtlSetTxtColor(" + getRGBString() + ")";
	}
	
	protected String getRGBString()
	{
		StringBuffer buf = new StringBuffer();
		// Emits RGBCOLOR(r,g,b) with decimal components 0 to 255; alpha is dropped.
		buf.append("RGBCOLOR(").append(x_clr.getRed()).append(",");
		buf.append(x_clr.getGreen()).append(",").append(x_clr.getBlue()).append(")");
		return buf.toString();
	}
}
