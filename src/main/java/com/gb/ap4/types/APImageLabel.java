/*
 * Defines the image label control, which shows one bitmap (property 113) in an SCLabel. An empty
 * preview shows a shared placeholder image. createPreviewObject then replaces it with the bitmap,
 * or clears it when there is no data. Default colours come from the device set's Label UI
 * defaults, and the right-click menu offers the single bitmap.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.swing.SCLabel;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.PropBitmap;
import com.gb.ap4.types.properties.PropBorder;
import com.gb.ap4.types.properties.PropTabstop;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.SwingConstants;

public class APImageLabel extends APControl 
{		
	
	static private ImageIcon xs_imageIcon = null;

	static private Cursor xs_cursor = null;

	/**
	 * Placeholder preview image, shared by all instances. If loading gives null, the next call
	 * tries again.
	 */
	private static ImageIcon xs_image;
	
	public APImageLabel()
	{
	}
	
	public String getName()
	{
		return "Image label";
	}

	public ImageIcon getToolbarIcon()
	{
		if (xs_imageIcon == null) {
			xs_imageIcon = GuiUtil.loadImage("controls/ImageLabel.gif");			
		}		
		return xs_imageIcon;
	}
	
	public Cursor getCursor() 
	{
		if (xs_cursor == null) {
			xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(
				GuiUtil.loadImage("controls/ImageLabelCursor.gif").getImage(), new Point(0,0), getName());
		}
		return xs_cursor;
	}

	public String getTooltipText()
	{
		return getName();
	}	
	
	public int getType()
	{
		return 53;
	}
	
	public boolean isAdd2Toolbar()
	{
		return true;
	}		
	
	public void initPropertyStore(DeviceSet deviceSet, FormObject ret, Rectangle bounds)
	{
		// The base set comes first. Then the border and bitmap are added, property 283 (which
		// APGroupBorder reads as PropDisabled) is removed, a tab stop is added and 127 is dropped.
		super.initPropertyStore(deviceSet, ret, bounds);

		// Adding additional properties
		ret.getPropertyStore().addProperty(new PropBorder());
		ret.getPropertyStore().addProperty(new PropBitmap(113));

		// Removing unused properties
		ret.getPropertyStore().removePropertyById(283);
		ret.getPropertyStore().addProperty(new PropTabstop());
		ret.getPropertyStore().removePropertyById(127);
	}

	public SComponent createPreviewObject(FormObject fo, int mode, DeviceSet deviceSet)
	{
		SCLabel ret = (SCLabel)createEmptyPreviewObject(fo, mode, deviceSet);
		super.setPreviewObjectProperty(ret);
		// Replaces the placeholder: with no bitmap data the icon becomes null, so the placeholder
		// vanishes.
		applyBitmapChanges(fo, ret, deviceSet, 113);
		ret.setOpaque(true);
		return ret;
	}

	public SComponent createEmptyPreviewObject(FormObject fo, int mode, DeviceSet deviceSet)
	{
		SCLabel ret = new SCLabel("", fo, mode, deviceSet);
		if (xs_image == null)
		{
			xs_image = GuiUtil.loadImage("ImageLabelPreview.gif");
		}
		if (xs_image != null)
		{
			// If the placeholder fails to load, the label is left with no icon.
			ret.setIcon(xs_image);
		}
		return ret;
	}

	public Color getDefaultBgColor(DeviceSet deviceSet)
	{
		// Background and foreground defaults come from the device set's "Label.background" and
		// "Label.foreground" keys.
		return deviceSet.getUIDefaults().getColor("Label.background");
	}
	
	public Color getDefaultFgColor(DeviceSet deviceSet)
	{
		return deviceSet.getUIDefaults().getColor("Label.foreground");
	}
	
	public boolean isAllowed()
	{
		return true;
	}	
	
	public EventDescriptor[] getAvailableEvents(FormObject fo)
	{
		return new EventDescriptor[] {
			};
	}

	public void applyBitmapChanges(FormObject fo, JComponent preview, DeviceSet deviceSet, int type)
	{
		SCLabel lbl = (SCLabel)preview;
		// Only the single label image is used, whatever the requested type
		PropBitmap bmp = (PropBitmap)fo.getPropertyStore().getPropertyById(113);
		// bmp is assumed non-null because initPropertyStore always adds property 113.
		byte[] data = bmp.getImageData();
		// Null and empty data are treated alike. Alignment is only set when an image is shown, so
		// otherwise earlier settings stay.
		if ((data == null) || (data.length == 0)) {
			lbl.setIcon(null);
		}
		else {
			lbl.setIcon(new ImageIcon(data));
			lbl.setVerticalAlignment(SwingConstants.TOP);
			lbl.setHorizontalTextPosition(SwingConstants.LEFT);							
		}		
	}

	public boolean isFocusable()
	{
		return false;
	}
	
	public JMenu getAdditionalRightClickMenu(FormObject fo)
	{		
		// Unlike the image button, the menu has one entry, and addRCMenu gets false here.
		JMenu ret = new JMenu("Image");
		( (PropBitmap) fo.getPropertyStore().getPropertyById(113)).addRCMenu(ret, fo, false);
		return ret;
	}
	
}
