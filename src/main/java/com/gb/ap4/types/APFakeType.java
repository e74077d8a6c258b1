/*
 * Defines a placeholder control type with type code 0 and the name "< no control >". It never
 * appears on the toolbar and is never allowed. Its preview, cursor, icon, tooltip and event
 * methods each throw a RuntimeException, so callers may rely only on getName, getType,
 * isAdd2Toolbar and isAllowed.
 */
package com.gb.ap4.types;

import com.gb.ap4.gui.swing.SComponent;

import java.awt.Cursor;

import javax.swing.ImageIcon;

public class APFakeType extends APControl {

	@Override
	public SComponent createEmptyPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
		throw new RuntimeException("Invalid operations createEmptyPreviewObject");
	}

	@Override
	public SComponent createPreviewObject(FormObject fo, int previewMode, DeviceSet ds) {
		throw new RuntimeException("Invalid operations createPreviewObject");
	}

	@Override
	public EventDescriptor[] getAvailableEvents(FormObject fo) {
		throw new RuntimeException("Invalid operations EventDescriptor");
	}

	@Override
	public Cursor getCursor() {
		throw new RuntimeException("Invalid operations getCursor");
	}

	@Override
	public String getName() {
		return "< no control >";
	}

	@Override
	public ImageIcon getToolbarIcon() {
		throw new RuntimeException("Invalid operations getToolbarIcon");
	}

	@Override
	public String getTooltipText() {
		throw new RuntimeException("Invalid operations getTooltipText");
	}

	@Override
	public int getType() {
		// Type 0 is not in APForm's list of controls that can be added.
		return 0;
	}

	@Override
	public boolean isAdd2Toolbar() {
		return false;
	}

	@Override
	public boolean isAllowed() {
		return false;
	}

}
