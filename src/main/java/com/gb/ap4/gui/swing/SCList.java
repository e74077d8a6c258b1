/*
 * A JList built with no items that carries the FormObject, DeviceSet and preview mode passed at
 * construction, returning each unchanged through the SComponent getters.
 */
package com.gb.ap4.gui.swing;

import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.FormObject;

import javax.swing.JList;

public class SCList extends JList implements SComponent
{
	FormObject x_fo;
	DeviceSet x_ds;
	int x_previewMode;
	
	public SCList(FormObject fo,int previewMode,DeviceSet ds)
	{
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
