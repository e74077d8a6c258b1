// Stand-in for JIDE Grids com.jidesoft.grid.PropertyTableModel (commercial, not on Maven Central):
// a two-column table model (name, value) over a list of Property objects, grouped under
// category rows that can be expanded and collapsed.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PropertyTableModel extends AbstractTableModel
{
	private final LinkedHashMap<String, List<Property>> _categories = new LinkedHashMap<String, List<Property>>();
	private final HashSet<String> _expanded = new HashSet<String>();
	private final ArrayList<Object> _rows = new ArrayList<Object>(); // category names and properties

	public PropertyTableModel(List list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			Property p = (Property) list.get(i);
			String cat = p.getCategory() == null ? "" : p.getCategory();
			List<Property> l = _categories.get(cat);
			if (l == null)
			{
				l = new ArrayList<Property>();
				_categories.put(cat, l);
			}
			l.add(p);
		}
		refresh();
	}

	private void refresh()
	{
		_rows.clear();
		for (String cat : _categories.keySet())
		{
			_rows.add(cat);
			if (_expanded.contains(cat))
				_rows.addAll(_categories.get(cat));
		}
		fireTableDataChanged();
	}

	public void expandFirstLevel()
	{
		_expanded.addAll(_categories.keySet());
		refresh();
	}

	public void toggleCategory(int row)
	{
		Object o = _rows.get(row);
		if (o instanceof String)
		{
			if (!_expanded.remove(o))
				_expanded.add((String) o);
			refresh();
		}
	}

	/**
	 * @return the property shown in the row, or null for a category row
	 */
	public Property getPropertyAt(int row)
	{
		Object o = _rows.get(row);
		return o instanceof Property ? (Property) o : null;
	}

	public int getRowCount()
	{
		return _rows.size();
	}

	public int getColumnCount()
	{
		return 2;
	}

	public String getColumnName(int column)
	{
		return column == 0 ? "Property" : "Value";
	}

	public Object getValueAt(int row, int column)
	{
		Property p = getPropertyAt(row);
		if (p == null)
			return column == 0 ? _rows.get(row) : null;
		return column == 0 ? p.getDisplayName() : p.getValue();
	}

	public boolean isCellEditable(int row, int column)
	{
		return column == 1 && getPropertyAt(row) != null;
	}

	public void setValueAt(Object value, int row, int column)
	{
		Property p = getPropertyAt(row);
		if (p != null && column == 1)
		{
			p.setValue(value);
			fireTableRowsUpdated(row, row);
		}
	}
}
