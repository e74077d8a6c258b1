// Stand-in for com.jidesoft.grid.TableUtils of the JIDE Grids library (not served on Maven
// Central), on plain Swing.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Saves and restores the column layout of a table as text: the visible columns in their order,
 * each as "modelIndex:width", separated by ';'. Columns missing from the text are hidden.
 */
public class TableUtils
{
	public static String getTablePreference(JTable table)
	{
		TableColumnModel cm = table.getColumnModel();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < cm.getColumnCount(); i++)
		{
			TableColumn col = cm.getColumn(i);
			if (i > 0)
				buf.append(';');
			buf.append(col.getModelIndex()).append(':').append(col.getWidth());
		}
		return buf.toString();
	}

	/** Applies a text made by getTablePreference; null, empty or unreadable text changes nothing. */
	public static void setTablePreference(JTable table, String pref)
	{
		if (pref == null || pref.trim().length() == 0)
			return;
		List order = new ArrayList();
		List widths = new ArrayList();
		try
		{
			String[] parts = pref.split(";");
			for (int i = 0; i < parts.length; i++)
			{
				String[] p = parts[i].trim().split(":");
				int idx = Integer.parseInt(p[0].trim());
				if (idx < 0 || idx >= table.getModel().getColumnCount() || order.contains(new Integer(idx)))
					return;
				order.add(new Integer(idx));
				widths.add(new Integer(p.length > 1 ? Integer.parseInt(p[1].trim()) : -1));
			}
		}
		catch (Exception ex)
		{
			return;
		}
		if (order.isEmpty())
			return;
		for (int m = 0; m < table.getModel().getColumnCount(); m++)
			if (!order.contains(new Integer(m)))
				TableColumnChooser.hideColumn(table, m);
		TableColumnModel cm = table.getColumnModel();
		for (int i = 0; i < order.size(); i++)
		{
			int idx = ((Integer) order.get(i)).intValue();
			TableColumnChooser.showColumn(table, idx);
			TableColumn col = TableColumnChooser.findColumn(cm, idx);
			int from = -1;
			for (int k = 0; k < cm.getColumnCount(); k++)
				if (cm.getColumn(k) == col)
					from = k;
			if (from != i && from >= 0 && i < cm.getColumnCount())
				cm.moveColumn(from, i);
			int w = ((Integer) widths.get(i)).intValue();
			if (w > 0)
				col.setPreferredWidth(w);
		}
	}
}
