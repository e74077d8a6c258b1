// Stand-in for JIDE Grids com.jidesoft.grid.DateCellEditor (commercial, not on Maven Central):
// a table cell editor for Date and Calendar values that edits through a DateComboBox.
package com.jidesoft.grid;

import com.jidesoft.combobox.DateComboBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class DateCellEditor extends AbstractCellEditor implements TableCellEditor
{
	protected DateComboBox _dateComboBox;
	private boolean _calendar;
	private boolean _loading;

	public DateCellEditor()
	{
	}

	/**
	 * Subclasses return their own combo box, for example one with another popup panel
	 */
	protected DateComboBox createDateComboBox()
	{
		return new DateComboBox();
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		if (_dateComboBox == null)
		{
			_dateComboBox = createDateComboBox();
			_dateComboBox.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (!_loading)
						stopCellEditing();
				}
			});
		}
		// the value goes back as the property's type: Calendar or Date
		Property p = table instanceof PropertyTable ? ((PropertyTable) table).getPropertyTableModel().getPropertyAt(row) : null;
		_calendar = p != null && p.getType() != null ? Calendar.class.isAssignableFrom(p.getType()) : value instanceof Calendar;
		_loading = true;
		if (value instanceof Calendar)
			_dateComboBox.setDate(((Calendar) value).getTime());
		else if (value instanceof Date)
			_dateComboBox.setDate((Date) value);
		else
			_dateComboBox.setDate(null);
		_loading = false;
		return _dateComboBox;
	}

	public boolean stopCellEditing()
	{
		if (_dateComboBox != null)
			_dateComboBox.hidePopup();
		return super.stopCellEditing();
	}

	public void cancelCellEditing()
	{
		if (_dateComboBox != null)
			_dateComboBox.hidePopup();
		super.cancelCellEditing();
	}

	/**
	 * The combo's date, as a Calendar when the edited property or value is one
	 */
	public Object getCellEditorValue()
	{
		Date d = _dateComboBox == null ? null : _dateComboBox.getDate();
		if (d == null || !_calendar)
			return d;
		GregorianCalendar c = new GregorianCalendar();
		c.setTime(d);
		return c;
	}
}
