/*
 * Base for properties holding a single boolean, whose value is kept in x_value. In BXML the value
 * is encoded only by whether an element is present: getBxml writes an element for true and nothing
 * for false, and the BXML constructor reads presence back as true. Subclasses supply the type,
 * name and other metadata.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

public abstract class PropBoolean extends APProperty {
    boolean    x_value;


    public PropBoolean(boolean value) {
		super();
        x_value = value;
        setHasValue(true);
	}

	public PropBoolean(BxmlElement el, StrConversionEnv env) {
        init();
        // A null element means that the tag was absent, so the value is false; any element,
        // whatever its content, means true.
        x_value = (el!=null);
        setHasValue(true);
	}
    
	public boolean getBooleanValue() {
	    return x_value;
	}
    
    public void setBooleanValue(boolean prop) {
        x_value = prop;
        setHasValue(true);
    }




	/**
	 * @see com.gb.ap4.types.properties.APProperty#compare(java.lang.Object)
	 */
	public int compare(Object value) {
		if (!(value instanceof Boolean)) return -1;
		// A non-Boolean argument gives -1, a matching value gives 0, and a differing one gives 1.
		return x_value==((Boolean)value).booleanValue() ? 0 : 1;
	}
	
	
	
	public BxmlElement getBxml(BxmlElement el) {
		// False produces null rather than an element, which matches the constructor's reading of a
		// missing element as false.
		if (x_value) return new BxmlElement( getPropertyType() );
        
        return null;
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyClass()
	 */
	public Class getPropertyClass() {
		return Boolean.class;
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyValue()
	 */
	public Object getPropertyValue() {
		return new Boolean( x_value );
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#isValid(java.lang.Object)
	 */
	public boolean isValid(Object value) {
		return (value instanceof Boolean);
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#setPropertyValue(java.lang.Object)
	 */
	public void setPropertyValue(Object object) {
        // Values that are not Boolean are ignored silently. Unlike setBooleanValue, this path does
        // not call setHasValue.
        if ( !isValid(object) ) return;
        x_value = ((Boolean) object).booleanValue();
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#clearValue()
	 */
	public void clearValue() {
		x_value = false;
	}
}
