/*
 * A JRadioButton showing the given text that also carries the FormObject, DeviceSet and preview
 * mode passed at construction, returning each unchanged through the SComponent getters.
 */
package com.gb.ap4.gui.swing;

import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.FormObject;

import javax.swing.JRadioButton;

public class SCRadioButton extends JRadioButton implements SComponent
{
	FormObject x_fo;
	DeviceSet x_ds;
	int x_previewMode;
	
	public SCRadioButton(String text,FormObject fo,int previewMode,DeviceSet ds)
	{
		super(text);
		x_fo=fo;
		x_ds=ds;
		x_previewMode=previewMode;
	}

	public FormObject getFormObject()
	{
		return x_fo;
	}

	public DeviceSet getDeviceSet()
	{
		return x_ds;
	}
	
	public int getPreviewMode()
	{
		return x_previewMode;
	}
}
