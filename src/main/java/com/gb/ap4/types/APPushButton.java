/*
 * Defines the push-button control type for the form designer: its name, toolbar icon and cursor,
 * type id, its single click event and its default properties. The preview is a centred button
 * showing the stored text. Default colours come from the device set's UI defaults, and text edits
 * in the property sheet are pushed straight onto an existing preview button.
 */
package com.gb.ap4.types;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.gui.swing.SCButton;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.properties.APProperty;
import com.gb.ap4.types.properties.PropFgColor;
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
import javax.swing.JButton;

public class APPushButton extends APControl
{
	
	/**
	 * Loaded on the first call and shared by every push-button instance.
	 */
	private static ImageIcon xs_imageIcon = null;
	
	private static Cursor xs_cursor = null;

	public boolean isAllowed()
	{
		return(true);
	}

	public EventDescriptor[] getAvailableEvents(FormObject fo)
	{
		EventDescriptor[] result = new EventDescriptor[1];
		result[0] = EventDescriptor.ONCLICK;
		return(result);
	}

	public String getName()
	{
		return("Push button");
	}

	public ImageIcon getToolbarIcon()
	{
		if (xs_imageIcon == null)
			xs_imageIcon = GuiUtil.loadImage("controls/PushButton.gif");
			
		return(xs_imageIcon);
	}

	public Cursor getCursor()
	{
		if (xs_cursor == null)
		{
			// The cursor's hotspot is the image's top-left corner, and the control name is used as
			// the cursor name.
			xs_cursor = Toolkit.getDefaultToolkit().createCustomCursor(
				GuiUtil.loadImage("controls/PushButtonCursor.gif").getImage(), new Point(0, 0), getName());
		}
		
		return(xs_cursor);
	}

	public String getTooltipText()
	{
		return(getName());
	}

	public int getType()
	{
		return(55);
	}

	public boolean isAdd2Toolbar()
	{
		return(true);
	}

	/**
	 * Stored text starts as the control name, so a new button reads "Push button".
	 */
	public void initPropertyStore(DeviceSet ds, FormObject ret, Rectangle rect)
	{
		super.initPropertyStore(ds, ret, rect);
		
		ret.getPropertyStore().addProperty(new PropFgColor(getDefaultFgColor(ds)));
		ret.getPropertyStore().addProperty(new PropText(getName()));
		ret.getPropertyStore().addProperty(new PropTabstop());
		ret.getPropertyStore().addProperty(new PropFont());
		ret.getPropertyStore().addProperty(new PropFontStyle());
	}

	public SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds)
	{
		// The placeholder text from createEmptyPreviewObject is replaced here by the stored text
		// property.
		SCButton ret = (SCButton)createEmptyPreviewObject(fo, previewMode, ds);
		
		super.setPreviewObjectProperty(ret);
		
		ret.setText(fo.getPropertyText());
		ret.setHorizontalAlignment(JButton.CENTER);
		
		// In preview mode 0 the focus ring is not painted.
		if (previewMode == 0)
			ret.setFocusPainted(false);

		return(ret);
	}

	public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds)
	{
		return(new SCButton("Push me", fo, previewMode, ds));
	}

	public Color getDefaultBgColor(DeviceSet ds)
	{
		return(ds.getUIDefaults().getColor("Button.background"));
	}

	public Color getDefaultFgColor(DeviceSet ds)
	{
		return(ds.getUIDefaults().getColor("Button.foreground"));
	}

	/**
	 * Returns false when there is no preview to update; otherwise sets the new text on the preview
	 * button and returns true.
	 */
	public boolean propertyTextChanged(
			APProperty prop, FormObject owner, MainSurveyPanel msp, Object oldValue, Object newValue)
	{
		if (owner.getPreviewObject() == null)
			return(false);

		((JButton)owner.getPreviewObject()).setText((String)newValue);
			
		return(true);
	}
	
}
