// Stand-in for JIDE Grids com.jidesoft.grid.PropertyTable (commercial, not on Maven Central):
// a JTable over a PropertyTableModel. Values are shown through the converters of
// ObjectConverterManager for the property's type and converter context, and edited with the
// editor CellEditorManager gives for the property's type and editor context.
package com.jidesoft.grid;

import com.jidesoft.converter.ObjectConverterManager;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class PropertyTable extends JTable
{
	static
	{
		ObjectConverterManager.initDefaultConverter();
	}

	private final DefaultTableCellRenderer _renderer = new DefaultTableCellRenderer()
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Property p = getPropertyTableModel().getPropertyAt(row);
			Object shown = value;
			if (p != null && column == 1)
				shown = p.hasValue() ? ObjectConverterManager.toString(value, p.getType(), p.getConverterContext()) : "";
			super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
			setFont(getFont().deriveFont(p == null ? Font.BOLD : Font.PLAIN));
			return this;
		}
	};

	public PropertyTable(PropertyTableModel model)
	{
		super(model);
		setRowHeight(20);
		addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				int row = rowAtPoint(e.getPoint());
				if (row >= 0 && getPropertyTableModel().getPropertyAt(row) == null)
					getPropertyTableModel().toggleCategory(row);
			}
		});
	}

	public PropertyTableModel getPropertyTableModel()
	{
		return (PropertyTableModel) getModel();
	}

	public void expandFirstLevel()
	{
		getPropertyTableModel().expandFirstLevel();
	}

	public TableCellRenderer getCellRenderer(int row, int column)
	{
		return _renderer;
	}

	public TableCellEditor getCellEditor(int row, int column)
	{
		final Property p = getPropertyTableModel().getPropertyAt(row);
		if (p != null)
		{
			CellEditor ce = CellEditorManager.getEditor(p.getType(), p.getEditorContext());
			if (ce instanceof TableCellEditor)
				return (TableCellEditor) ce;
			// text editor: the text is turned into the property's type by its converter
			return new DefaultCellEditor(new JTextField())
			{
				public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int r, int c)
				{
					return super.getTableCellEditorComponent(table, ObjectConverterManager.toString(value, p.getType(), p.getConverterContext()), isSelected, r, c);
				}

				public Object getCellEditorValue()
				{
					return ObjectConverterManager.fromString((String) super.getCellEditorValue(), p.getType(), p.getConverterContext());
				}
			};
		}
		return super.getCellEditor(row, column);
	}
}
