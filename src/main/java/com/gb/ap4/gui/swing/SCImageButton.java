/*
 * A JButton created with empty text that carries the FormObject, DeviceSet and preview mode passed
 * at construction, returning each unchanged through the SComponent getters.
 */
package com.gb.ap4.gui.swing;

import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.FormObject;

import javax.swing.JButton;

public class SCImageButton extends JButton implements SComponent
{
	FormObject x_fo;
	DeviceSet x_ds;
	int x_previewMode;
	
	public SCImageButton(FormObject fo,int previewMode,DeviceSet ds)
	{
		super("");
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
