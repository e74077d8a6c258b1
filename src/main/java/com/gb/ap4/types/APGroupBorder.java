/*
 * Defines the designer control for a titled group border, drawn as a see-through label whose
 * APTitledBorder carries the title. initPropertyStore builds the property set. createPreviewObject
 * reads text, colour and the disabled flag from that set into the border. The change handlers and
 * the apply methods then update the same border on the existing preview.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.common.APTitledBorder;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.gui.swing.SCLabel;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.PropDisabled;
import com.gb.ap4.types.properties.PropFgColor;
import com.gb.ap4.types.properties.PropFont;
import com.gb.ap4.types.properties.PropFontStyle;
import com.gb.ap4.types.properties.PropText;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class APGroupBorder extends APControl
{
	
	/**
	 * Toolbar icon loaded on the first getToolbarIcon call and shared by every instance
	 * afterwards.
	 */
	static private ImageIcon xs_imageIcon = null;

	static private Cursor xs_cursor = null;
	
	public String getName()
	{
		return "Group Border";
	}

	public ImageIcon getToolbarIcon()
	{
		if (xs_imageIcon == null) {
			xs_imageIcon = GuiUtil.loadImage("controls/GroupBorder.gif");			
		}		
		return xs_imageIcon;
	}
	
	public Cursor getCursor() 
	{
		if (xs_cursor == null) {
			// The cursor is built only once, with its hotspot at the image's top-left corner
			// (0,0), and is then reused.
			xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(
				GuiUtil.loadImage("controls/GroupBorderCursor.gif").getImage(), new Point(0,0), getName());
		}
		return xs_cursor;
	}

	public String getTooltipText()
	{
		return getName();
	}	
	
	public int getType()
	{
		return 51;
	}
	
	public boolean isAdd2Toolbar()
	{
		return true;
	}	
	
	public void initPropertyStore(DeviceSet deviceSet, FormObject ret, Rectangle bounds)
	{
		// Runs first so that removing property 127 works on the base set, before the colour, the
		// "Title" text and the font properties are added.
		super.initPropertyStore(deviceSet, ret, bounds);

		// Removing unused properties
		ret.getPropertyStore().removePropertyById(127);

		// Adding additional properties
		ret.getPropertyStore().addProperty(new PropFgColor(getDefaultFgColor(deviceSet)));
		ret.getPropertyStore().addProperty(new PropText("Title"));
		ret.getPropertyStore().addProperty(new PropFont());
		ret.getPropertyStore().addProperty(new PropFontStyle());
	}
	
	public SComponent createPreviewObject(FormObject fo, int mode, DeviceSet deviceSet)
	{
		// The cast holds because createEmptyPreviewObject always returns an SCLabel. The border is
		// drawn enabled unless the flag of property 283 equals 134217728.
		SCLabel ret = (SCLabel) createEmptyPreviewObject(fo, mode, deviceSet);
		super.setPreviewObjectProperty(ret);

		( (APTitledBorder) ret.getBorder()).setTitle(fo.getPropertyText());
		( (APTitledBorder) ret.getBorder()).setEnabled(
			( (PropDisabled) fo.getPropertyStore().getPropertyById(
				283)).getFlagValue() != 134217728);

		return ret;
	}

	public SComponent createEmptyPreviewObject(FormObject fo, int mode, DeviceSet deviceSet)
	{
		// Etched border with a white highlight and a grey shadow. Its placeholder title "Title" is
		// replaced in createPreviewObject.
		APTitledBorder border = new APTitledBorder(
			BorderFactory.createEtchedBorder(Color.white, new Color(148, 145, 140)), "Title");

		SCLabel ret = new SCLabel("", fo, mode, deviceSet);
		// A non-opaque label paints no background, which fits isTransparentObject returning true.
		ret.setOpaque(false);
		ret.setBorder(border);
		return ret;
	}

	public boolean propertyTextChanged(
		APProperty prop, FormObject fo, MainSurveyPanel pnl,
		Object oldValue, Object newValue)
	{
		// With no preview built yet, nothing is updated and false is returned. The new text is
		// read from the property store once the preview is created.
		if (fo.getPreviewObject() == null) {
			return false;
		}
		
		( (APTitledBorder) ( (JComponent) fo.getPreviewObject()).getBorder()).setTitle( (String) newValue);
		return true;
	}

	public boolean propertyFgColorChanged(
		APProperty prop, FormObject fo, MainSurveyPanel pnl,
		Object oldValue, Object newValue)
	{
		PropFgColor clr = (PropFgColor) prop;

		SComponent comp = fo.getPreviewObject();

		// Only a missing preview skips the update, yet true is returned either way.
		if (comp != null) {
			( (APTitledBorder) ( (JComponent) comp).getBorder()).setTitleColor(clr.getColor());
		}
		return true;
	}

	public boolean isAllowed()
	{
		return true;
	}

	public int getPreviewObjectLayer()
	{
		return 1900;
	}

	public boolean isTransparentObject()
	{
		return true;
	}

	public EventDescriptor[] getAvailableEvents(FormObject fo)
	{
		// A group border offers no events, so the array is empty.
		return new EventDescriptor[]
			{
		};
	}
	
	public void applyFontChanges(FormObject fo, JComponent preview, DeviceSet deviceSet)
	{
		PropFont fnt = (PropFont) fo.getPropertyStore().getPropertyById(129);
		PropFontStyle fntstyle = (PropFontStyle) fo.getPropertyStore().getPropertyById(288);

		APTitledBorder tb = (APTitledBorder) preview.getBorder();
		// The font name comes from the preview device for the layout's language and the style from
		// property 288. The size is three below property 129's size, so 12 becomes 9.
		Font font = new Font(deviceSet.getDeviceLayout().getPreviewDevice().getFontName(deviceSet.getDeviceLayout().getLang()), fntstyle.getStyle(), fnt.getSize() - 3);
		tb.setTitleFont(font);
	}

	public void applyFgColorChanges(FormObject fo, JComponent preview, DeviceSet deviceSet)
	{
		PropFgColor clr = (PropFgColor) fo.getPropertyStore().getPropertyById(128);
		APTitledBorder tb = (APTitledBorder) preview.getBorder();
		tb.setTitleColor(clr.getColor());
	}

	public boolean propertyDisabledChanged(APProperty prop, FormObject owner, MainSurveyPanel pnl, Object oldValue, Object newValue)
	{			
		// The preview object must exist here. newValue is the Integer flag, tested against the
		// same value as in createPreviewObject.
		JComponent comp = (JComponent) owner.getPreviewObject();	
		APTitledBorder bord = (APTitledBorder) comp.getBorder();
		boolean isEnabled = ((Integer) newValue).intValue() != 134217728;		
		bord.setEnabled(isEnabled);
		return true;
	}	
	
	public boolean isFocusable()
	{
		return false;
	}

}
