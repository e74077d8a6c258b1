/*
 * Designer description of a check box control, previewed as an SCCheckBox. initPropertyStore seeds
 * the store with color, text, tab stop, font, border and checked properties, and
 * createPreviewObject builds the preview from them. propertyTextChanged keeps the preview's label
 * in step when the text property is edited. Default colors come from the device set's UIDefaults
 * check box keys, and the toolbar icon and cursor are loaded once and shared by all instances.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.gui.swing.SCCheckBox;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.PropChecked;
import com.gb.ap4.types.properties.PropFgColor;
import com.gb.ap4.types.properties.PropFlatBorder;
import com.gb.ap4.types.properties.PropFont;
import com.gb.ap4.types.properties.PropFontStyle;
import com.gb.ap4.types.properties.PropTabstop;
import com.gb.ap4.types.properties.PropText;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

public class APCheckButton extends APControl
{
private static ImageIcon xs_imageIcon=null;
private static Cursor xs_cursor=null;

public String getName()
	{
	return "Check box";
	}
public ImageIcon getToolbarIcon()
	{
	if (null==xs_imageIcon)
		xs_imageIcon=GuiUtil.loadImage("controls/CheckButton.gif");
	return xs_imageIcon;
	}
public Cursor getCursor()
	{
	if (null==xs_cursor)
		{
		xs_cursor=Toolkit.getDefaultToolkit().createCustomCursor(
			GuiUtil.loadImage("controls/CheckButtonCursor.gif").getImage(),new Point(0,0),getName());
		}
	return xs_cursor;
	}
public String getTooltipText()
	{
	return this.getName();
	}
public int getType()
	{
	return 57;
	}
public boolean isAdd2Toolbar()
	{
	return true;
	}

public void initPropertyStore(DeviceSet ds,FormObject ret,Rectangle absoluteBounds)
	{
	super.initPropertyStore(ds,ret,absoluteBounds);
	
	//defaults
	ret.getPropertyStore().addProperty(new PropFgColor(getDefaultFgColor(ds)));
	// The initial label is the control's display name.
	ret.getPropertyStore().addProperty(new PropText(getName()));
	ret.getPropertyStore().addProperty(new PropTabstop());
	ret.getPropertyStore().addProperty(new PropFont());
	ret.getPropertyStore().addProperty(new PropFontStyle());
	ret.getPropertyStore().addProperty(new PropFlatBorder());
	ret.getPropertyStore().addProperty(new PropChecked());
	}		

public /*virtual*/ SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds)
	{
	SCCheckBox ret=(SCCheckBox)createEmptyPreviewObject(fo,previewMode,ds);
	super.setPreviewObjectProperty(ret);
	ret.setText(fo.getPropertyText());
	// Other preview modes keep the check box's own focus painting.
	if (previewMode==0)
		ret.setFocusPainted(false);		//drawn in panel themself
	applyChecked(fo,ret,ds);
	return ret;
	}
public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds)
	{
	SCCheckBox ret=new SCCheckBox("Checkbutton",fo, previewMode, ds);
	ret.setBorderPainted(true);
	return ret;
	}
public Color getDefaultBgColor(DeviceSet ds)
	{
	// Read from the device set's defaults rather than the global UIManager, so each device set can
	// have its own colors.
	return ds.getUIDefaults().getColor("CheckBox.background");
	}
public Color getDefaultFgColor(DeviceSet ds)
	{
	return ds.getUIDefaults().getColor("CheckBox.foreground");
	}

public boolean propertyTextChanged(APProperty prop,FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue)
	{
	// Returns false when no preview has been built yet; otherwise the new value must be a String
	// and is copied straight into the label.
	if (null==owner.getPreviewObject())
		return false;
	((JCheckBox)owner.getPreviewObject()).setText((String)newValue);
	return true;
	}
public boolean isAllowed()
	{
	return true;
	}
public EventDescriptor[] getAvailableEvents(FormObject fo)
	{
	return new EventDescriptor[]{EventDescriptor.ONCLICK, EventDescriptor.ONSTATECHANGE};
	}

}
