package com.gb.ap4.gui.manager.common;

import com.gb.ap4.gui.common.MyGlassPane;

import java.awt.Component;

/**
 * Glass pane of the manager window, put up while long work (log analysis) runs.
 */
public class GlassPane extends MyGlassPane
{
	/**
	 * All behaviour comes from MyGlassPane; the owner is passed through unchanged.
	 */
	public GlassPane(Component owner)
	{
		super(owner);
	}
}
