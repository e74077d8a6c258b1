// Stand-in for com.jidesoft.grid.TableColumnChooser of the JIDE Grids library (not served on
// Maven Central), on plain Swing.
package com.jidesoft.grid;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * A right click on the table header lists all columns with check boxes; unchecking one hides the
 * column, checking it shows it again at the end. Hidden columns keep their renderers.
 */
public class TableColumnChooser
{
	static final String HIDDEN_COLUMNS = "TableColumnChooser.hiddenColumns";

	public static void install(final JTable table)
	{
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)
					createPopup(table).show(table.getTableHeader(), e.getX(), e.getY());
			}
		});
	}

	static JPopupMenu createPopup(final JTable table)
	{
		JPopupMenu menu = new JPopupMenu();
		for (int i = 0; i < table.getModel().getColumnCount(); i++)
		{
			final int modelIdx = i;
			final JCheckBoxMenuItem item = new JCheckBoxMenuItem(table.getModel().getColumnName(i),
					isColumnVisible(table, i));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					if (item.isSelected())
						showColumn(table, modelIdx);
					else
						hideColumn(table, modelIdx);
				}
			});
			menu.add(item);
		}
		return menu;
	}

	static Map getHidden(JTable table)
	{
		Map m = (Map) table.getClientProperty(HIDDEN_COLUMNS);
		if (m == null)
		{
			m = new HashMap();
			table.putClientProperty(HIDDEN_COLUMNS, m);
		}
		return m;
	}

	public static boolean isColumnVisible(JTable table, int modelIdx)
	{
		return findColumn(table.getColumnModel(), modelIdx) != null;
	}

	static TableColumn findColumn(TableColumnModel cm, int modelIdx)
	{
		for (int i = 0; i < cm.getColumnCount(); i++)
			if (cm.getColumn(i).getModelIndex() == modelIdx)
				return cm.getColumn(i);
		return null;
	}

	/** Hides a column; the last visible column stays. */
	public static void hideColumn(JTable table, int modelIdx)
	{
		TableColumnModel cm = table.getColumnModel();
		TableColumn col = findColumn(cm, modelIdx);
		if (col == null || cm.getColumnCount() <= 1)
			return;
		getHidden(table).put(new Integer(modelIdx), col);
		cm.removeColumn(col);
	}

	public static void showColumn(JTable table, int modelIdx)
	{
		if (isColumnVisible(table, modelIdx))
			return;
		TableColumn col = (TableColumn) getHidden(table).remove(new Integer(modelIdx));
		if (col == null)
		{
			col = new TableColumn(modelIdx);
			col.setHeaderValue(table.getModel().getColumnName(modelIdx));
		}
		table.getColumnModel().addColumn(col);
	}
}
