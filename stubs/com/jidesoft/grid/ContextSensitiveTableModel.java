// Stand-in for com.jidesoft.grid.ContextSensitiveTableModel of the JIDE Grids library (not
// served on Maven Central).
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;

import javax.swing.table.TableModel;

/**
 * A table model that names, per cell, the class and the converter context used to show it.
 */
public interface ContextSensitiveTableModel extends TableModel
{
	public Class getCellClassAt(int row, int column);

	public ConverterContext getConverterContextAt(int row, int column);
}
