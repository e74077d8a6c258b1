/*
 * Drives the activity log page. The Refresh button first applies each SQLFilterPanel in order, and
 * only when every apply succeeds does it hand the current MOActivityLog to the main frame's
 * refreshActivityLog. populateData appends one table row per log item, in the order getLogItems
 * returns them, to the rows already there; clearData empties the model and the details. Selecting
 * a table row rebuilds the details text from that model row and the item's session log. Filter
 * rows live both in x_filters and in x_filtersPanel, and adding or removing a row touches both.
 */
package com.gb.ap4.gui.manager.panels;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.common.APTableModel;
import com.gb.ap4.gui.manager.MOActivityLog;
import com.gb.ap4.gui.manager.ManagementObject;
import com.gb.ap4.gui.manager.SMConfig;
import com.gb.ap4.gui.manager.SMMainFrame;
import com.gb.ap4.gui.manager.common.DateTimeRenderer;
import com.jidesoft.grid.SortableTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The server's activity log: SQL filter rows on top, the log items in a sortable table and the
 * session log of the selected item below it (the activity log details). Refresh asks the server
 * for the items the filters select.
 */
public class MPActivityLog extends JPanel implements ManagementPanel, FilterContainer
{
	private SMMainFrame x_mainFrame;
	private SMConfig x_config;
	private MOActivityLog x_activityLog;
	/**
	 * Filter rows in the order they were added; getSql and applyFilters walk this list, while
	 * x_filtersPanel only shows them.
	 */
	private Vector x_filters = new Vector();
	private JPanel x_filtersPanel = new JPanel();
	private APTableModel x_model = new APTableModel(new Object[0][], MOActivityLog.getTableFields(), -1);
	private SortableTable x_table = new SortableTable(x_model);
	private JTextArea x_details = new JTextArea();
	private JButton x_addFilterButton = new JButton("Add filter", GuiUtil.loadImage("pic24x24/add2.png"));
	private JButton x_refreshButton = new JButton("Refresh");

	public MPActivityLog(SMMainFrame mainFrame, SMConfig config)
	{
		super(new BorderLayout());
		setName(getClass().getName());
		x_mainFrame = mainFrame;
		x_config = config;

		x_filtersPanel.setLayout(new BoxLayout(x_filtersPanel, BoxLayout.Y_AXIS));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		x_addFilterButton.setToolTipText("Add filter");
		buttons.add(x_addFilterButton);
		buttons.add(x_refreshButton);
		JPanel top = new JPanel(new BorderLayout());
		top.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Filter"));
		top.add(x_filtersPanel, BorderLayout.CENTER);
		top.add(buttons, BorderLayout.SOUTH);

		x_table.getColumnModel().getColumn(0).setCellRenderer(new DateTimeRenderer());
		x_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// With auto resize off, the columns keep their own widths and the scroll pane scrolls
		// sideways when they are wider than the view.
		x_table.setAutoResizeMode(SortableTable.AUTO_RESIZE_OFF);
		x_details.setEditable(false);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(x_table), new JScrollPane(x_details));
		// The table takes 70 percent of any extra height and the details take 30.
		split.setResizeWeight(0.7);
		add(top, BorderLayout.NORTH);
		add(split, BorderLayout.CENTER);

		x_addFilterButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				addFilter();
			}
		});
		x_refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// A filter whose apply fails stops the refresh: the server is not asked and the
				// table keeps its rows.
				if (applyFilters())
					x_mainFrame.refreshActivityLog(x_activityLog);
			}
		});
		x_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				// Events sent while the selection is still being dragged are skipped, so the
				// details are built once for the final row.
				if (!e.getValueIsAdjusting())
					showDetails();
			}
		});
		x_table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				if (e.getButton() == MouseEvent.BUTTON3)
				{
					// The menu is the one the main frame builds for its selected management
					// object, not one for the clicked row.
					JPopupMenu menu = x_mainFrame.buildPopupMenu(x_mainFrame.getSelectedManagementObject(), null);
					menu.show(x_table, e.getX(), e.getY());
				}
			}
		});
	}

	public String getPanelId()
	{
		return PANEL_ID_ACTIVITY_LOG;
	}

	public void clearData()
	{
		x_model.clear();
		x_model.fireTableDataChanged();
		x_details.setText("");
	}

	public void populateData(ManagementObject mo)
	{
		// Any other kind of object is ignored and the table is left as it was.
		if (!(mo instanceof MOActivityLog))
			return;
		x_activityLog = (MOActivityLog) mo;
		// Rows are appended, so model row n matches log item n only when the model was empty
		// before; showDetails relies on that match.
		for (Iterator it = x_activityLog.getLogItems().iterator(); it.hasNext();)
			x_model.addRow(((MOActivityLog.ActivityLogItem) it.next()).toVector());
		x_model.fireTableDataChanged();
	}

	public void saveData(ManagementObject mo)
	{
	}

	/** The where-clause of the filters, joined by "and"; "" without filters. */
	public String getSql()
	{
		StringBuffer buf = new StringBuffer();
		for (Iterator it = x_filters.iterator(); it.hasNext();)
		{
			String sql = ((SQLFilterPanel) it.next()).getSql();
			// Filters with no condition are skipped, so no stray "and" appears: rows giving "a=1",
			// "" and "b=2" yield "a=1 and b=2".
			if (sql.length() == 0)
				continue;
			if (buf.length() > 0)
				buf.append(" and ");
			buf.append(sql);
		}
		return buf.toString();
	}

	boolean applyFilters()
	{
		// Stops at the first failing filter; the filters before it keep their newly applied
		// values, and the ones after it are not applied.
		for (Iterator it = x_filters.iterator(); it.hasNext();)
			if (!((SQLFilterPanel) it.next()).apply())
				return false;
		return true;
	}

	public SQLFilterPanel addFilter()
	{
		SQLFilterPanel fp = new SQLFilterPanel(this);
		x_filters.add(fp);
		x_filtersPanel.add(fp);
		// A child added to a panel already on screen is only placed after revalidate lays the rows
		// out again.
		revalidate();
		repaint();
		return fp;
	}

	public void removeDynamicFilter(FilterBasePanel panel)
	{
		// Removing the panel from both the list and the filters panel keeps the dropped row out of
		// the SQL as well as off the screen.
		x_filters.remove(panel);
		x_filtersPanel.remove(panel);
		revalidate();
		repaint();
	}

	/** Model row of the selected item, or -1. */
	public int getSelectedItemIndex()
	{
		// The table can be sorted, so the selected view row is mapped back to its model row.
		return x_table.getActualRowAt(x_table.getSelectedRow());
	}

	void showDetails()
	{
		int idx = getSelectedItemIndex();
		// The check against the number of log items also covers a table holding more rows than the
		// current log.
		if (idx < 0 || x_activityLog == null || idx >= x_activityLog.getLogItems().size())
		{
			x_details.setText("");
			return;
		}
		StringBuffer buf = new StringBuffer();
		String[] fields = MOActivityLog.getTableFields();
		// idx is a model row, and it is used both for the row's fields and for the session log of
		// the same item.
		Vector row = x_model.getRowData(idx);
		for (int i = 0; i < fields.length && i < row.size(); i++)
			buf.append(fields[i]).append(": ").append(row.get(i)).append('\n');
		buf.append("\nSession log:\n").append(x_activityLog.getSessionLogString(idx));
		x_details.setText(buf.toString());
		// Moves the caret to the start so the area shows the top of the text.
		x_details.setCaretPosition(0);
	}
}
