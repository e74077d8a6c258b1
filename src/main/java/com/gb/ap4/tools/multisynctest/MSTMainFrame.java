/*
 * A Swing dialog edits the settings of a TransactionsProcessor, starts and stops its run, and
 * shows log output that can be filtered by thread, along with two statistics tables. The
 * constructor fills the input fields from the processor's config and registers the actions by id.
 * init() then lays out the dialog, so it must be called after construction. Starting copies every
 * field back into the config, saves it, and queues startProcessing on the event thread. Log lines
 * arrive through log() and are stored in per-name buffers, all guarded by the x_threadLogs
 * monitor.
 */
package com.gb.ap4.tools.multisynctest;

import com.gb.ap4.gui.common.APTableModel;
import com.gb.ap4.gui.common.SpringUtilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

public class MSTMainFrame extends JDialog
	implements ProgressListener
{


	private static final long serialVersionUID =
		-4251610275270739174L;


	/**
	 * Keys into x_actions. Pause and resume are registered as actions, but createButtons gives
	 * buttons only to clear, start, stop and exit.
	 */
	private static final String ACTION_CLEAR_LOG = "clearLog";
	private static final String ACTION_START = "start";
	private static final String ACTION_STOP = "stop";
	private static final String ACTION_EXIT = "exit";
	private static final String ACTION_PAUSE = "pause";
	private static final String ACTION_RESUME = "resume";

	/**
	 * Used both as the first combo item and as the map key of the buffer that receives every line.
	 */
	private static final String LOGS_ALL = " -All- ";

	private JButton x_startButton;
	private JButton x_stopButton;
	private JButton x_exitButton;
	private JButton x_clearLogButton;

	private JTextField x_serverField;
	private JTextField x_usernameField;
	private JTextField x_passwordField;
	private JTextField x_threadsField;
	private JTextField x_transDirField;

	private JTextArea x_logsView;

	private TransactionsProcessor x_tp;

	private JCheckBox x_testTvImageCheckBox;

	private JCheckBox x_testTvRowsCheckBox;

	private JCheckBox x_logToFileCheckBox;

	private JCheckBox x_logToConsoleCheckBox;

	private JCheckBox x_saveTvToSqliteCheckBox;

	private JCheckBox x_traceBxmlCheckBox;

	private JCheckBox x_loopCheckBox;

	private JTextField x_appInfoField;

	private JTextField x_requestDelay;

	private JTextField x_filterFieldName;

	private JTextField x_filterFieldValues;

	/**
	 * Maps a log name (LOGS_ALL or a thread name) to its accumulated text. It is read and written
	 * only while holding its own monitor.
	 */
	private Map<String, StringBuffer> x_threadLogs;

	private JComboBox x_logsComboBox;

	/**
	 * Stays null until init() runs createStatistics; its columns are set there.
	 */
	APTableModel x_statModel;

	private JTable x_statTable;

	APTableModel x_sumModel;

	private JTable x_sumTable;


	public MSTMainFrame(TransactionsProcessor tp)
	{
		super();

		createActions();

		x_tp = tp;

		// Each field starts with the current config value. The reverse copy happens in
		// actionStart.
		x_serverField = new JTextField(tp.getConfig().getUrl());
		x_usernameField = new JTextField(tp.getConfig().getUserName());
		x_passwordField = new JTextField(tp.getConfig().getPassword());
		x_threadsField = new JTextField(Integer.toString(tp.getConfig()
			.getThreadCount()));
		x_transDirField = new JTextField(tp.getConfig().getTransactionDir());

		x_testTvImageCheckBox = new JCheckBox("", tp.getConfig().isTestTvImage());
		x_testTvRowsCheckBox = new JCheckBox("", tp.getConfig().isTestTvRows());
		x_saveTvToSqliteCheckBox = new JCheckBox("", tp.getConfig().isSaveSqLite());
		x_traceBxmlCheckBox = new JCheckBox("", tp.getConfig().isTraceBxml());
		x_loopCheckBox = new JCheckBox("", tp.getConfig().isRunInLoop());
		x_logToFileCheckBox = new JCheckBox("", tp.getConfig().isLogToFile());
		x_logToConsoleCheckBox = new JCheckBox("", tp.getConfig().isLogToConsole());
		x_appInfoField = new JTextField(tp.getConfig().getAppInfo());
		x_requestDelay = new JTextField("" + tp.getConfig().getRequestInterval());
		x_filterFieldName = new JTextField(tp.getConfig().getFilterFieldName());
		x_filterFieldValues = new JTextField(tp.getConfig().getFilterFieldValuesAsString());

		// Selecting an item rebuilds the view from that name's buffer. It takes the same lock as
		// log() so the rebuild cannot interleave with an append.
		x_logsComboBox = new JComboBox(new Object[]{LOGS_ALL});
		x_logsComboBox.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					synchronized(x_threadLogs)
					{
						refreshLogsView();
					}
				}
			});
		x_logsView = new JTextArea();
		x_logsView.setAutoscrolls(true);

		x_clearLogButton = new JButton(getAction(ACTION_CLEAR_LOG));
		x_startButton = new JButton(getAction(ACTION_START));
		x_stopButton = new JButton(getAction(ACTION_STOP));
		x_exitButton = new JButton(getAction(ACTION_EXIT));

		// The aggregate buffer exists from the start. log() still recreates it if it is missing.
		x_threadLogs = new HashMap<String, StringBuffer>();
		x_threadLogs.put(LOGS_ALL, new StringBuffer());

		// Stop is enabled only by actionStart and disabled again in onProcessingCompleted.
		getAction(ACTION_STOP).setEnabled(false);
	}


	/**
	 * Does nothing here; the button state for a running test is already set in actionStart.
	 */
	@Override
	public void onProcessingStarted()
	{}


	@Override
	public void onProcessingCompleted()
	{
		getAction(ACTION_START).setEnabled(true);
		getAction(ACTION_STOP).setEnabled(false);
	}


	/**
	 * Returns null for an id that createActions did not register.
	 */
	public Action getAction(String actionId)
	{
		return x_actions.get(actionId);
	}


	/**
	 * Registers each action under its id. The buttons built later in the constructor look these
	 * up, so this call must come first.
	 */
	private void createActions()
	{
		addAction(new MSTAction(ACTION_CLEAR_LOG)
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					synchronized (x_threadLogs)
					{
						// Drops every thread buffer and keeps only an empty aggregate. The combo
						// is rebuilt to match, so thread names reappear only when those threads
						// log again.
						x_threadLogs.clear();
						x_threadLogs.put(LOGS_ALL, new StringBuffer());
						x_logsComboBox.removeAllItems();
						x_logsComboBox.addItem(LOGS_ALL);

						clearLogView();
					}
				}
			});

		addAction(new MSTAction(ACTION_EXIT)
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					actionExit();
				}
			});

		addAction(new MSTAction(ACTION_START)
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					actionStart();
				}
			});

		addAction(new MSTAction(ACTION_STOP)
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					actionStop();
				}
			});

		addAction(new MSTAction(ACTION_PAUSE)
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					actionPause();
				}
			});

		addAction(new MSTAction(ACTION_RESUME)
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					actionResume();
				}
			});
	}


	/**
	 * Any exception from the document is swallowed, leaving the old text in place.
	 */
	private void clearLogView()
	{
		try
		{
			Document document = x_logsView.getDocument();
			document.remove(0, document.getLength());
		}
		catch(Throwable ex)
		{
		}
	}


	/**
	 * Callers hold the x_threadLogs lock. The view is emptied first; when the selection has no
	 * buffer (for example a null selection while the combo is being emptied, since
	 * HashMap.get(null) gives null) it stays empty.
	 */
	private void refreshLogsView()
	{
		clearLogView();

		StringBuffer log = x_threadLogs.get(getCurrentLog());
		if (log != null)
		{
			x_logsView.append(log.toString());
		}
	}


	private void addAction(MSTAction action)
	{
		x_actions.put(action.getId(), action);
	}


	public void init()
	{
		setTitle("MultiSync Test Tool");
		// Closing the window does nothing; the app ends only through the Exit action.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		setDefaultLookAndFeelDecorated(true);
		JPanel contentPane = (JPanel)this.getContentPane();
		contentPane.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		contentPane.setLayout(new BorderLayout(6, 6));
		contentPane.add(createControls(), BorderLayout.NORTH);
		contentPane.add(createTabs(), BorderLayout.CENTER);
		contentPane.add(createButtons(), BorderLayout.SOUTH);

		pack();
		setVisible(true);
	}


	private Component createTabs()
	{
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Logs", createLogsView());
		tabbedPane.addTab("Config", createConfig());
		tabbedPane.addTab("Statistics", createStatistics());
		tabbedPane.addTab("Summary", createSummary());

		return tabbedPane;
	}


	private Component createConfig()
	{
		// idx counts the rows passed to makeCompactGrid and must equal the number of addField
		// calls below, 12 with the filler row.
		int idx = 0;
		JPanel panel = new JPanel();
		SpringLayout layout = new SpringLayout();
		panel.setLayout(layout);

		addField(panel, new JLabel("Test TV Rows:"), x_testTvRowsCheckBox);
		idx++;

		addField(panel, new JLabel("Save TV to Sqlite:"), x_saveTvToSqliteCheckBox);
		idx++;

		addField(panel, new JLabel("Test TV Image:"), x_testTvImageCheckBox);
		idx++;

		addField(panel, new JLabel("Log to File:"), x_logToFileCheckBox);
		idx++;

		addField(panel, new JLabel("Log to Console:"), x_logToConsoleCheckBox);
		idx++;

		addField(panel, new JLabel("Trace BXML:"), x_traceBxmlCheckBox);
		idx++;

		addField(panel, new JLabel("Run in loop:"), x_loopCheckBox);
		idx++;

		addField(panel, new JLabel("AppInfo:"), x_appInfoField);
		idx++;

		addField(panel, new JLabel("Request interval (ms):"), x_requestDelay);
		idx++;

		addField(panel, new JLabel("Filter field name:"), x_filterFieldName);
		idx++;

		addField(panel, new JLabel("Filter field values:"), x_filterFieldValues);
		idx++;

		// Filler row at the bottom of the grid.
		addField(panel, new JLabel(""), new JPanel());
		idx++;

		// Caps these text fields at 120x24 so the layout does not stretch them.
		x_appInfoField.setMaximumSize(new Dimension(120, 24));
		x_requestDelay.setMaximumSize(new Dimension(120, 24));
		x_filterFieldName.setMaximumSize(new Dimension(120, 24));
		x_filterFieldValues.setMaximumSize(new Dimension(120, 24));

		// Lays the panel out as idx rows by 2 columns, label then field.
		SpringUtilities.makeCompactGrid(panel, idx, 2, 6, 6, 6, 6);

		return panel;
	}


	private Component createStatistics()
	{
		JScrollPane pane = new JScrollPane();

		x_statModel = new APTableModel(
			new String[]{
			"Thread",
			"Cycle",
			"Activity date",
			"Processing time",
			"Commands count",
			"Row received",
			"Bytes send/rcv",
			"Sync.time"},
			0,
			-1);
		x_statTable = new JTable(x_statModel);
		// Rows are added to x_statModel outside this method; the table only displays them.
		pane.getViewport().add(x_statTable);

		return pane;
	}


	private Component createSummary()
	{
		JScrollPane pane = new JScrollPane();

		x_sumModel = new APTableModel(
			new String[]{
			"Thread",
			"Cycle",
			"Activity date",
			"Commands count",
			"Row received",
			"Bytes send/rcv",
			"Sync.time",
			"Result"},
			0,
			-1);
		x_sumTable = new JTable(x_sumModel);
		pane.getViewport().add(x_sumTable);

		return pane;
	}


	private Component createLogsView()
	{
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

		buttonPanel.add(x_logsComboBox);
		buttonPanel.add(Box.createHorizontalGlue());

		// The log area scrolls inside a 400x200 preferred viewport.
		JScrollPane scroll = new JScrollPane(x_logsView);
		scroll.setPreferredSize(new java.awt.Dimension(400, 200));

		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		panel.setLayout(new BorderLayout(6, 6));
		panel.add(buttonPanel, BorderLayout.NORTH);
		panel.add(scroll, BorderLayout.CENTER);

		return panel;
	}


	private Component createControls()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new SpringLayout());

		addField(panel, new JLabel("Server url:"), x_serverField);
		addField(panel, new JLabel("Username:"), x_usernameField);
		addField(panel, new JLabel("Password:"), x_passwordField);
		addField(panel, new JLabel("Threads:"), x_threadsField);
		addField(panel,
			new JLabel("Transactions dir:"),
			createDirectorySelector(this, x_transDirField, "Select Transactions Directory"));

		// The row count 5 must match the five addField calls above.
		SpringUtilities.makeCompactGrid(panel, 5, 2, 6, 6, 6, 6);

		return panel;
	}


	/**
	 * Pairs the given text field with a "..." button. Approving a directory replaces the text with
	 * its absolute path; cancelling leaves it unchanged.
	 */
	private JComponent createDirectorySelector(final Component parent, final JTextField textField, final String title)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		JButton button = new JButton("...");
		button.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					JFileChooser fc = new JFileChooser();
					fc.setDialogTitle(title);
					fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
					if (fc.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
					{
						textField.setText(fc.getSelectedFile().getAbsolutePath());
					}
				}
			});

		panel.add(textField);
		panel.add(button);

		return panel;
	}


	/**
	 * Adds the label then the field, so in the two-column grid each field sits to the right of its
	 * label.
	 */
	private void addField(JPanel panel, JLabel label, JComponent field)
	{
		label.setLabelFor(field);
		panel.add(label);
		panel.add(field);
	}


	private Component createButtons()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

		panel.add(x_clearLogButton);
		panel.add(Box.createHorizontalGlue());
		panel.add(x_startButton);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(x_stopButton);
		panel.add(Box.createHorizontalStrut(10));
		panel.add(x_exitButton);

		return panel;
	}


	/**
	 * Start is disabled before anything else so a second click cannot queue another run.
	 */
	private void actionStart()
	{
		getAction(ACTION_START).setEnabled(false);
		getAction(ACTION_STOP).setEnabled(true);

		int threadsCount = 1;
		try
		{
			// Unlike the interval, this text is not trimmed: " 4" or "abc" throws, the error is
			// logged, and the run uses 1 thread.
			threadsCount = Integer.parseInt(x_threadsField.getText());
		}
		catch(NumberFormatException ex)
		{
			error("Threads field should contain valid integer ", ex);
		}

		MSConfig cfg = x_tp.getConfig();
		cfg.setUrl(x_serverField.getText());
		cfg.setUserName(x_usernameField.getText());
		cfg.setPassword(x_passwordField.getText());
		cfg.setThreadCount(threadsCount);
		cfg.setTransactionDir(x_transDirField.getText());
		cfg.setTestTvRows(x_testTvRowsCheckBox.isSelected());
		cfg.setTestTvImage(x_testTvImageCheckBox.isSelected());
		cfg.setLogToFile(x_logToFileCheckBox.isSelected());
		cfg.setLogToConsole(x_logToConsoleCheckBox.isSelected());
		cfg.setSaveSqLite(x_saveTvToSqliteCheckBox.isSelected());
		cfg.setTraceBxml(x_traceBxmlCheckBox.isSelected());
		cfg.setAppInfo(x_appInfoField.getText().trim());
		// A blank or non-numeric interval is logged and the previous interval is kept.
		try
		{
			cfg.setRequestInterval(Integer.parseInt(x_requestDelay.getText().trim()));
		}
		catch(NumberFormatException ex)
		{
			error("Request interval field should contain valid integer ", ex);
		}
		cfg.setFilterFieldName(x_filterFieldName.getText().trim());
		cfg.setFilterFieldValues(x_filterFieldValues.getText().trim());
		cfg.setRunInLoop(x_loopCheckBox.isSelected());

		// Saved before the run starts, so the stored settings match what the run uses.
		x_tp.getConfig().saveConfig();

		// Queued on the event thread, so processing begins after this click handler returns.
		SwingUtilities.invokeLater(
			new Runnable()
			{
				@Override
				public void run()
				{
					x_tp.startProcessing();
				}
			});
	}


	private void actionStop()
	{
		// Only asks the processor to stop; buttons change when onProcessingCompleted is called.
		SwingUtilities.invokeLater(
			new Runnable()
			{
				@Override
				public void run()
				{
					x_tp.stopProcessing();
				}
			});
	}


	private void actionPause()
	{
		SwingUtilities.invokeLater(
			new Runnable()
			{
				@Override
				public void run()
				{
					x_tp.pauseProcessing();
				}
			});
	}


	private void actionResume()
	{
		SwingUtilities.invokeLater(
			new Runnable()
			{
				@Override
				public void run()
				{
					x_tp.resumeProcessing();
				}
			});
	}


	private void actionExit()
	{
		// Any answer other than Yes, including closing the prompt, keeps the tool open.
		if (JOptionPane.showConfirmDialog(this,
				"Are you sure you want to exit?",
				"Exit",
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
		{
			return;
		}
		// Ends the whole JVM, not just this dialog.
		System.exit(0);
	}


	/**
	 * Field initializers run before the constructor body, so this map already exists when
	 * createActions fills it.
	 */
	private Map<String, Action> x_actions = new HashMap<String, Action>();




	/**
	 * Lines without a thread go only to the aggregate log.
	 */
	public void debug(String msg)
	{
		debug(null, msg);
	}


	public void debug(MSTThread thread, String msg)
	{
		// Always logs at level 0.
		log(0, thread, msg);
	}


	/**
	 * Every line goes to the aggregate buffer. When a thread is given, it also goes to the buffer
	 * named by thread.getName(), and the first line from a new name creates that buffer and adds a
	 * combo item. The text area shows the line only when the aggregate or that thread's log is
	 * selected.
	 */
	public void log(int level, MSTThread thread, String msg)
	{
		String logName = LOGS_ALL;
		// Formatted once and reused for every buffer it is appended to.
		String line = MSTLog.format(level, thread, msg) + "\r\n";
		synchronized(x_threadLogs)
		{
			StringBuffer logStr = x_threadLogs.get(LOGS_ALL);
			if (logStr == null)
			{
				logStr = new StringBuffer();
				x_threadLogs.put(LOGS_ALL, logStr);
			}
			logStr.append(line);

			if (thread != null)
			{
				logName = thread.getName();
				logStr = x_threadLogs.get(logName);
				if (logStr == null)
				{
					logStr = new StringBuffer();
					x_threadLogs.put(logName, logStr);
					x_logsComboBox.addItem(logName);
				}
				logStr.append(line);
			}

			if (LOGS_ALL.equals(getCurrentLog()) || logName.equals(getCurrentLog()))
			{
				x_logsView.append(line);
				// Keep the view from growing without bound
				String text = x_logsView.getText();
				// Once the view passes 128000 characters, its first 64000 are dropped; for
				// example, 128050 characters become 64050. The stored buffers are not trimmed.
				if (text.length() > 128000)
				{
					text = text.substring(64000);
					x_logsView.setText(text);
				}
				// Moves the caret to the end so the newest line scrolls into view.
				x_logsView.setCaretPosition(x_logsView.getDocument().getLength());
			}
		}
	}


	/**
	 * Null when the combo has no items.
	 */
	private Object getCurrentLog()
	{
		return x_logsComboBox.getSelectedItem();
	}


	public void error(String msg, Throwable ex)
	{
		// The message is joined directly to ex.getMessage(), so callers end msg with a space; an
		// exception with no message adds "null".
		debug("!!! " + msg + ex.getMessage() + " !!!");
	}


	public void error(String msg)
	{
		debug("!!! " + msg + " !!!");
	}
}
