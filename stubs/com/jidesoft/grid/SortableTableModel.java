// Stand-in for com.jidesoft.grid.SortableTableModel of the JIDE Grids library (not served on
// Maven Central): a sorting view over another table model, on plain Swing.
package com.jidesoft.grid;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of the actual model in the order of one sort column. Row numbers of this model
 * are sorted rows; getActualRowAt turns one into the row of the actual model.
 */
public class SortableTableModel extends AbstractTableModel implements TableModelListener
{
	private TableModel x_actual;
	private Integer[] x_index = new Integer[0];
	private int x_sortColumn = -1;
	private boolean x_ascending = true;

	public SortableTableModel(TableModel actual)
	{
		x_actual = actual;
		actual.addTableModelListener(this);
		resort();
	}

	public TableModel getActualModel()
	{
		return x_actual;
	}

	public int getRowCount()
	{
		return x_actual.getRowCount();
	}

	public int getColumnCount()
	{
		return x_actual.getColumnCount();
	}

	public String getColumnName(int column)
	{
		return x_actual.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
		return x_actual.getColumnClass(column);
	}

	public Object getValueAt(int row, int column)
	{
		return x_actual.getValueAt(getActualRowAt(row), column);
	}

	public void setValueAt(Object value, int row, int column)
	{
		x_actual.setValueAt(value, getActualRowAt(row), column);
	}

	public boolean isCellEditable(int row, int column)
	{
		return x_actual.isCellEditable(getActualRowAt(row), column);
	}

	/** Row of the actual model shown at sorted row; -1 stays -1. */
	public int getActualRowAt(int row)
	{
		if (row < 0)
			return row;
		if (x_index.length != x_actual.getRowCount())
			resort();
		return row < x_index.length ? x_index[row].intValue() : row;
	}

	public int getSortingColumn()
	{
		return x_sortColumn;
	}

	public boolean isAscending()
	{
		return x_ascending;
	}

	public void sortColumn(int column, boolean ascending)
	{
		x_sortColumn = column;
		x_ascending = ascending;
		resort();
		fireTableDataChanged();
	}

	public void tableChanged(TableModelEvent e)
	{
		resort();
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
			fireTableStructureChanged();
		else
			fireTableDataChanged();
	}

	void resort()
	{
		int n = x_actual.getRowCount();
		Integer[] idx = new Integer[n];
		for (int i = 0; i < n; i++)
			idx[i] = new Integer(i);
		final int col = x_sortColumn;
		if (col >= 0 && col < x_actual.getColumnCount())
		{
			Arrays.sort(idx, new Comparator() {
				public int compare(Object o1, Object o2)
				{
					int r = compareValues(x_actual.getValueAt(((Integer) o1).intValue(), col),
							x_actual.getValueAt(((Integer) o2).intValue(), col));
					return x_ascending ? r : -r;
				}
			});
		}
		x_index = idx;
	}

	/** Nulls first; values of one comparable class by their order; others by text, ignoring case. */
	public static int compareValues(Object v1, Object v2)
	{
		if (v1 == v2)
			return 0;
		if (v1 == null)
			return -1;
		if (v2 == null)
			return 1;
		if (v1 instanceof Comparable && v1.getClass() == v2.getClass())
			return ((Comparable) v1).compareTo(v2);
		if (v1 instanceof Number && v2 instanceof Number)
			return Double.compare(((Number) v1).doubleValue(), ((Number) v2).doubleValue());
		return v1.toString().compareToIgnoreCase(v2.toString());
	}
}
