package com.gb.ap4.gui.manager.common;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer showing dates with milliseconds, e.g. "03/14/2011 09:05:07.123"; other
 * values show as text.
 */
public class DateTimeRenderer extends DefaultTableCellRenderer
{
	/**
	 * One format per renderer; SimpleDateFormat is not thread-safe, so this relies on Swing
	 * rendering on the event thread.
	 */
	private SimpleDateFormat x_format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");

	protected void setValue(Object value)
	{
		if (value instanceof Date)
			setText(x_format.format((Date) value));
		else
			setText(value == null ? "" : value.toString());
	}
}
