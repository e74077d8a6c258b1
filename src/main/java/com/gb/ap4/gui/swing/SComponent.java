/*
 * Gives callers the form object, device set and preview mode of any wrapped Swing component.
 */
package com.gb.ap4.gui.swing;

import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.FormObject;

public interface SComponent
{
	public FormObject getFormObject();
	public DeviceSet getDeviceSet();
	public int getPreviewMode();
}
