package com.gb.ap4.gui.common;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model over rows of values. A row may hold more values than there are columns: the first
 * value past the last column is the row object (getRowObject), which tables do not show. Column
 * classes follow the value in the first row, so numbers and booleans sort and render as such.
 * Cells are read-only unless setEditable(true) and then only the columns named by
 * setEdibleColumns (all columns when none are named).
 */
public class APTableModel extends AbstractTableModel
{
	private Vector x_rows = new Vector();
	private Object[] x_columnNames;
	private boolean x_editable = false;
	private int[] x_editableColumns = null;

	public APTableModel(Object[][] data, Object[] columnNames, int modelId)
	{
		x_columnNames = columnNames;
		if (data != null)
			for (int i = 0; i < data.length; i++)
				x_rows.add(new Vector(Arrays.asList(data[i])));
	}

	public APTableModel(Object[] columnNames, int rowCount, int modelId)
	{
		x_columnNames = columnNames;
		for (int i = 0; i < rowCount; i++)
			x_rows.add(new Vector());
	}

	public int getRowCount()
	{
		return x_rows.size();
	}

	public int getColumnCount()
	{
		return x_columnNames.length;
	}

	public String getColumnName(int column)
	{
		return String.valueOf(x_columnNames[column]);
	}

	public Class getColumnClass(int column)
	{
		for (int i = 0; i < x_rows.size(); i++)
		{
			Vector row = (Vector) x_rows.get(i);
			if (column < row.size() && row.get(column) != null)
				return row.get(column).getClass();
		}
		return Object.class;
	}

	public Object getValueAt(int row, int column)
	{
		Vector r = (Vector) x_rows.get(row);
		return column < r.size() ? r.get(column) : null;
	}

	public void setValueAt(Object value, int row, int column)
	{
		Vector r = (Vector) x_rows.get(row);
		while (r.size() <= column)
			r.add(null);
		r.set(column, value);
		fireTableCellUpdated(row, column);
	}

	public boolean isCellEditable(int row, int column)
	{
		if (!x_editable)
			return false;
		if (x_editableColumns == null)
			return true;
		for (int i = 0; i < x_editableColumns.length; i++)
			if (x_editableColumns[i] == column)
				return true;
		return false;
	}

	public void setEditable(boolean editable)
	{
		x_editable = editable;
	}

	public void setEdibleColumns(int[] columns)
	{
		x_editableColumns = columns;
	}

	public void addRow(Object[] rowData)
	{
		addRow(new Vector(Arrays.asList(rowData)));
	}

	public void addRow(Vector rowData)
	{
		x_rows.add(rowData);
		fireTableRowsInserted(x_rows.size() - 1, x_rows.size() - 1);
	}

	public void removeRow(int row)
	{
		x_rows.remove(row);
		fireTableRowsDeleted(row, row);
	}

	/**
	 * Replaces row idx; rows are added as needed when idx is past the end.
	 */
	public void setRowData(int row, Object[] rowData)
	{
		int oldCount = x_rows.size();
		while (x_rows.size() <= row)
			x_rows.add(new Vector());
		x_rows.set(row, new Vector(Arrays.asList(rowData)));
		if (row >= oldCount)
			fireTableRowsInserted(oldCount, row);
		else
			fireTableRowsUpdated(row, row);
	}

	/** All values of the row, including a trailing row object. */
	public Vector getRowData(int row)
	{
		return (Vector) x_rows.get(row);
	}

	/** The value just past the last column, or null when the row has none. */
	public Object getRowObject(int row)
	{
		Vector r = getRowData(row);
		return r.size() > getColumnCount() ? r.get(getColumnCount()) : null;
	}

	public void clear()
	{
		x_rows.clear();
		fireTableDataChanged();
	}
}
