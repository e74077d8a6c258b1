/*
 * Connects the console's tree, panels and server requests. Selecting a node calls showObject,
 * which fills the panel named by the node, updates header and actions, and, depending on the
 * refresh setting, sends a request or starts an auto-refresh timer. Actions are kept by name and
 * shared by menus, tool bar and pop-ups; runAction turns the name into an ActionCodes value and
 * dispatches it. Server requests are sent with a Target that carries the node and a quiet flag,
 * and replies come back to postActionCommand, which stores the data in the node and re-fills the
 * shown panel. Group and server edits update the configuration, the tree model and SMConfig.cfg
 * together.
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.common.APTableModel;
import com.gb.ap4.gui.common.ActionCodes;
import com.gb.ap4.gui.common.MyGlassPane;
import com.gb.ap4.gui.common.PostAction;
import com.gb.ap4.gui.common.SBActionUtil;
import com.gb.ap4.gui.common.StandardTreeKeyListener;
import com.gb.ap4.gui.manager.actions.ActionActivityLog;
import com.gb.ap4.gui.manager.actions.ActionPauseServer;
import com.gb.ap4.gui.manager.actions.ActionPingServer;
import com.gb.ap4.gui.manager.actions.ActionRefreshServerActivity;
import com.gb.ap4.gui.manager.actions.ActionRefreshServerLogs;
import com.gb.ap4.gui.manager.actions.ActionRefreshServerSettings;
import com.gb.ap4.gui.manager.actions.ActionRestartServer;
import com.gb.ap4.gui.manager.actions.ActionResumeServer;
import com.gb.ap4.gui.manager.common.GlassPane;
import com.gb.ap4.gui.manager.dialogs.NewServerWizardPanel2;
import com.gb.ap4.gui.manager.dialogs.OptionsDialog;
import com.gb.ap4.gui.manager.dialogs.ServerConnectionProperties;
import com.gb.ap4.gui.manager.loganalyzer.MOLogAnalyzer;
import com.gb.ap4.gui.manager.loganalyzer.MOLogAnalyzerBase;
import com.gb.ap4.gui.manager.panels.MPActivityLog;
import com.gb.ap4.gui.manager.panels.MPLogAnalyzer;
import com.gb.ap4.gui.manager.panels.MPServerActivity;
import com.gb.ap4.gui.manager.panels.MPServerLogs;
import com.gb.ap4.gui.manager.panels.MPServerLogsData;
import com.gb.ap4.gui.manager.panels.MPServerSettings;
import com.gb.ap4.gui.manager.panels.ManagementPanel;
import com.gb.ap4.gui.manager.transactionsearch.TransactionSearchDialog;
import com.gb.ap4.gui.wizard.Wizard;
import com.gb.ap4.gui.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Main window of the server manager console. The left tree holds the server groups and servers
 * kept in SMConfig.cfg, each server with its activity, logs, configuration and activity log
 * nodes, and the log analyzer. The right side shows the panel the selected node names
 * (getRightPanelId) under a header describing the node. Menus, tool bar and pop-up menus run the
 * actions; replies of the server actions come back through postActionCommand by action code.
 */
public class SMMainFrame extends JFrame implements PostAction, TreeSelectionListener
{
	/**
	 * Set in the constructor; getInstance returns null before the frame is built.
	 */
	private static SMMainFrame xs_instance = null;

	/**
	 * Used when the saved divider location is zero or less.
	 */
	private static final int DEFAULT_MAIN_DIVIDER = 260;
	private static final int DEFAULT_ATTRIBUTES_DIVIDER = 100;

	private SMConfig x_config;
	private MORoot x_root = new MORoot();
	/**
	 * Starts with only the root; buildTree adds groups, servers and the log analyzer.
	 */
	private DefaultTreeModel x_treeModel = new DefaultTreeModel(x_root);
	private JTree x_tree = new JTree(x_treeModel);
	/**
	 * The single analyzer node, added by buildTree as the last child of the root.
	 */
	private MOLogAnalyzer x_logAnalyzer = new MOLogAnalyzer();

	private JSplitPane x_mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	private JSplitPane x_attributesSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	/**
	 * Cards are named by panel id, the same id that keys x_panels, so a card can be shown by id.
	 */
	private JPanel x_cards = new JPanel(new CardLayout());
	private Hashtable x_panels = new Hashtable();
	private JLabel x_headerLabel = new JLabel(" ");
	private JTextArea x_headerText = new JTextArea();
	private JLabel x_statusBar = new JLabel(" ");
	/**
	 * Action by name; menus, tool bar and pop-ups use the same objects, so enabling or disabling
	 * one affects every item built from it.
	 */
	private Hashtable x_actions = new Hashtable();
	private GlassPane x_glassPane;
	/**
	 * At most one timer at a time; showObject stops it before anything else.
	 */
	private Timer x_autoRefreshTimer;

	/**
	 * The node whose panel is shown; actions and replies without their own node work on it.
	 */
	private ManagementObject x_currentObject = null;
	private ManagementPanel x_currentPanel = null;

	private MPServerActivity x_activityPanel;
	private MPActivityLog x_activityLogPanel;
	private MPLogAnalyzer x_logAnalyzerPanel;

	/**
	 * The activity log range defaults to midnight of the day the frame was built until that
	 * moment.
	 */
	private Calendar x_activityLogStartDate;
	private Calendar x_activityLogEndDate;
	private File x_lastLogDir = null;

	public SMMainFrame(SMConfig config)
	{
		super("Server Manager");
		xs_instance = this;
		x_config = config;
		x_glassPane = new GlassPane(this);

		x_activityLogEndDate = Calendar.getInstance();
		x_activityLogStartDate = Calendar.getInstance();
		x_activityLogStartDate.set(Calendar.HOUR_OF_DAY, 0);
		x_activityLogStartDate.set(Calendar.MINUTE, 0);
		x_activityLogStartDate.set(Calendar.SECOND, 0);
		x_activityLogStartDate.set(Calendar.MILLISECOND, 0);

		// Actions must exist before jbInit builds menus and tool bar from them, as getAction
		// returns null for an unknown name.
		createActions();
		createPanels();
		buildTree();
		jbInit();
		// Closing the window goes through exit(), which stops the timer and ends the
		// configuration's work before the process ends.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{
				exit();
			}
		});
		// The selection event shows the root in the common panel.
		x_tree.setSelectionPath(new TreePath(x_root));
	}

	public static SMMainFrame getInstance()
	{
		return xs_instance;
	}

	public SMConfig getConfig()
	{
		return x_config;
	}

	//=========================================================================
	//	building the window
	//=========================================================================

	private void jbInit()
	{
		setJMenuBar(createMenuBar());

		x_tree.setCellRenderer(new TreeRenderer());
		// Single selection: actions, header and panels each work on one node.
		x_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		x_tree.setShowsRootHandles(true);
		x_tree.addTreeSelectionListener(this);
		StandardTreeKeyListener.install(x_tree);
		x_tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
			{
				// Only the right button; the node under the pointer is selected first so the menu
				// and its actions refer to it, and a click on empty space keeps the current node.
				if (e.getButton() != MouseEvent.BUTTON3)
					return;
				TreePath path = x_tree.getPathForLocation(e.getX(), e.getY());
				if (path != null)
					x_tree.setSelectionPath(path);
				// A null listener sends the font and save items to the shown panel.
				buildPopupMenu(getSelectedManagementObject(), null).show(x_tree, e.getX(), e.getY());
			}
		});

		x_headerLabel.setFont(x_headerLabel.getFont().deriveFont(Font.BOLD, 14f));
		x_headerLabel.setIconTextGap(10);
		x_headerText.setEditable(false);
		x_headerText.setOpaque(false);
		// The text area is read-only and transparent with the label font, so it looks like a
		// multi-line label.
		x_headerText.setFont(UIManager.getFont("Label.font"));
		JPanel header = new JPanel(new BorderLayout(10, 2));
		header.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
		header.add(x_headerLabel, BorderLayout.NORTH);
		header.add(x_headerText, BorderLayout.CENTER);

		x_attributesSplit.setTopComponent(new JScrollPane(header));
		x_attributesSplit.setBottomComponent(x_cards);
		x_attributesSplit.setDividerLocation(x_config.getAttributesDividerLocation() > 0
				? x_config.getAttributesDividerLocation() : DEFAULT_ATTRIBUTES_DIVIDER);

		x_mainSplit.setLeftComponent(new JScrollPane(x_tree));
		x_mainSplit.setRightComponent(x_attributesSplit);
		x_mainSplit.setDividerLocation(x_config.getMainDividerLocation() > 0
				? x_config.getMainDividerLocation() : DEFAULT_MAIN_DIVIDER);

		x_statusBar.setBorder(BorderFactory.createEmptyBorder(2, 6, 2, 6));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(createToolBar(), BorderLayout.NORTH);
		getContentPane().add(x_mainSplit, BorderLayout.CENTER);
		getContentPane().add(x_statusBar, BorderLayout.SOUTH);

		// Saved bounds are used only when width and height are both positive; negative saved
		// positions are clamped to 0.
		if (x_config.getWinwidth() > 0 && x_config.getWinheight() > 0)
			setBounds(Math.max(0, x_config.getWinposx()), Math.max(0, x_config.getWinposy()),
					x_config.getWinwidth(), x_config.getWinheight());
		else
		{
			// No saved size: 1000x700 centred on the screen.
			setSize(1000, 700);
			GuiUtil.centerComponentOnScreen(this);
		}
	}

	private void createPanels()
	{
		x_activityPanel = new MPServerActivity(this, x_config);
		x_activityLogPanel = new MPActivityLog(this, x_config);
		x_logAnalyzerPanel = new MPLogAnalyzer(this, x_config);
		// The common panel is the fallback for any node without a known panel id.
		addPanel(new CommonPanel());
		addPanel(x_activityPanel);
		addPanel(new MPServerLogs(this, ManagementPanel.PANEL_ID_SERVER_LOGS_STANDARD));
		addPanel(new MPServerLogsData(this));
		addPanel(new MPServerSettings(this, x_config));
		addPanel(x_activityLogPanel);
		addPanel(x_logAnalyzerPanel);
	}

	private void addPanel(ManagementPanel panel)
	{
		x_panels.put(panel.getPanelId(), panel);
		// The panel id is both the map key and the card name.
		x_cards.add((Component) panel, panel.getPanelId());
	}

	/**
	 * Fills the tree from the configuration: root, its groups with their servers and each
	 * server's attribute nodes, then the log analyzer. An empty configuration gets one group.
	 */
	private void buildTree()
	{
		// An empty configuration gets one group in memory; it reaches the file with the next
		// saveConfig.
		if (x_config.getGroupsCount() == 0)
			x_config.addGroups(new MOGroup("Servers"));
		for (Iterator it = x_config.getGroupsIterator(); it.hasNext();)
		{
			MOGroup group = (MOGroup) it.next();
			x_root.add(group);
			for (Iterator sit = group.getServersIterator(); sit.hasNext();)
			{
				MOServer server = (MOServer) sit.next();
				// The group's server list in the configuration and its tree children are kept
				// separately; addServer and delete update both.
				group.add(server);
				addAttributeNodes(server);
			}
		}
		x_root.add(x_logAnalyzer);
		// Tells the tree its whole structure below the root was rebuilt.
		x_treeModel.nodeStructureChanged(x_root);
	}

	static void addAttributeNodes(MOServer server)
	{
		for (Iterator it = server.getAttributes().iterator(); it.hasNext();)
		{
			ManagementObject attr = (ManagementObject) it.next();
			// Attributes already attached to a parent are left alone, so repeated calls for the
			// same server add nothing twice.
			if (attr.getParent() == null)
				server.add(attr);
		}
	}

	private void createActions()
	{
		addAction("NewGroup", "New group...", null, "Add a group of servers");
		addAction("RenameGroup", "Rename group...", null, "Rename the selected group");
		addAction("NewServer", "New server...", KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK), "Register a server");
		addAction("ServerProperties", "Properties...", null, "Edit the connection of the selected server");
		addAction("Delete", "Delete", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "Delete the selected server or group");
		addAction("Options", "Options...", null, "Manager options");
		addAction("Exit", "Exit", null, "Close the manager");
		addAction("Refresh", "Refresh", KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "Ask the server for the selected data");
		addAction("Ping", "Ping", null, "Check that the server answers");
		addAction("Pause", "Pause", null, "Pause the server");
		addAction("Resume", "Resume", null, "Resume the paused server");
		addAction("Restart", "Restart", null, "Restart the server");
		addAction("AnalyzeLogs", "Analyze logs...", null, "Analyze server log files");
		addAction("TransactionSearch", "Transaction search...", null, "Search saved transactions");
		addAction("ViewDetails", "View details...", null, "Details of the selected row");
		addAction("FontIncrease", "Increase font", null, "Larger text");
		addAction("FontDecrease", "Decrease font", null, "Smaller text");
		addAction("SaveLog", "Save to file...", null, "Save the shown text");
		addAction("About", "About...", null, null);
	}

	private void addAction(final String name, String text, KeyStroke key, String tip)
	{
		// Each action calls runAction with its own name.
		Action a = new AbstractAction(text) {
			public void actionPerformed(ActionEvent e)
			{
				runAction(name, e);
			}
		};
		// The command string is the name, which ActionCodes.getActionCode maps to a code.
		a.putValue(Action.ACTION_COMMAND_KEY, name);
		if (key != null)
			a.putValue(Action.ACCELERATOR_KEY, key);
		if (tip != null)
			a.putValue(Action.SHORT_DESCRIPTION, tip);
		x_actions.put(name, a);
	}

	/**
	 * The action of that name ("Ping", "Refresh", "ViewDetails", ...); null for an unknown name.
	 */
	public Action getAction(String name)
	{
		return (Action) x_actions.get(name);
	}

	private JMenuBar createMenuBar()
	{
		JMenuBar bar = new JMenuBar();
		// Null entries become separators.
		bar.add(menu("File", new String[] { "Options", null, "Exit" }));
		bar.add(menu("Servers", new String[] { "NewGroup", "RenameGroup", null, "NewServer", "ServerProperties", null, "Delete" }));
		bar.add(menu("Actions", new String[] { "Refresh", null, "Ping", "Pause", "Resume", "Restart" }));
		bar.add(menu("Tools", new String[] { "AnalyzeLogs", "TransactionSearch", null, "ViewDetails" }));
		bar.add(menu("Help", new String[] { "About" }));
		return bar;
	}

	private JMenu menu(String title, String[] actions)
	{
		JMenu m = new JMenu(title);
		for (int i = 0; i < actions.length; i++)
		{
			if (actions[i] == null)
				m.addSeparator();
			else
				m.add(new JMenuItem(getAction(actions[i])));
		}
		return m;
	}

	private JToolBar createToolBar()
	{
		JToolBar tb = new JToolBar();
		tb.setFloatable(false);
		String[] names = { "NewServer", "ServerProperties", "Delete", null, "Refresh", "Ping", "Pause", "Resume", "Restart", null, "AnalyzeLogs", "TransactionSearch" };
		for (int i = 0; i < names.length; i++)
		{
			if (names[i] == null)
				tb.addSeparator();
			else
			{
				JButton b = tb.add(getAction(names[i]));
				// Tool bar buttons cannot take focus, so clicking one leaves keyboard focus where
				// it was.
				b.setFocusable(false);
			}
		}
		return tb;
	}

	/**
	 * The pop-up menu of a node: its actions and, for nodes showing text, font and save items that
	 * go to listener (to the shown panel when listener is null).
	 */
	public JPopupMenu buildPopupMenu(ManagementObject mo, ActionListener listener)
	{
		JPopupMenu menu = new JPopupMenu();
		// The first matching node type picks the items; a node of none of these types gets only
		// Refresh and a null node an empty menu.
		if (mo instanceof MORoot)
			addItems(menu, new String[] { "NewGroup", "Refresh", null, "AnalyzeLogs", "TransactionSearch" });
		else if (mo instanceof MOGroup)
			addItems(menu, new String[] { "NewServer", "Refresh", null, "RenameGroup", "Delete" });
		else if (mo instanceof MOServer)
			addItems(menu, new String[] { "Ping", "Pause", "Resume", "Restart", null, "ServerProperties", "Delete" });
		else if (mo instanceof MOServerActivity || mo instanceof MOServerLogsItem)
		{
			addItems(menu, new String[] { "Refresh", null });
			// These three items are built here rather than from the shared actions, so each can
			// send its command to the given listener.
			final ActionListener target = listener;
			String[] cmds = { "FontIncrease", "FontDecrease", "SaveLog" };
			for (int i = 0; i < cmds.length; i++)
			{
				// Only the name is copied from the action, so these items stay enabled whatever
				// the action's state.
				JMenuItem item = new JMenuItem((String) getAction(cmds[i]).getValue(Action.NAME));
				item.setActionCommand(cmds[i]);
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e)
					{
						if (target != null)
							target.actionPerformed(e);
						else
							forwardToPanel(e.getActionCommand());
					}
				});
				menu.add(item);
			}
		}
		else if (mo instanceof MOActivityLog)
			addItems(menu, new String[] { "Refresh", "ViewDetails" });
		else if (mo instanceof MOLogAnalyzerBase)
			addItems(menu, new String[] { "AnalyzeLogs", "TransactionSearch" });
		else if (mo != null)
			addItems(menu, new String[] { "Refresh" });
		return menu;
	}

	private void addItems(JPopupMenu menu, String[] names)
	{
		for (int i = 0; i < names.length; i++)
		{
			if (names[i] == null)
				menu.addSeparator();
			else
				menu.add(new JMenuItem(getAction(names[i])));
		}
	}

	//=========================================================================
	//	tree and panels
	//=========================================================================

	public DefaultTreeModel getTreeModel()
	{
		return x_treeModel;
	}

	public JTree getTree()
	{
		return x_tree;
	}

	public MORoot getRoot()
	{
		return x_root;
	}

	public ManagementObject getSelectedManagementObject()
	{
		TreePath path = x_tree.getSelectionPath();
		// Null when nothing is selected or the node is not a ManagementObject.
		if (path == null || !(path.getLastPathComponent() instanceof ManagementObject))
			return null;
		return (ManagementObject) path.getLastPathComponent();
	}

	/** The selected log list node, or null when another node is selected. */
	public MOServerLogsBase getSelectedServerLogs()
	{
		ManagementObject mo = getSelectedManagementObject();
		return mo instanceof MOServerLogsBase ? (MOServerLogsBase) mo : null;
	}

	/** Selects the node in the tree, which shows its panel. */
	public void setCurrentTreeObject(ManagementObject mo)
	{
		if (mo == null)
			return;
		// The selection change fires valueChanged, which calls showObject.
		GuiUtil.selectAndExpand(x_tree, mo);
	}

	public ManagementPanel getCurrentPanel()
	{
		return x_currentPanel;
	}

	public ManagementPanel getPanel(String id)
	{
		return (ManagementPanel) x_panels.get(id);
	}

	public void valueChanged(TreeSelectionEvent e)
	{
		// Every selection change may send a request, depending on the node's refresh type.
		showObject(getSelectedManagementObject(), true);
	}

	/**
	 * Shows the panel the node names, filled from the node; with mayRefresh the node's data is
	 * asked for as the refresh setting says.
	 */
	void showObject(ManagementObject mo, boolean mayRefresh)
	{
		// Stopped first so the previous node's timer cannot send a request once the panel has
		// changed.
		stopAutoRefresh();
		x_currentObject = mo;
		// The panel that was shown is cleared before the switch.
		if (x_currentPanel != null)
			x_currentPanel.clearData();
		ManagementPanel panel = null;
		if (mo != null)
			panel = getPanel(mo.getRightPanelId());
		// A node with no panel id or an unknown id gets the common panel.
		if (panel == null)
			panel = getPanel(ManagementPanel.PANEL_ID_COMMON);
		x_currentPanel = panel;
		// Cleared even when the new node uses the same panel as the old one.
		panel.clearData();
		panel.populateData(mo);
		((CardLayout) x_cards.getLayout()).show(x_cards, panel.getPanelId());
		updateHeader();
		updateActions();
		if (mo == null || !mayRefresh)
			return;
		// ALWAYS and AUTOREFRESH ask on every selection, ONCE only until the node is marked
		// refreshed, MANUALLY never; AUTOREFRESH also starts the timer.
		int type = getRefreshType(mo);
		if (type == SMConfig.ITEMS_REFRESH_ALWAYS || type == SMConfig.ITEMS_REFRESH_AUTOREFRESH
				|| (type == SMConfig.ITEMS_REFRESH_ONCE && !mo.isRefreshed()))
			refresh(mo, true);
		if (type == SMConfig.ITEMS_REFRESH_AUTOREFRESH)
			startAutoRefresh(mo);
	}

	/** Re-fills the shown panel when it shows mo. */
	void repopulate(ManagementObject mo)
	{
		// The tree row is redrawn even when the node is not the one shown.
		x_treeModel.nodeChanged(mo);
		if (mo != x_currentObject || x_currentPanel == null)
			return;
		x_currentPanel.clearData();
		x_currentPanel.populateData(mo);
		updateHeader();
	}

	/**
	 * Refresh type of a node: the server's own setting, or the global one when the server uses
	 * the global setting; nodes without server data are never refreshed by selection.
	 */
	int getRefreshType(ManagementObject mo)
	{
		// Nodes that are not server attributes, and dual log nodes, are only refreshed by hand.
		if (!(mo instanceof MOServerAttribute) || mo instanceof MOServerLogsDual)
			return SMConfig.ITEMS_REFRESH_MANUALLY;
		MOServer server = ((MOServerAttribute) mo).getServer();
		int type = server.getDataRefreshType();
		// -1 stands for the global setting.
		return type == -1 ? x_config.getItemsRefreshType() : type;
	}

	void startAutoRefresh(final ManagementObject mo)
	{
		MOServer server = getServer(mo);
		// 300 seconds when no server is found; at least 5 seconds, so a setting of 2 still gives a
		// 5000 ms timer.
		int seconds = server != null ? server.getDataAutorefreshTime() : 300;
		x_autoRefreshTimer = new Timer(Math.max(5, seconds) * 1000, new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Ticks that come after another node was selected do nothing.
				if (mo == x_currentObject)
					refresh(mo, true);
			}
		});
		x_autoRefreshTimer.start();
	}

	void stopAutoRefresh()
	{
		if (x_autoRefreshTimer != null)
			x_autoRefreshTimer.stop();
		// Cleared so the next call does not stop a timer twice.
		x_autoRefreshTimer = null;
	}

	void updateHeader()
	{
		ManagementObject mo = x_currentObject;
		if (mo == null)
		{
			x_headerLabel.setIcon(null);
			x_headerLabel.setText(" ");
			x_headerText.setText("");
			return;
		}
		// Icon and text come from the node; the text below comes from describe.
		x_headerLabel.setIcon(mo.getPanelIcon());
		x_headerLabel.setText(mo.getTreeText());
		x_headerText.setText(describe(mo));
	}

	/** A few lines about the node for the header. */
	String describe(ManagementObject mo)
	{
		if (mo instanceof MOServer)
		{
			MOServer s = (MOServer) mo;
			// Server lines show the address, login, status text and group name, empty when the
			// server has no group.
			return "Address: " + s.getIp() + ":" + s.getPort() + "    Login: " + s.getUsername()
					+ "\nStatus: " + getStatusText(s.getStatus()) + "    Group: "
					+ (s.getGroup() != null ? s.getGroup().getName() : "");
		}
		if (mo instanceof MOGroup)
			return "Servers: " + ((MOGroup) mo).getServersCount();
		if (mo instanceof MORoot)
			return "Groups: " + x_config.getGroupsCount();
		if (mo instanceof MOServerLogsItem)
		{
			MOServerLogsItem item = (MOServerLogsItem) mo;
			// getTime is treated as milliseconds for the Date shown.
			return item.getFullName() + "\nSize: " + item.getSize() + "    Last modified: " + new Date(item.getTime());
		}
		if (mo instanceof MOServerAttribute)
		{
			MOServer s = ((MOServerAttribute) mo).getServer();
			return "Server: " + s.getName() + " (" + s.getIp() + ":" + s.getPort() + ")"
					+ (mo.isRefreshed() ? "" : "\nNot refreshed yet: use Refresh (F5).");
		}
		if (mo instanceof MOLogAnalyzerBase)
			return mo.isRefreshed() ? "Sessions: " + ((MOLogAnalyzerBase) mo).getData().size()
					: "Use Analyze logs to read server log files.";
		return "";
	}

	static String getStatusText(int status)
	{
		switch (status)
		{
			case MOServer.SERVER_STATUS_RUNNING: return "Running";
			case MOServer.SERVER_STATUS_PAUSED: return "Paused";
			// Any other status value shows as "Unknown".
			default: return "Unknown";
		}
	}

	void updateActions()
	{
		ManagementObject mo = x_currentObject;
		// Server actions work on a server node and on every attribute node of a server.
		boolean server = getServer(mo) != null;
		getAction("RenameGroup").setEnabled(mo instanceof MOGroup);
		getAction("ServerProperties").setEnabled(mo instanceof MOServer);
		getAction("Delete").setEnabled(mo instanceof MOServer || mo instanceof MOGroup);
		getAction("Ping").setEnabled(server);
		getAction("Pause").setEnabled(server);
		getAction("Resume").setEnabled(server);
		getAction("Restart").setEnabled(server);
		// Analyzer nodes cannot be refreshed; they are filled through Analyze logs.
		getAction("Refresh").setEnabled(mo != null && !(mo instanceof MOLogAnalyzerBase));
		// Text commands need the shown panel to be an ActionListener, which forwardToPanel also
		// checks.
		boolean text = x_currentPanel instanceof ActionListener;
		getAction("FontIncrease").setEnabled(text);
		getAction("FontDecrease").setEnabled(text);
		getAction("SaveLog").setEnabled(text);
	}

	static MOServer getServer(ManagementObject mo)
	{
		if (mo instanceof MOServer)
			return (MOServer) mo;
		if (mo instanceof MOServerAttribute)
			return ((MOServerAttribute) mo).getServer();
		return null;
	}

	MOGroup getCurrentGroup()
	{
		ManagementObject mo = x_currentObject;
		if (mo instanceof MOGroup)
			return (MOGroup) mo;
		MOServer s = getServer(mo);
		if (s != null && s.getGroup() != null)
			return s.getGroup();
		// Falls back to the first group, or null when there is none.
		return x_config.getGroupsCount() > 0 ? x_config.getGroups(0) : null;
	}

	public int getMainDividerLocation()
	{
		return x_mainSplit.getDividerLocation();
	}

	public int getAttributesDividerLocation()
	{
		return x_attributesSplit.getDividerLocation();
	}

	public int getActivityPanelDividerLocation()
	{
		return x_activityPanel.getDividerLocation();
	}

	public Calendar getActivityLogStartDate()
	{
		return x_activityLogStartDate;
	}

	public Calendar getActivityLogEndDate()
	{
		return x_activityLogEndDate;
	}

	public void setStatusText(String text)
	{
		// Empty text becomes one space so the status label keeps its height.
		x_statusBar.setText(text == null || text.length() == 0 ? " " : text);
	}

	public String getStatusText()
	{
		return x_statusBar.getText();
	}

	//=========================================================================
	//	actions
	//=========================================================================

	void runAction(String name, ActionEvent e)
	{
		// Actions act on the node showObject last showed.
		ManagementObject mo = x_currentObject;
		MOServer server = getServer(mo);
		// An unknown code does nothing.
		switch (ActionCodes.getActionCode(name))
		{
			case ActionCodes.NEW_GROUP: newGroup(); break;
			case ActionCodes.RENAME_GROUP: renameGroup(); break;
			case ActionCodes.NEW_SERVER: newServer(); break;
			case ActionCodes.SERVER_PROPERTIES: editServer(); break;
			case ActionCodes.DELETE: delete(); break;
			case ActionCodes.OPTIONS: options(); break;
			case ActionCodes.EXIT: exit(); break;
			case ActionCodes.REFRESH: refresh(mo, false); break;
			case ActionCodes.PING:
				if (server != null)
					ActionPingServer.pingServer(server, x_config, new Target(server, false), this);
				break;
			case ActionCodes.PAUSE:
				if (server != null)
					ActionPauseServer.pauseServer(server, x_config, new Target(server, false), this);
				break;
			case ActionCodes.RESUME:
				if (server != null)
					ActionResumeServer.resumeServer(server, x_config, new Target(server, false), this);
				break;
			case ActionCodes.RESTART:
				// Restart only after the user confirms with Yes.
				if (server != null && JOptionPane.showConfirmDialog(this, "Restart server '" + server.getName() + "'?",
						"Confirm", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					ActionRestartServer.restartServer(server, x_config, new Target(server, false), this);
				break;
			case ActionCodes.ANALYZE_LOGS: analyzeLogs(); break;
			case ActionCodes.TRANSACTION_SEARCH: TransactionSearchDialog.displayTransactionSearchDialog(this); break;
			case ActionCodes.VIEW_DETAILS: viewDetails(); break;
			case ActionCodes.FONT_INCREASE:
			case ActionCodes.FONT_DECREASE:
			case ActionCodes.SAVE_LOG:
				forwardToPanel(name);
				break;
			case ActionCodes.ABOUT:
				JOptionPane.showMessageDialog(this, "Server Manager\nManages the sync servers registered in SMConfig.cfg.",
						"About", JOptionPane.INFORMATION_MESSAGE);
				break;
		}
	}

	void forwardToPanel(String command)
	{
		if (x_currentPanel instanceof ActionListener)
			((ActionListener) x_currentPanel).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
	}

	/**
	 * Asks the server for the node's data: ping for a server (for every server of a group or of
	 * all groups), activity, log list, log text, configuration or activity log for its nodes.
	 */
	public void refresh(ManagementObject mo, boolean quiet)
	{
		// A server node is refreshed by pinging it.
		if (mo instanceof MOServer)
			ActionPingServer.pingServer((MOServer) mo, x_config, new Target(mo, quiet), this);
		else if (mo instanceof MOGroup || mo instanceof MORoot)
		{
			// For the root every group is pinged, for a group only that group; each ping is quiet,
			// so unreachable servers fill the status bar rather than opening one dialog each.
			for (int i = 0; i < x_config.getGroupsCount(); i++)
			{
				MOGroup g = x_config.getGroups(i);
				if (mo != x_root && mo != g)
					continue;
				for (Iterator it = g.getServersIterator(); it.hasNext();)
				{
					MOServer s = (MOServer) it.next();
					ActionPingServer.pingServer(s, x_config, new Target(s, true), this);
				}
			}
		}
		else if (mo instanceof MOServerActivity)
			ActionRefreshServerActivity.refreshServerActivity(getServer(mo), x_config, new Target(mo, quiet), this);
		else if (mo instanceof MOServerLogs)
			ActionRefreshServerLogs.refreshServerLogsList(getServer(mo), x_config, new Target(mo, quiet), this);
		else if (mo instanceof MOServerLogsBase || mo instanceof MOServerLogsDual)
		{
			// Other log list nodes refresh through the server's MOServerLogs node, which is also
			// the node the reply updates.
			MOServerLogs logs = findLogs(getServer(mo));
			if (logs != null)
				ActionRefreshServerLogs.refreshServerLogsList(getServer(mo), x_config, new Target(logs, quiet), this);
		}
		else if (mo instanceof MOServerLogsItem)
			ActionRefreshServerLogs.refreshServerLogData((MOServerLogsItem) mo, x_config, new Target(mo, quiet), this);
		else if (mo instanceof MOServerSettings)
			ActionRefreshServerSettings.refreshServerSettings((MOServerSettings) mo, x_config, new Target(mo, quiet), this);
		else if (mo instanceof MOActivityLog)
			refreshActivityLog((MOActivityLog) mo);
	}

	/** Asks for the activity log with the filters of the activity log panel. */
	public void refreshActivityLog(MOActivityLog log)
	{
		if (log == null)
			return;
		// The SQL comes from the activity log panel's filters; errors are not quiet.
		ActionActivityLog.refresh(x_activityLogPanel.getSql(), log.getServer(), x_config, new Target(log, false), this);
	}

	/**
	 * First MOServerLogs among the server's attributes, or null.
	 */
	static MOServerLogs findLogs(MOServer server)
	{
		if (server == null)
			return null;
		for (Iterator it = server.getAttributes().iterator(); it.hasNext();)
		{
			Object o = it.next();
			if (o instanceof MOServerLogs)
				return (MOServerLogs) o;
		}
		return null;
	}

	void newGroup()
	{
		String name = JOptionPane.showInputDialog(this, "Group name:", "New group", JOptionPane.QUESTION_MESSAGE);
		// Cancel or a blank name does nothing.
		if (name == null || name.trim().length() == 0)
			return;
		name = name.trim();
		// Names are compared ignoring case.
		if (findGroup(name) != null)
		{
			JOptionPane.showMessageDialog(this, "A group with this name already exists.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		MOGroup group = new MOGroup(name);
		x_config.addGroups(group);
		// The analyzer stays the last child of the root: with two groups it is at index 2; after
		// the add the count is 3, the group goes to index 2 and the analyzer moves to 3.
		x_treeModel.insertNodeInto(group, x_root, x_config.getGroupsCount() - 1);
		saveConfig();
		// Selecting the new group shows its panel.
		setCurrentTreeObject(group);
	}

	MOGroup findGroup(String name)
	{
		for (int i = 0; i < x_config.getGroupsCount(); i++)
			if (x_config.getGroups(i).getName().equalsIgnoreCase(name))
				return x_config.getGroups(i);
		return null;
	}

	void renameGroup()
	{
		if (!(x_currentObject instanceof MOGroup))
			return;
		MOGroup group = (MOGroup) x_currentObject;
		String name = (String) JOptionPane.showInputDialog(this, "Group name:", "Rename group",
				JOptionPane.QUESTION_MESSAGE, null, null, group.getName());
		if (name == null || name.trim().length() == 0)
			return;
		MOGroup other = findGroup(name.trim());
		// Renaming a group to its own name in another case is allowed.
		if (other != null && other != group)
		{
			JOptionPane.showMessageDialog(this, "A group with this name already exists.", "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		// The trimmed name is stored.
		group.setName(name.trim());
		x_treeModel.nodeChanged(group);
		updateHeader();
		saveConfig();
	}

	/**
	 * Runs the new-server wizard and adds the server it describes to the group chosen in it.
	 */
	void newServer()
	{
		MOGroup current = getCurrentGroup();
		Wizard wizard = new Wizard("New Server", this);
		WizardPanel page1 = new WizardPanel("Page 1");
		page1.setLayout(new BorderLayout());
		JLabel intro = new JLabel("<html>This wizard registers a sync server with the manager.<br><br>"
				+ "On the next page enter the server address (host or host:port), the login<br>"
				+ "of a server manager user and the group the server belongs to.</html>");
		intro.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		page1.add(intro, BorderLayout.CENTER);
		NewServerWizardPanel2 page2 = new NewServerWizardPanel2(this, x_config, current);
		wizard.registerWizardPanel(page1);
		wizard.registerWizardPanel(page2);
		// Cancel or close leaves everything unchanged.
		if (wizard.showWizard() != Wizard.ACTION_FINISH)
			return;
		MOServer server = page2.getServer2Add();
		MOGroup group = page2.getSelectedGroup();
		addServer(server, group);
	}

	/**
	 * Adds a server to a group, in the tree and in the configuration; false with a message when
	 * it has no name or its group already holds one of that name.
	 */
	public boolean addServer(MOServer server, MOGroup group)
	{
		String err = checkNewServer(server, group);
		if (err != null)
		{
			JOptionPane.showMessageDialog(this, err, "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// List first, then attribute nodes, then the tree at the end of the group's children, then
		// the file, then selection.
		group.addServer(server);
		addAttributeNodes(server);
		x_treeModel.insertNodeInto(server, group, group.getChildCount());
		saveConfig();
		setCurrentTreeObject(server);
		return true;
	}

	/** Why the server cannot join the group, or null when it can. */
	public String checkNewServer(MOServer server, MOGroup group)
	{
		// Returns a message for a missing group or name; otherwise any name clash in the group.
		if (group == null || server.getName() == null || server.getName().length() == 0)
			return "The server needs a name and a group.";
		if (group.isServerExists(null, server.getName()))
			return "A Server with this name already exists.";
		return null;
	}

	void editServer()
	{
		if (!(x_currentObject instanceof MOServer))
			return;
		ServerConnectionProperties dlg = new ServerConnectionProperties(this, x_config, (MOServer) x_currentObject);
		dlg.showScr();
		// Only an OK result saves the file and redraws the header.
		if (dlg.getResult() == ServerConnectionProperties.ACTION_OK)
		{
			saveConfig();
			updateHeader();
		}
		dlg.dispose();
	}

	void delete()
	{
		ManagementObject mo = x_currentObject;
		if (mo instanceof MOServer)
		{
			MOServer server = (MOServer) mo;
			if (JOptionPane.showConfirmDialog(this, "Delete server '" + server.getName() + "'?", "Confirm",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			MOGroup group = server.getGroup();
			// Tree node and configuration entry are both removed before the file is saved.
			x_treeModel.removeNodeFromParent(server);
			group.removeServer(server);
			saveConfig();
			// Selecting the group shows its panel without the deleted server.
			setCurrentTreeObject(group);
		}
		else if (mo instanceof MOGroup)
		{
			MOGroup group = (MOGroup) mo;
			String msg = group.getServersCount() > 0
					? "Delete group '" + group.getName() + "' and its " + group.getServersCount() + " server(s)?"
					: "Delete group '" + group.getName() + "'?";
			if (JOptionPane.showConfirmDialog(this, msg, "Confirm", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return;
			x_treeModel.removeNodeFromParent(group);
			// The group's servers leave the configuration together with the group.
			x_config.removeGroups(group);
			saveConfig();
			setCurrentTreeObject(x_root);
		}
	}

	void options()
	{
		OptionsDialog dlg = new OptionsDialog(this, x_config);
		GuiUtil.centerComponent(this, dlg);
		dlg.setVisible(true);
		dlg.dispose();
		// Saved however the dialog was closed.
		saveConfig();
	}

	/** Writes SMConfig.cfg with the current window layout, groups and servers. */
	public void saveConfig()
	{
		x_config.saveIniFile();
	}

	void exit()
	{
		stopAutoRefresh();
		// The configuration finishes its work before the window goes.
		x_config.endWork();
		dispose();
		System.exit(0);
	}

	/**
	 * Reads log files or folders chosen by the user into the log analyzer and shows it.
	 */
	void analyzeLogs()
	{
		JFileChooser fc = new JFileChooser(x_lastLogDir);
		fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fc.setMultiSelectionEnabled(true);
		fc.setDialogTitle("Choose server log files or a log folder");
		if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
			return;
		File[] files = fc.getSelectedFiles();
		// An empty multi-selection falls back to the single selected file.
		if (files == null || files.length == 0)
			files = new File[] { fc.getSelectedFile() };
		analyzeLogs(files);
	}

	public void analyzeLogs(File[] files)
	{
		if (files.length > 0 && files[0] != null)
			x_lastLogDir = files[0].isDirectory() ? files[0] : files[0].getParentFile();
		setCurrentTreeObject(x_logAnalyzer);
		// The analyzer node is selected first, so its panel is shown while the files are read.
		x_logAnalyzer.update(files, x_logAnalyzerPanel, x_treeModel, this, x_glassPane);
	}

	/**
	 * Shows the values of the row selected in the first table of the shown panel.
	 */
	void viewDetails()
	{
		// Depth-first search of the shown panel; the first JTable in component order wins.
		JTable table = findTable((Container) x_currentPanel);
		if (table == null || table.getSelectedRow() < 0)
		{
			JOptionPane.showMessageDialog(this, "Select a row first.", "View details", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		int row = table.getSelectedRow();
		StringBuffer buf = new StringBuffer();
		for (int c = 0; c < table.getColumnCount(); c++)
		{
			Object v = table.getValueAt(row, c);
			// Dates are shown to the millisecond; null values as empty text.
			buf.append(table.getColumnName(c)).append(": ").append(v instanceof Date
					? new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS").format((Date) v)
					: String.valueOf(v == null ? "" : v)).append('\n');
		}
		JTextArea area = new JTextArea(buf.toString());
		area.setEditable(false);
		JScrollPane sp = new JScrollPane(area);
		sp.setPreferredSize(new Dimension(480, 300));
		JOptionPane.showMessageDialog(this, sp, "Details", JOptionPane.PLAIN_MESSAGE);
	}

	static JTable findTable(Container c)
	{
		// Null for no panel; returns as soon as a table is found.
		if (c == null)
			return null;
		for (int i = 0; i < c.getComponentCount(); i++)
		{
			Component ch = c.getComponent(i);
			if (ch instanceof JTable)
				return (JTable) ch;
			if (ch instanceof Container)
			{
				JTable t = findTable((Container) ch);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	//=========================================================================
	//	replies
	//=========================================================================

	/** Good reply tags of each server action. */
	static int[] getGoodTags(int actionCode)
	{
		// Reply tags accepted as success for each server action; other codes give null.
		switch (actionCode)
		{
			case ActionCodes.PING: return new int[] { 710 };
			case ActionCodes.RESUME: return new int[] { 741 };
			case ActionCodes.PAUSE: return new int[] { 740 };
			case ActionCodes.REFRESH_ACTIVITY: return new int[] { 743 };
			case ActionCodes.REFRESH_LOGS: return new int[] { 781 };
			case ActionCodes.REFRESH_LOG_DATA: return new int[] { 786 };
			case ActionCodes.REFRESH_SETTINGS: return new int[] { 757 };
			case ActionCodes.RESTART: return new int[] { 803 };
			case ActionCodes.TEST_IP_PORT: return new int[] { 806, 807 };
			case ActionCodes.REFRESH_ACTIVITY_LOG: return new int[] { 844 };
		}
		return null;
	}

	public void postActionCommand(int status, String descr, BxmlElement rsp, int actionCode, Object attr, MyGlassPane gp)
	{
		// Replies that come without a Target are never quiet.
		postActionCommand(status, descr, rsp, actionCode, attr, gp, false);
	}

	/**
	 * Puts a server's reply where it belongs, by action code: server status for ping, pause,
	 * resume and restart, the data of the activity, log, configuration and activity log nodes.
	 * attr is the node the request was made for (the selected node when null). An error reply is
	 * shown in a dialog, unless quiet, and in the status bar.
	 */
	void postActionCommand(int status, String descr, BxmlElement rsp, int actionCode, Object attr, MyGlassPane gp,
			boolean quiet)
	{
		if (gp != null)
			gp.clearGlassPane();
		// A non-node attr means the reply belongs to the shown node.
		ManagementObject target = attr instanceof ManagementObject ? (ManagementObject) attr : x_currentObject;
		MOServer server = getServer(target);
		String serverName = server != null ? "'" + server.getName() + "'" : "";
		int[] good = getGoodTags(actionCode);
		String err = SBActionUtil.getErrorMessage(status, descr, rsp, good);
		// Marked refreshed even on error, so a ONCE node does not ask again on its next selection.
		if (target != null)
			target.setRefreshed(true);
		if (err != null)
		{
			// Only a non-zero status sets the server to unknown; other errors leave its status as
			// it was.
			if (server != null && status != 0)
			{
				server.setStatus(MOServer.SERVER_STATUS_UNKNOWN);
				x_treeModel.nodeChanged(server);
			}
			if (target != null)
				x_treeModel.nodeChanged(target);
			setStatusText(getActionName(actionCode) + " " + serverName + ": " + err.replace('\n', ' '));
			// The header changes only when the target is the shown node.
			if (target == x_currentObject)
				updateHeader();
			// Quiet replies only reach the status bar.
			if (!quiet)
				SBActionUtil.processError(this, status, descr, rsp, actionCode, good);
			return;
		}
		// The first respond element, or null; the status bar then shows an empty reply name.
		BxmlElement respond = BxmlUtil.getRespond(rsp, 0);
		String reply = respond != null ? BxmlC.getTag(respond.getTagId()) : "";
		setStatusText(getActionName(actionCode) + " " + serverName + ": " + reply);
		switch (actionCode)
		{
			case ActionCodes.PING:
			case ActionCodes.RESUME:
				setServerStatus(server, MOServer.SERVER_STATUS_RUNNING);
				break;
			case ActionCodes.PAUSE:
				setServerStatus(server, MOServer.SERVER_STATUS_PAUSED);
				break;
			case ActionCodes.RESTART:
				setServerStatus(server, MOServer.SERVER_STATUS_UNKNOWN);
				break;
			case ActionCodes.REFRESH_ACTIVITY:
				if (target instanceof MOServerActivity)
					((MOServerActivity) target).setCurrentActivity(respond);
				repopulate(target);
				break;
			case ActionCodes.REFRESH_LOGS:
				// The reply may belong to the logs node itself or to another node of the server.
				MOServerLogs logs = target instanceof MOServerLogs ? (MOServerLogs) target : findLogs(server);
				if (logs != null)
				{
					logs.updateLogs(respond);
					// Each log file node is marked refreshed along with the list.
					for (int i = 0; i < logs.getChildCount(); i++)
						((ManagementObject) logs.getChildAt(i)).setRefreshed(true);
					x_treeModel.nodeStructureChanged(logs);
					// The shown node is re-filled, since it may be the list or one of its items.
					repopulate(x_currentObject);
				}
				break;
			case ActionCodes.REFRESH_LOG_DATA:
				if (target instanceof MOServerLogsItem)
				{
					// When the element's own data is empty, the data of its child element 591 is
					// used.
					String data = respond.getDataAsString(StrConversionEnv.SCE_CLIENT);
					if ((data == null || data.length() == 0) && respond.getElement(591, 0) != null)
						data = respond.getElementDataAsString(591, 0, StrConversionEnv.SCE_CLIENT);
					((MOServerLogsItem) target).setData(data);
				}
				repopulate(target);
				break;
			case ActionCodes.REFRESH_SETTINGS:
				if (target instanceof MOServerSettings)
					((MOServerSettings) target).setServerSettings(respond);
				repopulate(target);
				break;
			case ActionCodes.SET_SETTINGS:
				// Quiet replies show no confirmation.
				if (!quiet)
					JOptionPane.showMessageDialog(this, "Server settings have been applied.", "Server settings",
							JOptionPane.INFORMATION_MESSAGE);
				break;
			case ActionCodes.REFRESH_ACTIVITY_LOG:
				if (target instanceof MOActivityLog)
					((MOActivityLog) target).update(respond);
				repopulate(target);
				break;
		}
	}

	void setServerStatus(MOServer server, int status)
	{
		// A reply without a server changes nothing.
		if (server == null)
			return;
		server.setStatus(status);
		x_treeModel.nodeChanged(server);
		if (server == x_currentObject)
			updateHeader();
	}

	static String getActionName(int actionCode)
	{
		switch (actionCode)
		{
			case ActionCodes.PING: return "Ping";
			case ActionCodes.RESUME: return "Resume";
			case ActionCodes.PAUSE: return "Pause";
			case ActionCodes.REFRESH_ACTIVITY: return "Current activity";
			case ActionCodes.REFRESH_LOGS: return "Logs list";
			case ActionCodes.REFRESH_LOG_DATA: return "Log data";
			case ActionCodes.REFRESH_SETTINGS: return "Server config";
			case ActionCodes.SET_SETTINGS: return "Set server config";
			case ActionCodes.RESTART: return "Restart";
			case ActionCodes.TEST_IP_PORT: return "Test IP/port";
			case ActionCodes.REFRESH_ACTIVITY_LOG: return "Activity log";
		}
		// Codes without a name show as "Action" and the number.
		return "Action " + actionCode;
	}

	/** Hands a reply to the frame together with the node the request was made for. */
	class Target implements PostAction
	{
		/**
		 * Node and quiet flag given at request time, used instead of whatever the action reports.
		 */
		ManagementObject x_mo;
		boolean x_quiet;

		Target(ManagementObject mo, boolean quiet)
		{
			x_mo = mo;
			x_quiet = quiet;
		}

		public void postActionCommand(int status, String descr, BxmlElement rsp, int actionCode, Object attr, MyGlassPane gp)
		{
			// The attr passed in is replaced by the stored node.
			SMMainFrame.this.postActionCommand(status, descr, rsp, actionCode, x_mo, gp, x_quiet);
		}
	}

	//=========================================================================
	//	tree look and the common panel
	//=========================================================================

	/** Shows each node with its own icon and text; a disabled node is greyed. */
	static class TreeRenderer extends DefaultTreeCellRenderer
	{
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
				boolean leaf, int row, boolean hasFocus)
		{
			// The default renderer sets colours and selection first; only text, icon and enabled
			// state are changed.
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			if (value instanceof ManagementObject)
			{
				ManagementObject mo = (ManagementObject) value;
				setText(mo.getTreeText());
				// Icons at most one pixel wide are ignored, leaving the default icon.
				if (mo.getTreeIcon() != null && mo.getTreeIcon().getIconWidth() > 1)
					setIcon(mo.getTreeIcon());
				// A node that is not enabled is drawn greyed.
				setEnabled(mo.isEnabled());
			}
			return this;
		}
	}

	/**
	 * Panel of nodes without their own: a table of the node's children; a double click opens one.
	 */
	class CommonPanel extends JPanel implements ManagementPanel
	{
		/**
		 * Rows hold name, details and the node itself, which getRowObject returns for a double
		 * click.
		 */
		APTableModel x_model = new APTableModel(new Object[0][], new String[] { "Name", "Details" }, -1);
		JTable x_table = new JTable(x_model);
		ManagementObject x_mo;

		CommonPanel()
		{
			super(new BorderLayout());
			x_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			add(new JScrollPane(x_table), BorderLayout.CENTER);
			JPanel hint = new JPanel(new FlowLayout(FlowLayout.LEFT));
			hint.add(new JLabel("Double-click an item to open it; right-click the tree for its actions."));
			add(hint, BorderLayout.SOUTH);
			x_table.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e)
				{
					// A double click opens the row's node; a right click shows the pop-up of the
					// panel's node, not of the row.
					int row = x_table.getSelectedRow();
					if (e.getClickCount() == 2 && row >= 0)
						setCurrentTreeObject((ManagementObject) x_model.getRowObject(row));
					else if (e.getButton() == MouseEvent.BUTTON3)
						buildPopupMenu(x_mo, null).show(x_table, e.getX(), e.getY());
				}
			});
		}

		public String getPanelId()
		{
			return PANEL_ID_COMMON;
		}

		public void clearData()
		{
			x_model.clear();
			// The table is told its data changed after it is emptied.
			x_model.fireTableDataChanged();
		}

		public void populateData(ManagementObject mo)
		{
			x_mo = mo;
			if (mo == null)
				return;
			for (int i = 0; i < mo.getChildCount(); i++)
			{
				// Children that are not ManagementObjects get no row.
				if (!(mo.getChildAt(i) instanceof ManagementObject))
					continue;
				ManagementObject ch = (ManagementObject) mo.getChildAt(i);
				String details = "";
				// Details by type: address and status for servers, server count for groups, size
				// and time for log files, empty otherwise.
				if (ch instanceof MOServer)
					details = ((MOServer) ch).getIp() + ":" + ((MOServer) ch).getPort() + "  " + getStatusText(((MOServer) ch).getStatus());
				else if (ch instanceof MOGroup)
					details = ((MOGroup) ch).getServersCount() + " server(s)";
				else if (ch instanceof MOServerLogsItem)
					details = ((MOServerLogsItem) ch).getSize() + " bytes, " + new Date(((MOServerLogsItem) ch).getTime());
				x_model.addRow(new Object[] { ch.getTreeText(), details, ch });
			}
			// One change notice after all rows are added.
			x_model.fireTableDataChanged();
		}

		/**
		 * Nothing in this panel is edited, so nothing is saved.
		 */
		public void saveData(ManagementObject mo)
		{
		}
	}

	//=========================================================================
	//	start
	//=========================================================================

	/**
	 * Starts the console: reads SMConfig.cfg from the working directory and opens the window.
	 */
	public static void main(String[] args)
	{
		// The frame is built and shown on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				try
				{
					// If the cross-platform look and feel cannot be set, the default one stays.
					UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
				}
				catch (Exception ex)
				{
				}
				// An existing SMConfig instance is reused; otherwise a new one is built.
				SMConfig config = SMConfig.getInstance() != null ? SMConfig.getInstance() : new SMConfig();
				SMMainFrame frame = new SMMainFrame(config);
				frame.setVisible(true);
			}
		});
	}
}
