package com.gb.ap4.gui.plaf.win;

import javax.swing.UIDefaults;
import javax.swing.plaf.basic.BasicLookAndFeel;

/**
 * Look and feel of the Windows preview devices. It draws with the Basic delegates in the classic
 * Windows system colours, which are fixed here rather than read from the machine, so a survey
 * gets the same control colours on any system, and headless on the server too. Table headers use
 * WindowsTableHeaderUI.
 */
public class WindowsLookAndFeel extends BasicLookAndFeel
{
	private static WindowsLookAndFeel xs_instance = null;

	/** name, colour pairs of the classic Windows scheme */
	static final String[] WINDOWS_SYSTEM_COLORS = {
		"desktop", "#3A6EA5",
		"activeCaption", "#0A246A",
		"activeCaptionText", "#FFFFFF",
		"activeCaptionBorder", "#D4D0C8",
		"inactiveCaption", "#808080",
		"inactiveCaptionText", "#D4D0C8",
		"inactiveCaptionBorder", "#D4D0C8",
		"window", "#FFFFFF",
		"windowBorder", "#000000",
		"windowText", "#000000",
		"menu", "#D4D0C8",
		"menuText", "#000000",
		"text", "#FFFFFF",
		"textText", "#000000",
		"textHighlight", "#0A246A",
		"textHighlightText", "#FFFFFF",
		"textInactiveText", "#808080",
		"control", "#D4D0C8",
		"controlText", "#000000",
		"controlHighlight", "#D4D0C8",
		"controlLtHighlight", "#FFFFFF",
		"controlShadow", "#808080",
		"controlDkShadow", "#404040",
		"scrollbar", "#D4D0C8",
		"info", "#FFFFE1",
		"infoText", "#000000",
	};

	private UIDefaults x_defaults = null;

	/**
	 * Synchronized so concurrent callers share one instance.
	 */
	public static synchronized WindowsLookAndFeel getInstance()
	{
		if (xs_instance == null)
			xs_instance = new WindowsLookAndFeel();
		return xs_instance;
	}

	public String getName()
	{
		return "Windows preview";
	}

	public String getID()
	{
		return "APWindows";
	}

	public String getDescription()
	{
		return "Classic Windows colours for the Windows preview devices";
	}

	public boolean isNativeLookAndFeel()
	{
		return false;
	}

	public boolean isSupportedLookAndFeel()
	{
		return true;
	}

	/**
	 * The defaults are built once and shared: every control of every survey reads its default
	 * colours from them.
	 */
	public synchronized UIDefaults getDefaults()
	{
		// BasicLookAndFeel builds a new table on every call, running the init methods. Caching
		// runs them once, and any change to the returned table reaches every user.
		if (x_defaults == null)
			x_defaults = super.getDefaults();
		return x_defaults;
	}

	protected void initClassDefaults(UIDefaults table)
	{
		super.initClassDefaults(table);
		// Swing looks up the UI class under this key and calls its static createUI.
		table.put("TableHeaderUI", WindowsTableHeaderUI.class.getName());
	}

	protected void initSystemColorDefaults(UIDefaults table)
	{
		// false means the colours come from the array as given, not from the machine's desktop.
		loadSystemColors(table, WINDOWS_SYSTEM_COLORS, false);
	}
}
