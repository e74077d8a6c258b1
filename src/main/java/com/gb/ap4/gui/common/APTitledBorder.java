package com.gb.ap4.gui.common;

import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Titled border whose title can be greyed out on its own, independently of the component it
 * surrounds: a disabled border draws its title in the disabled label colour.
 */
public class APTitledBorder extends TitledBorder
{
	boolean x_enabled = true;

	public APTitledBorder(Border border, String title)
	{
		super(border, title);
	}

	public void setEnabled(boolean enabled)
	{
		// Only stores the flag; the title changes colour on the next paint.
		x_enabled = enabled;
	}

	public Color getTitleColor()
	{
		if (x_enabled)
			return super.getTitleColor();
		// Falls back to gray when the look and feel defines no disabled label colour.
		Color c = UIManager.getColor("Label.disabledForeground");
		return c != null ? c : Color.gray;
	}
}
