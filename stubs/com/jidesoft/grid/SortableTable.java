// Stand-in for com.jidesoft.grid.SortableTable of the JIDE Grids library (not served on Maven
// Central), on plain Swing.
package com.jidesoft.grid;

import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.ObjectConverterManager;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Table whose rows sort by a column: a click on a header sorts by that column, a second click
 * reverses the order. Row numbers of the table are sorted rows; getActualRowAt gives the row of
 * the model the table was made with. Numbers other than integers show through the converters
 * registered with ObjectConverterManager.
 */
public class SortableTable extends JTable
{
	public SortableTable(TableModel model)
	{
		super(model instanceof SortableTableModel ? model : new SortableTableModel(model));
		getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e)
			{
				if (e.getButton() != MouseEvent.BUTTON1)
					return;
				int viewCol = columnAtPoint(e.getPoint());
				if (viewCol < 0)
					return;
				int col = convertColumnIndexToModel(viewCol);
				SortableTableModel m = getSortableTableModel();
				// A click sorts by this one column only; JIDE's SortableTable can also sort by
				// several columns at once.
				sortColumn(col, m.getSortingColumn() != col || !m.isAscending());
			}
		});
		setDefaultRenderer(Double.class, new ConverterRenderer());
		setDefaultRenderer(Float.class, new ConverterRenderer());
		setDefaultRenderer(Object.class, new ConverterRenderer());
	}

	public SortableTableModel getSortableTableModel()
	{
		return (SortableTableModel) getModel();
	}

	public void sortColumn(int column)
	{
		sortColumn(column, true);
	}

	public void sortColumn(int column, boolean ascending)
	{
		getSortableTableModel().sortColumn(column, ascending);
		getTableHeader().repaint();
	}

	/** Row of the actual model shown at table row; -1 stays -1. */
	public int getActualRowAt(int row)
	{
		return getSortableTableModel().getActualRowAt(row);
	}

	/** Shows floating point numbers as the registered converter formats them. */
	class ConverterRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
		{
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			if (value instanceof Double || value instanceof Float)
			{
				ConverterContext ctx = null;
				TableModel actual = getSortableTableModel().getActualModel();
				if (actual instanceof ContextSensitiveTableModel)
					ctx = ((ContextSensitiveTableModel) actual).getConverterContextAt(getActualRowAt(row),
							convertColumnIndexToModel(column));
				setText(ObjectConverterManager.toString(value, value.getClass(), ctx));
				setHorizontalAlignment(RIGHT);
			}
			else
				setHorizontalAlignment(value instanceof Number ? RIGHT : LEFT);
			return c;
		}
	}
}
