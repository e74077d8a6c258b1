/*
 * Swing panel that shows sessions taken from a log-analyzer management object in three collapsible
 * sections: a filter section, a statistics section, and a split view with sessions on top and the
 * commands of the selected session below. populateData reads the session list and keeps each
 * session that every dynamic filter panel accepts. It adds each kept session as a table row,
 * stores it in x_logItems under its row index and adds it to the statistics totals. Selecting or
 * clicking a session refills the details table from that map; right-clicking a command can load
 * its transaction files from a chosen folder and show them in a preview dialog. The Apply button
 * and date changes reach actionPerformed, which applies the filter panels first and then reruns
 * populateData later on the event thread with the same source.
 */
package com.gb.ap4.gui.manager.panels;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.FileUtil;
import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.gui.common.APTableModel;
import com.gb.ap4.gui.manager.ManagementObject;
import com.gb.ap4.gui.manager.SMConfig;
import com.gb.ap4.gui.manager.SMMainFrame;
import com.gb.ap4.gui.manager.dialogs.TransactionPreviewDialog;
import com.gb.ap4.gui.manager.loganalyzer.MOLogAnalyzer;
import com.gb.ap4.gui.manager.loganalyzer.MOLogAnalyzerBase;
import com.gb.ap4.gui.manager.loganalyzer.model.CommandItem;
import com.gb.ap4.gui.manager.loganalyzer.model.SessionItem;
import com.jidesoft.combobox.DateComboBox;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.pane.CollapsiblePanes;
import com.jidesoft.spinner.DateSpinner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Serves as its own listener: actionPerformed handles the date combo and the Apply button, and the
 * column-model callbacks store column preferences in the config.
 */
public class MPLogAnalyzer 
extends JPanel 
implements ManagementPanel, TableColumnModelListener, ActionListener, FilterContainer
{
	// Const.
	private final static int MAX_FILTER_PANELS  = 2;
	/**
	 * Caps how many filter rows DFBasePanel sizes itself for; past this count the dynamic filter
	 * scroll pane scrolls instead of growing.
	 */
	private final static int PREFFERED_VISIBLE_FILTER_PANELS = 2;
	/**
	 * The period constants index LogPeriodNames, and LOG_PERIOD_TOTAL sizes that array.
	 */
	private final static int LOG_PERIOD_DAY   = 0;
	private final static int LOG_PERIOD_WEEK  = 1;
	private final static int LOG_PERIOD_MONTH = 2;
	private final static int LOG_PERIOD_OTHER = 3;
	private final static int LOG_PERIOD_TOTAL = 4;
	private final static String[] LogPeriodNames = new String[LOG_PERIOD_TOTAL];
	static
	{
		LogPeriodNames[LOG_PERIOD_DAY]   = "Day";
		LogPeriodNames[LOG_PERIOD_WEEK]  = "Week";
		LogPeriodNames[LOG_PERIOD_MONTH] = "Month";
		// Left empty so that updateInfo adds no bracketed period name to the title for this
		// period.
		LogPeriodNames[LOG_PERIOD_OTHER] = "";
	};
	
	/**
	 * Construction order matters: x_mainFrame and the info label must exist before updateInfo
	 * reads them, both log panes must exist before createSessionsPane joins them, and
	 * createFilterPane must create the filter buttons before updateDynamicFilterButtons enables or
	 * disables them.
	 */
	public MPLogAnalyzer(SMMainFrame mainFrame, SMConfig config)
	{
		setName(getClass().getName());
		
		x_mainFrame = mainFrame;
		x_config = config;
 		
		// Activity log info panel
		x_infoLabel = new JLabel("");
		
		x_infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		x_infoPanel.add(x_infoLabel);
		
		// Fill the labels with values
    	updateInfo();
		
    	// Filter panel
		x_filterPane = createFilterPane("Filter");

		// Statistics panel
		x_statisticsPane = createStatisticsPane("Statistics");

		// Activity log panel
		x_activityLogPane = createSessionLogPane("Sessions");
		
		// Actions log panel
		x_deviceLogPane = createSessionDetailsLogPane("Session Details");

		// Sessions panel
		x_sessionsPane = createSessionsPane(x_activityLogPane, x_deviceLogPane);

		// CollapsiblePanes
		CollapsiblePanes collapsiblePanes = new CollapsiblePanes();
		collapsiblePanes.setOpaque(true);
		collapsiblePanes.add(x_filterPane);
		collapsiblePanes.add(x_statisticsPane);
		collapsiblePanes.add(x_sessionsPane);
		
		// ScrollPane
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(collapsiblePanes);

		this.setLayout(new BorderLayout(0, 0));
		this.add(scrollPane, BorderLayout.CENTER);
		
		// Final settings
		updateDynamicFilterButtons();
	}
	
 
	
	private CollapsiblePane createFilterPane(String title)
	{
		// Filter panel
		SimpleDateFormat sdFmt = new SimpleDateFormat("HH:mm:SSS");
		// Date combo panel
		JPanel dateComboPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        x_dateCombo = new DateComboBox();
        x_dateCombo.setShowNoneButton(false);
        x_dateCombo.setDate(new Date());
        // The panel itself listens, so a date change reaches actionPerformed with the
        // "comboBoxChanged" command and triggers a reload.
        x_dateCombo.addActionListener(this);
        dateComboPanel.add(x_dateCombo);
        // The time panel
        x_useTimeCheckBox = new JCheckBox();
		try
		{
			// The two spinners start at the widest range of the day, so turning on the time check
			// box without editing them keeps the whole day.
			x_fromTimeSpinner = new DateSpinner("HH:mm:SSS", sdFmt.parse("00:00:000"));
			x_toTimeSpinner   = new DateSpinner("HH:mm:SSS", sdFmt.parse("23:59:999"));
		}
		catch (ParseException e) { e.printStackTrace(); } // Should never happen
		JPanel dateTimePanel = new JPanel();
		dateTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		JPanel timePanel = new JPanel();
		timePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		timePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Time"));
		timePanel.add(x_useTimeCheckBox);
		timePanel.add(x_fromTimeSpinner);
		timePanel.add(x_toTimeSpinner);
		
		// Dynamic filter buttons
		x_addFilterButton = new JButton(GuiUtil.loadImage("pic24x24/add2.png"));
		x_addFilterButton.setPreferredSize(new Dimension(32, 32));
		x_addFilterButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) { addDynamicFilter(); }
		});
		x_removeAllFiltersButton = new JButton(GuiUtil.loadImage("pic24x24/garbage.png"));
		x_removeAllFiltersButton.setPreferredSize(new Dimension(32, 32));
		x_removeAllFiltersButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) { removeAllFilters(); }
		});
		JPanel dfButtonsPanel = new JPanel();
		dfButtonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		dfButtonsPanel.add(x_addFilterButton);
		dfButtonsPanel.add(x_removeAllFiltersButton);		
		
		// Container for the dynamic filter panels
		x_dynamicFilterContainer = new JPanel();
		// The filter container shares x_dynamicFilterContainerLayout with
		// addToDynamicFilterContainer, which sets each child's constraints directly on this
		// layout.
		x_dynamicFilterContainer.setLayout(x_dynamicFilterContainerLayout);
		// Filler (to attach all panels to top side of container)
		JPanel filler = new JPanel();
		filler.setPreferredSize(new Dimension(1, 1));
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		// REMAINDER in both directions plus weighty 1 lets the filler take all spare height, so
		// the filter rows above it stay packed at the top.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = GridBagConstraints.REMAINDER;
		c.weighty = 1.0;

		// The filler goes in first at index 0; addFilterPanel later inserts each filter just
		// before it, so the filler always stays the last child.
		addToDynamicFilterContainer(filler, c, 0);
		
		x_dynamicFilterScrollPane = new JScrollPane();
		x_dynamicFilterScrollPane.getViewport().add(x_dynamicFilterContainer); 
		x_dynamicFilterScrollPane.setBorder(BorderFactory.createEmptyBorder());
		
		x_dynamicFilterBasePanel = new DFBasePanel(); 
		x_dynamicFilterBasePanel.add(dfButtonsPanel, BorderLayout.NORTH);
		x_dynamicFilterBasePanel.add(x_dynamicFilterScrollPane, BorderLayout.CENTER);
		// Hidden while there are no filters; addDynamicFilter, removeDynamicFilter and
		// removeAllFilters switch it according to x_filterPanels.
		x_dynamicFilterScrollPane.setVisible(false);
		// Add the buttons panel
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		x_applyButton = new JButton("Apply");
		x_applyButton.setActionCommand("apply");
		// The "apply" command is one of the two commands actionPerformed reacts to.
		x_applyButton.addActionListener(this);
		buttonsPanel.add(x_applyButton);
		// Put all together
		JPanel allFiltersPanel = new JPanel();
		allFiltersPanel.setLayout(new BorderLayout());
		allFiltersPanel.add(x_dynamicFilterBasePanel, BorderLayout.CENTER);
		allFiltersPanel.add(buttonsPanel, BorderLayout.SOUTH);
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(new Dimension(Integer.MAX_VALUE, 210));
		scrollPane.getViewport().add(allFiltersPanel);

		CollapsiblePane pane = new CollapsiblePane(title);
		pane.setContentPane(allFiltersPanel);
		pane.setEmphasized(true);
		// The filter section starts collapsed; the statistics and sessions sections are left in
		// their default state.
		pane.collapse(true);
		
		return pane;
	}

	
	
	private CollapsiblePane createStatisticsPane(String title)
	{
		// Statistics panel
		JPanel statPanel = new JPanel();
		statPanel.setMaximumSize(new Dimension(200, Integer.MAX_VALUE));
		statPanel.setLayout(new GridBagLayout());
		int line = 0;
		// Column 0 holds devices, users and sessions, and column 1 holds connections, commands and
		// traffic; line restarts at 0 for the second column.
		x_uniqueDevices = addLabelValue("Unique Devices:", statPanel, 0, line++, new Insets(2, 2, 2, 2));
		x_users = addLabelValue("Users:", statPanel, 0, line++, new Insets(2, 2, 2, 2));
		x_syncSessions = addLabelValue("Sync Sessions:", statPanel, 0, line++, new Insets(2, 2, 2, 2));
		line = 0;
		x_connections = addLabelValue("Connections:", statPanel, 1, line++, new Insets(2, 2, 2, 2));
		x_commands = addLabelValue("Commands:", statPanel, 1, line++, new Insets(2, 2, 2, 2));
		x_trafficInfo = addLabelValue("Traffic:", statPanel, 1, line++, new Insets(2, 2, 2, 2));
		// Grid column 2 lies between the label/value pairs of column 0 (grid 0–1) and column 1
		// (grid 3–4); this 60-pixel spacer spans their three rows.
		addVSpacer(60, statPanel, 2, 0, 3);
		// line is 3 here after the second column, so the spacer row sits below all statistics and
		// takes the spare height across 6 grid columns.
		addSpacer(statPanel, line++, 6);
		
		JPanel basePanel = new JPanel();
		basePanel.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		basePanel.setLayout(new BoxLayout(basePanel, BoxLayout.X_AXIS));
		basePanel.add(statPanel);
		basePanel.add(Box.createHorizontalGlue());
		
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(new Dimension(Integer.MAX_VALUE, 70));
		scrollPane.getViewport().add(basePanel);

		CollapsiblePane pane = new CollapsiblePane(title);
		pane.setContentPane(scrollPane);
		pane.setEmphasized(true);
		
		return pane;
	}
	

	
	private JPanel createSessionLogPane(String title)
	{
		// Create table
		x_sessionLogTable = new SortableTable(x_sessionLogTableModel);
		// Set the proper renderers to the columns
		for (int i = 0; i < SessionItem.getCellRendererCount(); i++)
		{
			// Renderers come from SessionItem by column index; a null leaves the table's default
			// renderer on that column.
			DefaultTableCellRenderer renderer = SessionItem.getCellRenderer(i);
			if (renderer != null)
				x_sessionLogTable.getColumnModel().getColumn(i).setCellRenderer(renderer);
		}
		
		TableColumnChooser.install(x_sessionLogTable);
		// Saved column order and widths are restored before this panel registers as column
		// listener, so the save handlers only react to changes made afterwards.
		TableUtils.setTablePreference(x_sessionLogTable, x_config.getActivityLogPanelTableHeaderProperties());
		x_sessionLogTable.getColumnModel().addColumnModelListener(this);
		
		// The table and its scroll pane each get an adapter, so right clicks on rows and on empty
		// space below them both open the context menu.
		x_sessionLogTable.addMouseListener(new ContextMenuMouseAdapter(x_sessionLogTable));
		// Add table
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(new Dimension(Integer.MAX_VALUE, 300));
		scrollPane.getViewport().add(x_sessionLogTable.getTableHeader());
		scrollPane.getViewport().add(x_sessionLogTable);
		scrollPane.addMouseListener(new ContextMenuMouseAdapter(scrollPane));

		JPanel pane = new JPanel(new BorderLayout());
		
		pane.add(scrollPane, BorderLayout.CENTER);
		// Handle
		x_sessionLogTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Any change of the single selection, including one caused by reloading, refills the
		// details table.
		x_sessionLogTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Fill actions log
				updateActionsLog();
			}
		});
		
		return pane;
	}

	
	private JPanel createSessionDetailsLogPane(String title)
	{
		// Create table
		x_sessionDetailsLogTable = new SortableTable(x_sessionDetailsLogTableModel);
		// Right click on a command opens the menu for its transaction files; other buttons are
		// ignored here.
		x_sessionDetailsLogTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getButton() == MouseEvent.BUTTON3) // Right click
				{
					showSessionDetailsContextMenu(e);
				}
			}
		});
		// Same renderer setup as the session table, with renderers taken from CommandItem.
		for (int i = 0; i < CommandItem.getCellRendererCount(); i++)
		{
			DefaultTableCellRenderer renderer = CommandItem.getCellRenderer(i);
			if (renderer != null)
				x_sessionDetailsLogTable.getColumnModel().getColumn(i).setCellRenderer(renderer);
		}
		
		TableColumnChooser.install(x_sessionDetailsLogTable);
		// Column changes on this table also call this panel's handlers, but those handlers always
		// save the session table's preferences.
		x_sessionDetailsLogTable.getColumnModel().addColumnModelListener(this);
		
		// Add table
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setPreferredSize(new Dimension(Integer.MAX_VALUE, 120));
		scrollPane.getViewport().add(x_sessionDetailsLogTable.getTableHeader());
		scrollPane.getViewport().add(x_sessionDetailsLogTable);
		// Handle
		x_sessionDetailsLogTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		JPanel pane = new JPanel(new BorderLayout());
		
		pane.add(scrollPane, BorderLayout.CENTER);

		return pane;
	}
	

	
	/**
	 * Puts the session list above the session details in a vertical split pane inside one
	 * collapsible section.
	 */
	CollapsiblePane createSessionsPane(JPanel activityLogPane, JPanel x_deviceLogPane)
	{
		JSplitPane spane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		CollapsiblePane pane = new CollapsiblePane("Sessions");
		spane.setTopComponent(activityLogPane);
		spane.setBottomComponent(x_deviceLogPane);
		pane.setContentPane(spane);
		pane.setEmphasized(true);
		return pane;
	}
	
	
	
	/**
	 * Adds a label and an empty value label to the given column and line.
	 * @return the value label
	 */
	private JLabel addLabelValue(String label, JPanel panel, int column, int line, Insets insets)
	{
		JLabel textLabel = new JLabel(label);
		JLabel valueLabel = new JLabel("");
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTHWEST;
		// Each logical column uses three grid columns: label at column*3 and value at column*3+1,
		// e.g. column 1 puts the label at 3 and the value at 4; the third one is left for a
		// spacer.
		c.gridx = column * 3;
		c.gridy = line;
		c.insets = insets;
		c.weightx = .5;
		c.fill = GridBagConstraints.NONE;
		panel.add(textLabel, c);
		c.gridx = column * 3 + 1;
		c.gridy = line;
		c.insets = insets;
		c.weightx = .5;
		c.fill = GridBagConstraints.RELATIVE;
		panel.add(valueLabel, c);		
		return valueLabel;
	}

	
	/**
	 * Equal minimum, preferred and maximum widths keep the spacer at exactly width pixels,
	 * spanning rowspan rows.
	 */
	private void addVSpacer(int width, JPanel panel, int col, int row, int rowspan)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = col;
		c.gridy = row;
		c.gridwidth = 1;
		c.gridheight = rowspan;
		c.weightx = 1;
		JPanel spacer = new JPanel();
		spacer.setMinimumSize(new Dimension(width, 0));
		spacer.setPreferredSize(new Dimension(width, 1));
		spacer.setMaximumSize(new Dimension(width, Integer.MAX_VALUE));
		panel.add(spacer, c);
	}

	/**
	 * An empty panel with weighty 1 across colspan columns that absorbs extra height below the
	 * rows above it.
	 */
	private void addSpacer(JPanel panel, int line, int colspan)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = line;
		c.gridwidth = colspan;
		c.weighty = 1;
		panel.add(new JPanel(), c);
	}
	
	
	
	
	
	/**
	 * The add button is enabled while fewer than MAX_FILTER_PANELS (2) filters exist; the
	 * remove-all button is enabled while at least one exists.
	 */
	private void updateDynamicFilterButtons()
	{
		x_addFilterButton.setEnabled(x_filterPanels.size() < MAX_FILTER_PANELS);
		x_removeAllFiltersButton.setEnabled(x_filterPanels.size() > 0);
	}
	
	
	
	private void addFilterPanel(LogItemFilterPanel fp)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.NORTH;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0f;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridheight = 1;
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = GridBagConstraints.RELATIVE;
		x_filterPanels.add(fp);
		// Example: with only the filler present the count is 1, so the first filter goes to index
		// 0; with one filter the count is 2 and the second goes to index 1, still ahead of the
		// filler.
		int index = x_dynamicFilterContainer.getComponentCount() - 1; // -1 because the last row is filler
		addToDynamicFilterContainer(fp, c, index);
	}

	
	
	
	/**
	 * Constraints are set on the layout before the add, so the container places the component with
	 * them at gridIndex in its child order.
	 */
	private void addToDynamicFilterContainer(
		JComponent    component,
		GridBagConstraints constraints,
		int           gridIndex)
	{
		x_dynamicFilterContainerLayout.setConstraints(component, constraints);
		x_dynamicFilterContainer.add(component, gridIndex);
	}	
	
	
	
	/**
	 * Only removes the panel from the container and the list; callers update visibility, the
	 * buttons and the layout.
	 */
	private void removeFilterPanel(FilterBasePanel fp)
	{
		x_dynamicFilterContainer.remove(fp);
		x_filterPanels.remove(fp);
	}
	
	
	
	
	/**
	 * Sets icon, margin and tooltip on an existing button, adds it to panel and wires the given
	 * command and listener.
	 */
	private void addButton(
		JButton             button, 
		String              actionCommand, 
		String              imagefilename,
		String              tooltiptext,
		JPanel              panel,
		ActionListener      actionListener)
	{
		button.setIcon(GuiUtil.loadImage(imagefilename));
		button.setMargin(new Insets(2, 2, 2, 2));
		button.setToolTipText(tooltiptext);
		panel.add(button);
		button.setActionCommand(actionCommand);
		button.addActionListener(actionListener);
	}
	
     
     @Override
     public String getPanelId()
     {
         return "LogAnalyzer";
     }
     
     
     
     /**
      * Converts the selected view row, which may be re-sorted, into its model row, which is the
      * key used in x_logItems; callers treat a negative result as no selection.
      */
     public int getCurrentLogIndex()
     {
    	 int idx =  x_sessionLogTable.getActualRowAt(x_sessionLogTable.getSelectedRow());
    	 return idx;
     }
     


     /**
      * Empties only the session table and the statistics labels; the details table and x_logItems
      * keep their contents.
      */
     @Override
    public synchronized void clearData()
    {
     	x_sessionLogTableModel.clear();   

     	x_sessionLogTableModel.fireTableDataChanged();
     	
     	// Update statistics data
     	x_uniqueDevices.setText("");
     	x_syncSessions.setText("");
     	x_users.setText("");
 		x_connections.setText("");
 		x_commands.setText("");
 		x_trafficInfo.setText("");
    }
          
     
     /**
      * Rebuilds the session table, x_logItems and the statistics from mo, applying the current
      * filter panels. It locks on this panel, like clearData.
      */
     @Override
    public synchronized void populateData(ManagementObject mo)
     {
    	int idx = 0;
    	   
    	// A fresh map each call; its keys 0, 1, 2… follow the order in which rows are added to the
    	// just-cleared model, so a model row number finds its SessionItem.
    	x_logItems = new HashMap<Integer, SessionItem>();
       // Kept from earlier calls when mo is another kind of object; transaction loading needs this
       // object.
       if (mo instanceof MOLogAnalyzer)
    	   x_moLogAnalyzer = (MOLogAnalyzer)mo;

    	try
        {
           	// x_logFilter is remembered so that actionPerformed can repopulate from the same
           	// source after the filters change.
           	if (mo instanceof MOLogAnalyzerBase) // If it is not, the log analyzer is not connected to a source yet
           	{
           		x_logFilter = (MOLogAnalyzerBase)mo;
           		
           		Set<String> devices = new HashSet<String>();
           		Set<String> users   = new HashSet<String>();
           		int sessions = 0;
           		int commands = 0;
           		long inBytes = 0;
           		long outBytes = 0;
           		
           		x_sessionDetailsLogTableModel.clear(); // Remove all items in session details log table
           		x_sessionLogTableModel.clear();
           		// The wrapper's contract requires holding its lock while iterating, hence the
           		// synchronized block around the loop.
           		List<SessionItem> list = Collections.synchronizedList(x_logFilter.getData());
           		synchronized (list)
				{
           			for (Iterator<SessionItem> it = list.iterator(); it.hasNext();)
           			{
           				SessionItem item = it.next();
           				
           				// Filter
           				boolean itemMatchesFilter = true;
           				// The loop has no body: while panels remain and the item still matches,
           				// the update step asks the next panel. The first panel that rejects the
           				// item ends the loop, so with two panels and the first returning false,
           				// the second is never asked. With no panels every item matches.
           				for(Iterator<LogItemFilterPanel> fp = x_filterPanels.iterator(); fp.hasNext() && itemMatchesFilter; itemMatchesFilter = fp.next().itemMatches(item));

           				if (itemMatchesFilter)
           				{
           					// idx counts only matching items, so keys stay dense even when items
           					// are filtered out.
           					x_logItems.put(new Integer(idx++), item); // Add the filtered log(view) to map
               				// Add the item to the log
           					x_sessionLogTableModel.addRow(item.toVector());
               				// Increase counters
               				sessions++;
               				
               				if (!StrUtil.isEmpty(item.getDeviceId()))
               					devices.add(item.getDeviceId());
               				if (!StrUtil.isEmpty(item.getUserName()))
               					users.add(item.getUserName());
               				commands += item.getCommands().size();

               				inBytes += item.getIncomingDataSize();
               				outBytes += item.getOutgoingDataSize();
           				}
           			}
				}
           		
           		// Update statistics data
				x_uniqueDevices.setText(Integer.toString(devices.size()));
				x_syncSessions.setText(Integer.toString(sessions));
				x_users.setText(Integer.toString(users.size()));
				// No connection count is computed here, so the label is blanked.
				x_connections.setText("");
				x_commands.setText(Integer.toString(commands));
				// Byte totals are long sums over all matching sessions, shown as one line such as
				// "in: 1200 bytes, out: 800 bytes".
				x_trafficInfo.setText("in: " + Long.toString(inBytes) + " bytes, out: " + Long.toString(outBytes) + " bytes");
				
				// publish available values				
				FilterBasePanel.publishDefaultValues("deviceId", devices);
				// This call and the one before it hand the distinct device ids and user names of
				// the matching sessions to FilterBasePanel under the keys deviceId and userName.
				FilterBasePanel.publishDefaultValues("userName", users);
           	}
           	else
           	{
           		// Any other object leaves no source, so a later Apply repopulates with null and
           		// only the final table refresh runs.
           		x_logFilter = null;
           	}
        }
        catch (Exception ex)
        {
            // Failures are only printed; whatever rows were added before the exception stay in the
            // table.
            ex.printStackTrace();
        }



        // Runs on every path, including after an exception, so the table always reflects the
        // model's current rows.
        x_sessionLogTableModel.fireTableDataChanged(); 
    }

     /**
      * Fills the session details table with the commands of the selected session.
      */
     void updateActionsLog()
     {
         // Cleared first, so the details table ends empty when nothing is selected or the index
         // has no session.
         x_sessionDetailsLogTableModel.clear();
         int idx = getCurrentLogIndex();
         if (idx > -1)
         {
        	 // The index comes from getCurrentLogIndex, so it is a model row and matches the keys
        	 // set in populateData.
        	 SessionItem item = x_logItems.get(new Integer(idx));
        	 if (item != null)
        	 {
        		 Iterator<CommandItem> it = item.getCommands().iterator();
        		 while (it.hasNext())
        		 {
        			 CommandItem cmd = it.next();
        			 x_sessionDetailsLogTableModel.addRow(cmd.toVector());         		             			 
        		 }
        	 }
         }
         
         x_sessionDetailsLogTableModel.fireTableDataChanged(); 
     }

     
	@Override
	public void saveData(ManagementObject o)
	{
	}

	
	/**
	 * Builds the main frame's popup for its selected management object and adds the frame's
	 * "ViewDetails" action after a separator.
	 */
	private void showContextMenu(Component component, int x, int y)
	{
		// Get corresponding action
		Action viewDetailsAction = x_mainFrame.getAction("ViewDetails");
		ManagementObject mo = x_mainFrame.getSelectedManagementObject();
		JPopupMenu menu = x_mainFrame.buildPopupMenu(mo, null);
		menu.addSeparator();
		menu.add(new JMenuItem(viewDetailsAction));
		menu.show(component, x, y);
	}

	
	
	/**
	 * Opens only when both a session and one of its commands are selected. The details row number
	 * indexes the session's command list directly, because updateActionsLog added the rows in that
	 * list's order.
	 */
	void showSessionDetailsContextMenu(MouseEvent e)
	{
		int idx = this.getCurrentLogIndex();
		if (idx < 0) return;
		
		SessionItem item = x_logItems.get(new Integer(idx));
		int row = x_sessionDetailsLogTable.getActualRowAt(x_sessionDetailsLogTable.getSelectedRow());
		if (row < 0) return;
		JMenuItem itemInTransactions = new JMenuItem("Transactions");
		JMenuItem itemDetailsTransactions = new JMenuItem("Details");
		JPopupMenu menu = new JPopupMenu();
		menu.add(itemInTransactions);
		menu.add(itemDetailsTransactions);
		
		// Final so the menu listener below can use the command after this method returns.
		final CommandItem ci = item.getCommands().get(row);
		itemInTransactions.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showTransaction(ci.getIncomingTransactionName(), ci.getOutgoingTransactionName());
			}
		});
		
		itemDetailsTransactions.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
			}
		});
		
		// "Transactions" needs an incoming transaction name and a MOLogAnalyzer source; "Details"
		// is always disabled and its listener does nothing.
		itemInTransactions.setEnabled(ci.getIncomingTransactionName() != null && x_moLogAnalyzer != null);
		itemDetailsTransactions.setEnabled(false);
		menu.show(x_sessionDetailsLogTable, e.getX(), e.getY());
	}
	
	
	
	/**
	 * Asks once for the transactions root folder and stores it on the management object, so later
	 * calls skip the chooser. Cancelling the chooser returns without showing anything.
	 */
	void showTransaction(String inTransactionName, String outTransactionName)
	{
		if (x_moLogAnalyzer.getCurrentTransactionFolder() == null)
		{
			JOptionPane.showMessageDialog(this, "Please choose transactions root folder.");
			JFileChooser fc = new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fc.setMultiSelectionEnabled(false);
			fc.setDialogTitle("Please choose transactions root folder");
			int returnVal = fc.showOpenDialog(this);

	        if (returnVal != JFileChooser.APPROVE_OPTION)
	        	return;
	        
	        x_moLogAnalyzer.setCurrentTransactionFolder(fc.getSelectedFile().getAbsolutePath());
		}

		BxmlElement elIn = getTransaction(inTransactionName);
		// The outgoing transaction is optional; a null name or a failed load gives a null element
		// to the dialog.
		BxmlElement elOut = outTransactionName != null ? getTransaction(outTransactionName) : null;
	
		TransactionPreviewDialog tpd = new TransactionPreviewDialog(SMMainFrame.getInstance(), "Transactions", true);
		// The modal dialog gets 60% of the main frame's width and height, and its split starts at
		// half of that width.
		Dimension d = GuiUtil.setRelativeSize(tpd, SMMainFrame.getInstance(), 0.6, 0.6);
		GuiUtil.centerComponent(SMMainFrame.getInstance(), tpd);
		tpd.populateData(elIn, elOut);
		tpd.setSplitLocation(d.width / 2);
		tpd.setVisible(true);
	}
	
	
	/**
	 * Loads and parses a binary transaction file from under the stored root folder. Every failure
	 * shows an error dialog and returns null.
	 */
	BxmlElement getTransaction(String transactionName)
	{
		File f = new File(transactionName);
		int idx = -1;
		File transactionsRoot = new File(x_moLogAnalyzer.getCurrentTransactionFolder());
		
		// First tries the name as a path relative to the root folder.
		f = new File(transactionsRoot, transactionName);
		if (f.exists() == false)
		{
			// On failure, everything up to and including the first backslash or slash is dropped
			// and the lookup is retried. Example: "a\b/c.bin" gives idx1 1 and idx2 3, so idx is 1
			// and the retry uses "b/c.bin". A name without separators gives idx -1, and
			// substring(0) retries the same name.
			int idx1 = transactionName.indexOf("\\");
			int idx2 = transactionName.indexOf("/");
			
			// Find the first slash
			if (idx1 >= 0 && idx2 >= 0)
			{
				if (idx1 < idx2)
					idx = idx1;
				else
					idx = idx2;
			}
			else if (idx1 > 0)
				idx = idx1;
			else
				idx = idx2;
			
			// Drop everything up to and including the first slash
			String transactionNameTmp = transactionName.substring(idx + 1);
			f = new File(transactionsRoot, transactionNameTmp);
			if (f.exists() == false)
			{
				JOptionPane.showMessageDialog(this, "Unable to find transaction file " + transactionName, "Error", JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		
		// A null from readFile is treated as a read error.
		byte[] data = FileUtil.readFile(f.getPath());
		if (data == null)
		{
			JOptionPane.showMessageDialog(this, "Unable to read transaction file " + transactionName, "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		
		try
		{
			// Parses the whole byte array; any parse exception is turned into a message dialog.
			BxmlElement el = BxmlElement.parseBinary(data, 0, data.length);
			return el;
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(this, "Unable to parse transaction file : " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return null;
		}
	}
	
	
	/**
	 * Mouse handler shared by the session table and its scroll pane; component is where the popup
	 * is shown.
	 */
	private class ContextMenuMouseAdapter extends MouseAdapter
	{
		Component x_component;
		
		ContextMenuMouseAdapter(Component component)
		{
			x_component = component;
		}
		
		@Override
	 	public void mouseClicked(MouseEvent e)
	 	{ 
	 		// Every click syncs the frame's "ViewDetails" action with whether a session is
	 		// selected, before any menu can show it.
	 		boolean viewDetailsActionEnabled = getCurrentLogIndex() > -1;
			Action viewDetailsAction = x_mainFrame.getAction("ViewDetails");
			viewDetailsAction.setEnabled(viewDetailsActionEnabled);
	
			if (e.getButton() == MouseEvent.BUTTON3) // Right click
			{
				showContextMenu(x_component, e.getX(), e.getY());
			}
	
            // A left click with a selection refills the details table even when the selection did
            // not change.
            if (e.getButton() == MouseEvent.BUTTON1 && viewDetailsActionEnabled) // Left click
            {
            	updateActionsLog();
            }
	 	}
	}
	

	/**
	 * Every column-model event stores the session table's current column preferences in the
	 * config, whichever table fired it.
	 */
	@Override
	public void columnAdded(TableColumnModelEvent e)
	{
		x_config.setActivityLogPanelTableHeaderProperties(TableUtils.getTablePreference(x_sessionLogTable));
	}

	@Override
	public void columnRemoved(TableColumnModelEvent e)
	{
		x_config.setActivityLogPanelTableHeaderProperties(TableUtils.getTablePreference(x_sessionLogTable));
	}

	@Override
	public void columnMarginChanged(ChangeEvent e)
	{
		x_config.setActivityLogPanelTableHeaderProperties(TableUtils.getTablePreference(x_sessionLogTable));
	}

	@Override
	public void columnMoved(TableColumnModelEvent e)
	{
		x_config.setActivityLogPanelTableHeaderProperties(TableUtils.getTablePreference(x_sessionLogTable));
	}

	@Override
	public void columnSelectionChanged(ListSelectionEvent e)
	{
		x_config.setActivityLogPanelTableHeaderProperties(TableUtils.getTablePreference(x_sessionLogTable));
	}




	/**
	 * Filter panels are applied first; if any one refuses, nothing is reloaded.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// On date change or apply, apply the dynamic filters and reload the data
		if ("comboBoxChanged".equals(e.getActionCommand()) ||
			"apply".equals(e.getActionCommand()))
		{
			if (!dynamicFilterApplyChanges()) return;
			
			// The reload is queued on the event thread instead of running inside this listener,
			// and it reuses the current x_logFilter.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					populateData(x_logFilter);
				} 
			});
		}
	}


	
	/**
	 * Calls apply on each filter panel in order and stops at the first that returns false, leaving
	 * later panels not applied.
	 */
	private boolean dynamicFilterApplyChanges()
	{
		Iterator it = x_filterPanels.iterator();
		while (it.hasNext())
		{
			FilterBasePanel fp = (FilterBasePanel)it.next();
			if (!fp.apply()) return false;
		}
		
		return true;
	}
	
	
	
	/**
	 * Titled container for the dynamic filters whose height follows the number of filters rather
	 * than its content.
	 */
	private class DFBasePanel extends JPanel
	{
		public DFBasePanel()
		{
			super();
			setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), "Dynamic filter"));
			setLayout(new BorderLayout(0, 0));
		}

		@Override
		public Dimension getMinimumSize()
		{
			Dimension sz = super.getMinimumSize();
			int h = 60;
			
			// Height is 60 with no filters, otherwise 60 + 3 + 40 per visible filter, capped at
			// two: one filter gives 103 and two give 143. Width comes from the superclass.
			if (x_filterPanels.size() > 0)
				h = 60 + 3 + 40 * Math.min(PREFFERED_VISIBLE_FILTER_PANELS, x_filterPanels.size());
			
			return new Dimension(sz.width, h);
		}
		
		@Override
		public Dimension getPreferredSize()
		{
			Dimension sz = super.getPreferredSize();
			int h = 60;
			
			if (x_filterPanels.size() > 0)
				h = 60 + 3 + 40 * Math.min(PREFFERED_VISIBLE_FILTER_PANELS, x_filterPanels.size());
			
			return new Dimension(sz.width, h);
		}		
	}



	/**
	 * Creates a filter panel bound to this container, shows the scroll area and updates the
	 * buttons. The add button being disabled at MAX_FILTER_PANELS is what bounds the count.
	 */
	private void addDynamicFilter()
	{
		LogItemFilterPanel fp = new LogItemFilterPanel(this);
		addFilterPanel(fp);
		x_dynamicFilterScrollPane.setVisible(true);
		updateDynamicFilterButtons();
		
		// validate makes the layout place the new row.
		validate();
	}
	
	
	
	
	/**
	 * Called back by a filter panel to remove itself; the scroll area is hidden when the last one
	 * goes.
	 */
	@Override
	public void removeDynamicFilter(FilterBasePanel panel)
	{
		removeFilterPanel(panel);
		x_dynamicFilterScrollPane.setVisible(x_filterPanels.size() > 0);
		updateDynamicFilterButtons();
		
		validate();
	}
	
	
	
	
	/**
	 * Removes every panel from the container, then clears the list in one step instead of removing
	 * each while iterating it.
	 */
	private void removeAllFilters()
	{
		Iterator it = x_filterPanels.iterator();
		while (it.hasNext())
		{
			x_dynamicFilterContainer.remove((FilterBasePanel)it.next());
		}
		x_filterPanels.clear();
		// Hide dynamic filter container
		x_dynamicFilterScrollPane.setVisible(false);
		updateDynamicFilterButtons();
		
		validate();
	}
	
	
	
	
	/**
	 * Shows the main frame's activity log start and end as short date-time text. The border title
	 * gets the period name in brackets, e.g. "Log for period [ Day ] ", or no bracket when the
	 * name is empty.
	 */
	private void updateInfo()
	{
		Calendar sd = x_mainFrame.getActivityLogStartDate();
		Calendar ed = x_mainFrame.getActivityLogEndDate();
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		String info = df.format(sd.getTime()) + " - " + df.format(ed.getTime());
		x_infoLabel.setText(info);

		// Set the title of the info panel
		StringBuffer buf = new StringBuffer("Log for period");
		// x_logPeriod must be one of the LOG_PERIOD_* indexes below LOG_PERIOD_TOTAL, or the array
		// lookup fails.
		if (!"".equals(LogPeriodNames[x_logPeriod]))
			buf.append(" [ ").append(LogPeriodNames[x_logPeriod]).append(" ] ");
		x_infoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), buf.toString()));
	}
	
	 
	private SMMainFrame x_mainFrame;
	private SMConfig    x_config;
	private MOLogAnalyzer x_moLogAnalyzer = null; // The management object of the log analyzer
	/**
	 * Set and cleared by populateData; actionPerformed passes it back to populateData on each
	 * reload.
	 */
	private MOLogAnalyzerBase x_logFilter = null;  // The active log filter
    
	private JPanel x_infoPanel;
	private JLabel x_infoLabel;
	
	/**
	 * Both models start with no rows and take their column names from the item classes' table
	 * fields.
	 */
	private APTableModel x_sessionLogTableModel = new APTableModel(new Object[0][], SessionItem.getTableFields(), -1);
	private SortableTable x_sessionLogTable;
	private APTableModel x_sessionDetailsLogTableModel = new APTableModel(new Object[0][], CommandItem.getTableFields(), -1);
	private SortableTable x_sessionDetailsLogTable;
	
	// Components of the filter panel
	// First row
	private DateComboBox x_dateCombo;
		
	// Second row
	private JCheckBox x_useTimeCheckBox;
	private DateSpinner x_fromTimeSpinner;
	private DateSpinner x_toTimeSpinner;
		
	// Third row - Buttons
	private JButton x_applyButton;
		
	// Dynamic filter
	private JPanel x_dynamicFilterContainer;
	/**
	 * Created here, before construction, so that createFilterPane and addToDynamicFilterContainer
	 * use the same layout instance.
	 */
	private GridBagLayout x_dynamicFilterContainerLayout = new GridBagLayout();
	private JButton x_addFilterButton;
	private JButton x_removeAllFiltersButton;
	/**
	 * Holds the filter panels in the order they are tested in populateData; addDynamicFilter keeps
	 * it at most MAX_FILTER_PANELS long.
	 */
	private Vector<LogItemFilterPanel> x_filterPanels = new Vector<LogItemFilterPanel>();

	// Period and additional time filter
	private int x_logPeriod;
	
	private JScrollPane x_dynamicFilterScrollPane;
	private JPanel x_dynamicFilterBasePanel;
	
	private CollapsiblePane x_filterPane;
	private CollapsiblePane x_statisticsPane;
	private CollapsiblePane x_sessionsPane;
	private JPanel x_activityLogPane;
	private JPanel x_deviceLogPane;
	
	// Statistics labels
	private JLabel x_uniqueDevices;
	private JLabel x_users;
	private JLabel x_syncSessions;
	private JLabel x_connections;
	private JLabel x_commands;
	private JLabel x_trafficInfo;

	/**
	 * Maps model row numbers of the session table to their sessions; it is replaced on each
	 * populateData call.
	 */
	private Map<Integer, SessionItem> x_logItems;

}
