// Stand-in for JIDE Grids com.jidesoft.combobox.PopupPanel (commercial, not on Maven Central):
// the panel a combo box shows in its popup. The project only subclasses it.
package com.jidesoft.combobox;

import javax.swing.JPanel;

public class PopupPanel extends JPanel
{
}
