/*
 * A JTable that starts from a fresh empty DefaultTableModel and DefaultTableColumnModel, so rows
 * and columns are added later through them. It also carries the FormObject, DeviceSet and preview
 * mode passed at construction, returning each through the SComponent getters.
 */
package com.gb.ap4.gui.swing;

import com.gb.ap4.types.DeviceSet;
import com.gb.ap4.types.FormObject;

import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;

public class SCTable extends JTable implements SComponent
{
	FormObject x_fo;
	DeviceSet x_ds;
	int x_previewMode;
	
	public SCTable(FormObject fo,int previewMode,DeviceSet ds)
	{
		super(new DefaultTableModel(),new DefaultTableColumnModel());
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
