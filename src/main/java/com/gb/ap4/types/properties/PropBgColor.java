/*
 * Background-colour property built on the foreground colour class, reusing its colour storage in
 * x_clr and its RGB string formatting. Each constructor clears the expert mark after the
 * superclass sets up the colour. clearValue restores the colour from the owning form object's
 * original control for its device set. generateScript emits a form-level call for the form control
 * types and a control-level call otherwise.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.FormObject;
import com.gb.ap4.types.PropertyHolder;

import java.awt.Color;

public class PropBgColor extends PropFgColor {

	public PropBgColor() {
		super();
		// Calling this after super means it overrides whatever the superclass constructor chose,
		// so background colour is not treated as an expert property.
		setExpert(false);
	}

	public PropBgColor(int i) {
		super(i);
		setExpert(false);
	}

	public PropBgColor(Color clr) {
		super(clr);
		setExpert(false);
	}
	
    public PropBgColor(BxmlElement el, StrConversionEnv env) {
         super(el, env);
     	setExpert(false);
    }
	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyType()
	 */
	public int getPropertyType() {
		return 127;
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyName()
	 */
	public String getPropertyName() {
		return "Background";
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyDescription()
	 */
	public String getPropertyDescription() {
		return "Background color";
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyCategory()
	 */
	public String getPropertyCategory() {
		return "Appearance";
	}
	
	public int getPropertyFlags() {
	    return 3;
	}

	/**
	 * @see com.gb.ap4.types.properties.APProperty#clone(com.gb.ap4.types.properties.APProperty)
	 */
	public APProperty clone(APProperty ret) {
		PropBgColor clr = (PropBgColor) ret;
		// Null creates a new target with the int constructor. A non-null target must be a
		// PropBgColor, or the cast fails.
		if (clr==null) clr = new PropBgColor(0);
		// The Color(int) constructor ignores the alpha byte of getRGB, so the copy is always
		// opaque, and it is a separate Color object from this one's.
		clr.setColor(new Color(x_clr.getRGB()));
        // The hasValue state is copied along with the colour, so a clone of an unset property
        // stays unset.
        clr.setHasValue(hasValue());
        
		return clr;		
	}
	/**
	 * @see com.gb.ap4.types.properties.APProperty#clearValue()
	 */
	public void clearValue() {
	    // The default depends on context. It is only looked up from the original control when the
	    // owner is a FormObject that has a device set.
	    PropertyHolder	ph = getPropertyOwner();
	    
	    DeviceSet		ds = null;
	    FormObject		fo = null;
	        
        if  ( ph instanceof FormObject ) {
            fo = (FormObject) ph;
            ds = fo.getDeviceSet();
        } 
        
        if ( ds!=null && fo!=null ) {
            x_clr = fo.getOriginalControl().getDefaultBgColor(ds);
        } else {
	        // This fallback also covers an owner that is null or not a FormObject, and a form
	        // object whose device set is null.
	        x_clr = Color.LIGHT_GRAY;
        }
	}
	
    /**
     * Emits the script chunk that assigns this color to the control, or to the form
     * for the form control types (65, 61).
     */
    public String generateScript(int controlType, String ctlName)
    {
    	if (controlType == 65 || controlType == 61)
    		return ".FrmSetColor("+getRGBString()+")";
    	else
    		return ".CtlSetBgColor("+getRGBString()+")";
    }	
	
}
