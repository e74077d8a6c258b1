// Stand-in for com.jidesoft.pane.CollapsiblePanes of the JIDE Components library (not served on
// Maven Central), on plain Swing.
package com.jidesoft.pane;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Stacks CollapsiblePanes top to bottom; expanded panes share the height.
 */
public class CollapsiblePanes extends JPanel
{
	public CollapsiblePanes()
	{
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}
}
