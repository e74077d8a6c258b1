package com.gb.ap4.tools.uicolors;

import javax.swing.UIManager;

/**
 * UI colours tool: a window with sample Swing components; its button prints the system colours
 * of the current look and feel as "name" , "#RRGGBB" lines.
 * Usage: UiColors [look and feel class name] (default: the system look and feel)
 */
public class UiColors
{
	public static void main(String[] args) throws Exception
	{
		// This must run before Frame1 is created, because Swing components built earlier keep the
		// previous look and feel.
		UIManager.setLookAndFeel(args.length > 0 ? args[0] : UIManager.getSystemLookAndFeelClassName());
		Frame1 frame = new Frame1();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
