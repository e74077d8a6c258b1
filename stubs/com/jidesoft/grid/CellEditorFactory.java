// Stand-in for JIDE Grids com.jidesoft.grid.CellEditorFactory (commercial, not on Maven Central):
// creates a cell editor for CellEditorManager.
package com.jidesoft.grid;

import javax.swing.CellEditor;

public interface CellEditorFactory
{
	CellEditor create();
}
