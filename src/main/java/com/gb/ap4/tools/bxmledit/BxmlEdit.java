package com.gb.ap4.tools.bxmledit;

import java.io.File;

/**
 * BXML editor: shows a binary BXML file as a tree for viewing and editing.
 * Usage: BxmlEdit [file.bxml] (the file is opened at start; Open in the window picks another)
 */
public class BxmlEdit
{
	public static void main(String[] args)
	{
		BEMainFrame frame = new BEMainFrame();
		// null centres the window on the screen.
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		// Only the first argument is used; more are ignored.
		if(args.length > 0)
			frame.openNewDialog(new File(args[0]));
	}
}
