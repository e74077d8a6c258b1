/*
 * Holds raw image bytes for one image slot of a control, where the slot is identified by a type
 * number that is also used as the property id. Data arrives from a constructor, from BXML, from
 * the editor through setPropertyValue, or from the right-click menu built by addRCMenu, and it is
 * written back unchanged by getBxml. The menu actions change the bytes and then ask the form
 * object's original control to reapply its bitmaps to the preview component, so the preview
 * follows each edit. The display name is chosen from the type.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.common.util.ImageUtils;
import com.gb.ap4.types.FormObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class PropBitmap extends APProperty {
    /**
     * This is the property type; it picks the description and is the tag used when writing BXML.
     */
    int 	x_type;
    /**
     * This is never null once a constructor or clearValue has run. An empty array stands for no
     * image.
     */
    byte[]	x_data; 
    
	public PropBitmap(int type) {
		super();
        x_type=type;
        setPropertyId(x_type);
	}

	public PropBitmap(byte[] data, int type) {
		super();
        x_type=type;
        setPropertyId(x_type);
        setImageData(data);
	}
    public PropBitmap(BxmlElement el, StrConversionEnv env) {
         init();
        x_type=el.getTagId();
        setPropertyId(x_type);
        // The array returned by the element is stored as is, without the defensive copy that
        // setImageData makes.
        x_data = el.getDataAsBinary();
     	setHasValue(true);
    }
	/**
	 * @see com.gb.ap4.types.properties.APProperty#clearValue()
	 */
	public void clearValue() {
	    // Clearing leaves an empty array, not null, so later length checks and comparisons still
	    // work, and the property is marked as having no value.
	    x_data = new byte[0];
	    setHasValue(false);
	}
	
	/**
	 * @see com.gb.ap4.types.properties.APProperty#clone(com.gb.ap4.types.properties.APProperty)
	 */
	public APProperty clone(APProperty prop) {
		PropBitmap ret = (PropBitmap) prop;
		// Null creates a target with this property's id, which equals its type, so the clone keeps
		// the same image slot.
		if (ret==null) ret = new PropBitmap(getPropertyId());
		// setImageData copies the array, so the clone and the original never share bytes.
		ret.setImageData(getImageData());
		return ret;
	}

	public void setImageData(byte[] val) {
	    // Null and empty input both become an empty array, but unlike clearValue this still marks
	    // the property as having a value.
	    if ( val==null || val.length==0 ) {
	        x_data = new byte[0];
	    } else {
		    x_data = new byte[val.length];
	
		    System.arraycopy(val, 0, x_data, 0, val.length);
	    }
	    setHasValue(true);
	}

	public byte[] getImageData() {
		// This returns the internal array, not a copy, so a caller that writes into it changes
		// this property.
		return x_data;
	}

	public int compare(Object value) {
		if (value==null) return -1;
		if (!(value instanceof byte[])) return -1;
		byte[] v = (byte[])value;
		// When the lengths differ, the difference is returned. A 10-byte argument against 4 stored
		// bytes gives 6.
		if (v.length!=x_data.length) return v.length-x_data.length;
		// Equal lengths give 0 only for identical bytes, otherwise -1, so the sign does not order
		// contents.
		return Arrays.equals(v, x_data) ? 0 : -1;
	}

	public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
		if (el==null) el = new BxmlElement(getPropertyId());
		el.setData(x_data);
		return el;
	}
	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyCategory()
	 */
	public String getPropertyCategory() {
		return "Appearance";
	}
	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyClass()
	 */
	public Class getPropertyClass() {
		return ImageIcon.class;
	}
	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyDescription()
	 */
	public String getPropertyDescription() {
        // Types 908 to 911 get specific labels, and any other type falls back to "Image".
        switch (getPropertyType()){
        case 908:
        	return "Disabled image";
        case 909:
			return "Focus image";
        case 910:		
        	return "Depresses image";
        case 911:		
        	return "Normal image";
        default:
        	return "Image";
        }
	}
	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyFlags()
	 */
	public int getPropertyFlags() {
	    return 16;
	}
	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyName()
	 */
	public String getPropertyName() {
        // Name and description come from the same switch, so both follow the type.
        return getPropertyDescription();
	}
	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyType()
	 */
	public int getPropertyType() {
		return x_type;
	}
	/**
	 * @see com.gb.ap4.types.properties.APProperty#getPropertyValue()
	 */
	public Object getPropertyValue() {
        // When there is no value, null is returned even though x_data still holds an array.
        if ( !hasValue() ) return null;
		return x_data;
	}
	/**
	 * @see com.gb.ap4.types.properties.APProperty#isValid(java.lang.Object)
	 */
	public boolean isValid(Object value) {
		return (value instanceof byte[]);
	}
	/**
	 * @see com.gb.ap4.types.properties.APProperty#setPropertyValue(java.lang.Object)
	 */
	public void setPropertyValue(Object value) {
        if ( !isValid(value) ) return;
        // setImageData also marks the property as having a value
        setImageData((byte[])value);
	}
    public void addRCMenu(JMenu mnu,final FormObject fo, boolean addLevel ){
        JMenu   subm = mnu;
        
        JMenuItem	clear = new JMenuItem("Clear");
        JMenuItem	paste = new JMenuItem("Paste");
        JMenuItem	preview = new JMenuItem("Preview");
        JMenuItem	choose = new JMenuItem("Choose");
        
        // With addLevel set, the four items go into a submenu titled with the property name;
        // otherwise they are added straight to the given menu.
        if (addLevel) {
            subm = new JMenu(getPropertyName());
            
            mnu.add(subm);        
        }
                
        subm.add(clear);
        subm.add(paste);
        subm.add(preview);
        subm.add(choose);
        
        // Enabled states are computed once when the menu is built and are not refreshed while it
        // stays open.
        clear.setEnabled(ImageUtils.isImagePropertyNotEmpty(fo, getPropertyType()));
        clear.addActionListener(
        	new ActionListener(){
				public void actionPerformed(ActionEvent e) {
		            // Passing null stores an empty array, and the preview is then redrawn for this
		            // image slot.
		            setImageData(null);
					fo.getOriginalControl().applyBitmapChanges(fo, (JComponent)fo.getPreviewObject(), fo.getDeviceSet(), getPropertyType());
				}
	        });
        
        preview.setEnabled(ImageUtils.isImagePropertyNotEmpty(fo, getPropertyType()));
        preview.addActionListener(
        	new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					ImageUtils.previewImageProperty(getImageData());
				}
	        });

        // Paste is enabled only when the clipboard holds an image. The action still checks for
        // null, because conversion to JPEG bytes may return nothing.
        paste.setEnabled(GuiUtil.isImageInClipboard());
        paste.addActionListener(
            	new ActionListener(){
    				public void actionPerformed(ActionEvent e) {
    				    byte[]	imgdata = GuiUtil.getJpegFromClipboard();
    				    if ( imgdata!=null ) {
    				        setImageData(imgdata);
    				        fo.getOriginalControl().applyBitmapChanges(fo, (JComponent)fo.getPreviewObject(), fo.getDeviceSet(), getPropertyType());
    				    }
    				}
   	        });

        // Choose has no enabled check, so it is always available. It hands this property itself to
        // the chooser.
        choose.addActionListener(
            	new ActionListener(){
    				public void actionPerformed(ActionEvent e) {
						ImageUtils.choosePictureForImageLabel(fo, PropBitmap.this);
    				}
   	        });
    }
}
