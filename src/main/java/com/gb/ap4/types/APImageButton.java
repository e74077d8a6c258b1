/*
 * Defines the image button control, whose property store gains a tab stop and the four bitmap
 * properties 908 to 911. The preview is an SCImageButton, and applyBitmapChanges copies each
 * bitmap into its matching icon slot. Its border depends only on whether bitmap 911 holds data.
 * The right-click menu adds an entry for each bitmap.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.swing.SCImageButton;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.PropBitmap;
import com.gb.ap4.types.properties.PropTabstop;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.SwingConstants;

public class APImageButton extends APControl
{
	/**
	 * Icon and cursor are created lazily and shared by all instances.
	 */
	static private ImageIcon xs_imageIcon = null;
	static private Cursor xs_cursor = null;

	public APImageButton()
	{
	}

	public String getName()
	{
		return "Image button";
	}

	public int getType()
	{
		return 907;
	}

	public ImageIcon getToolbarIcon()
	{
		if(xs_imageIcon == null)
			xs_imageIcon = GuiUtil.loadImage("controls/ImageButton.gif");
		return xs_imageIcon;
	}

	public Cursor getCursor()
	{
		if(xs_cursor == null)
			xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(GuiUtil.loadImage("controls/ImageButtonCursor.gif").getImage(), new Point(0, 0), getName());
		return xs_cursor;
	}

	public String getTooltipText()
	{
		return getName();
	}

	public boolean isAdd2Toolbar()
	{
		return true;
	}

	public void initPropertyStore(DeviceSet deviceSet, FormObject ret, Rectangle bounds)
	{
		// Runs after the base set is built, then adds the tab stop, drops property 127 and adds
		// the four bitmaps.
		super.initPropertyStore(deviceSet, ret, bounds);
		ret.getPropertyStore().addProperty(new PropTabstop());
		ret.getPropertyStore().removePropertyById(127);
		ret.getPropertyStore().addProperty(new PropBitmap(911));
		ret.getPropertyStore().addProperty(new PropBitmap(909));
		ret.getPropertyStore().addProperty(new PropBitmap(908));
		ret.getPropertyStore().addProperty(new PropBitmap(910));
	}

	public SComponent createPreviewObject(FormObject fo, int mode, DeviceSet deviceSet)
	{
		SCImageButton ret = (SCImageButton) createEmptyPreviewObject(fo, mode, deviceSet);
		super.setPreviewObjectProperty(ret);
		// Focus painting is turned off only in mode 0. Other modes keep the default.
		if(mode == 0)
			ret.setFocusPainted(false);
		// Bitmap 909 hits the switch's default case, so it sets no icon, but its call still resets
		// alignment and border.
		applyBitmapChanges(fo, ret, deviceSet, 911);
		applyBitmapChanges(fo, ret, deviceSet, 910);
		applyBitmapChanges(fo, ret, deviceSet, 908);
		applyBitmapChanges(fo, ret, deviceSet, 909);
		ret.setOpaque(true);
		return ret;
	}

	public SComponent createEmptyPreviewObject(FormObject fo, int mode, DeviceSet deviceSet)
	{
		return new SCImageButton(fo, mode, deviceSet);
	}

	public boolean isAllowed()
	{
		return true;
	}

	public EventDescriptor[] getAvailableEvents(FormObject formobject)
	{
		return new EventDescriptor[] {
			EventDescriptor.ONCLICK
		};
	}

	public void applyBitmapChanges(FormObject fo, JComponent preview, DeviceSet deviceSet, int type)
	{
		SCImageButton btn = (SCImageButton) preview;
		SCImageButton ib = (SCImageButton) preview;
		ImageIcon ii = null;
		
		// A missing property or null data leaves ii null, which clears that icon slot. A
		// zero-length array still builds an ImageIcon here.
		PropBitmap prop = (PropBitmap) fo.getPropertyStore().getPropertyById(type);
		if(prop != null && (prop.getImageData() != null))
			ii = new ImageIcon(prop.getImageData());
		
		// Chooses the icon slot: 908 for disabled, 910 for pressed and 911 for normal. Any other
		// type changes no icon.
		switch(type)
		{
		case 908: 
			ib.setDisabledIcon(ii);
			break; 
			
		case 910: 
			ib.setPressedIcon(ii);
			break; 
			
		case 911: 
			ib.setIcon(ii);
			break; 
			
		default: 
			break; 
		}
		
		btn.setVerticalAlignment(SwingConstants.TOP);
		btn.setHorizontalAlignment(SwingConstants.LEFT);
		// The border is recomputed on every call, whichever type changed.
		enableDisableBorder(fo, ib);
	}

	/**
	 * An empty border is used when the normal image exists. Otherwise a 2-pixel black line
	 * outlines the button.
	 */
	void enableDisableBorder(FormObject fo, SCImageButton ib)
	{
		boolean imageExists = isImageExists(fo, 911);
		if (imageExists) {
			ib.setBorder(BorderFactory.createEmptyBorder());
		} else {
			ib.setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
		} 
	}
	
	/**
	 * Returns true only when the property exists and its data is non-null and non-empty.
	 */
	boolean isImageExists(FormObject fo, int propId)
	{
		PropBitmap p = (PropBitmap) fo.getPropertyStore().getPropertyById(propId);
		if (p == null) {
			return false;
		}
		
		return p.getImageData() != null && (p.getImageData().length > 0);
	}
	
	public JMenu getAdditionalRightClickMenu(FormObject fo)
	{		
		// Entries are added in the order 911, 909, 910, 908. Each cast relies on initPropertyStore
		// having added that bitmap.
		JMenu ret = new JMenu("Image");
		( (PropBitmap) fo.getPropertyStore().getPropertyById(911)).addRCMenu(ret, fo, true);
		( (PropBitmap) fo.getPropertyStore().getPropertyById(909)).addRCMenu(ret, fo, true);
		( (PropBitmap) fo.getPropertyStore().getPropertyById(910)).addRCMenu(ret, fo, true);
		( (PropBitmap) fo.getPropertyStore().getPropertyById(908)).addRCMenu(ret, fo, true);		
		return ret;
	}

}//APImageButton
