/*
 * Defines the radio-button control type for the form designer: its name, toolbar icon and cursor,
 * type id, click and state-change events, and default properties, including a flat border and a
 * checked state. The preview is a radio button with its border painted, showing the stored text
 * with its checked state applied. Default colours come from the device set's UI defaults, and text
 * edits are pushed straight onto an existing preview.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.gui.swing.SCRadioButton;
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
import javax.swing.JRadioButton;

public class APRadioButton extends APControl
{
	
	/**
	 * Loaded on the first call and shared by every radio-button instance.
	 */
	private static ImageIcon xs_imageIcon = null;
	
	private static Cursor xs_cursor = null;

	public boolean isAllowed()
	{
		return(true);
	}

	/**
	 * Two events are offered: a click and a change of the checked state.
	 */
	public EventDescriptor[] getAvailableEvents(FormObject fo)
	{
		EventDescriptor[] result = new EventDescriptor[2];
		result[0] = EventDescriptor.ONCLICK;
		result[1] = EventDescriptor.ONSTATECHANGE;
		return(result);
	}

	public String getName()
	{
		return("Radio button");
	}

	public ImageIcon getToolbarIcon()
	{
		if (xs_imageIcon == null)
			xs_imageIcon = GuiUtil.loadImage("controls/RadioButton.gif");
			
		return(xs_imageIcon);
	}

	public Cursor getCursor()
	{
		if (xs_cursor == null)
		{
			// The cursor's hotspot is the image's top-left corner, and the control name is used as
			// the cursor name.
			xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(
				GuiUtil.loadImage("controls/RadioButtonCursor.gif").getImage(), new Point(0, 0), getName());
		}
		
		return(xs_cursor);
	}

	public String getTooltipText()
	{
		return(getName());
	}

	public int getType()
	{
		return(56);
	}

	public boolean isAdd2Toolbar()
	{
		return(true);
	}

	/**
	 * Stored text starts as "Radio button"; the checked state and flat border come from their
	 * property defaults.
	 */
	public void initPropertyStore(DeviceSet ds, FormObject ret, Rectangle rect)
	{
		super.initPropertyStore(ds, ret, rect);
		
		ret.getPropertyStore().addProperty(new PropFgColor(getDefaultFgColor(ds)));
		ret.getPropertyStore().addProperty(new PropText(getName()));
		ret.getPropertyStore().addProperty(new PropTabstop());
		ret.getPropertyStore().addProperty(new PropFont());
		ret.getPropertyStore().addProperty(new PropFontStyle());
		ret.getPropertyStore().addProperty(new PropFlatBorder());
		ret.getPropertyStore().addProperty(new PropChecked());
	}

	public SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds)
	{
		SCRadioButton ret = (SCRadioButton)createEmptyPreviewObject(fo, previewMode, ds);
		
		super.setPreviewObjectProperty(ret);
		
		// The text comes from the stored property, replacing the control name set in
		// createEmptyPreviewObject.
		ret.setText(fo.getPropertyText());
		
		if (previewMode == 0)
			ret.setFocusPainted(false);

		// The checked state is applied last, after text and focus painting are set.
		applyChecked(fo, ret, ds);
		
		return(ret);
	}

	public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds)
	{
		SCRadioButton ret = new SCRadioButton(getName(), fo, previewMode, ds);
		// The border is painted so the border properties show in the preview.
		ret.setBorderPainted(true);
		
		return(ret);
	}

	public Color getDefaultBgColor(DeviceSet ds)
	{
		return(ds.getUIDefaults().getColor("RadioButton.background"));
	}

	public Color getDefaultFgColor(DeviceSet ds)
	{
		return(ds.getUIDefaults().getColor("RadioButton.foreground"));
	}

	/**
	 * Returns false when there is no preview to update; otherwise sets the new text on the preview
	 * radio button and returns true.
	 */
	public boolean propertyTextChanged(
			APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue)
	{
		if (owner.getPreviewObject() == null)
			return(false);

		((JRadioButton)owner.getPreviewObject()).setText((String)newValue);

		return(true);
	}
	
}
