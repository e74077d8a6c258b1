/*
 * Shows server activity in a vertical split: a read-only text pane on top holds the current
 * activity and the requests log, and a sortable table below holds per-command statistics.
 * populateData fills both views from an MOServerActivity, and clearData empties them. A
 * right-click on any view opens the main frame's context menu. Action commands that reach
 * actionPerformed change the text font or save the text and the table together to a file the user
 * picks.
 */
package com.gb.ap4.gui.manager.panels;

import com.gb.ap4.gui.common.APTableModel;
import com.gb.ap4.gui.common.ActionCodes;
import com.gb.ap4.gui.manager.MOServerActivity;
import com.gb.ap4.gui.manager.ManagementObject;
import com.gb.ap4.gui.manager.SMConfig;
import com.gb.ap4.gui.manager.SMMainFrame;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.DoubleConverter;
import com.jidesoft.converter.ObjectConverterManager;
import com.jidesoft.grid.ContextSensitiveTableModel;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class MPServerActivity extends JPanel implements ManagementPanel, ActionListener {

	/**
	 * Split position in pixels, used when the stored config holds -1, which means no position was
	 * saved.
	 */
	private static final int DEFAULT_DIVIDER_LOCATION = 180;

	private SMConfig x_config;

	private JScrollPane jScrollPane1 = new JScrollPane();

	private JScrollPane jScrollPane2 = new JScrollPane();

	private BorderLayout borderLayout1 = new BorderLayout();

	private JTextPane jTextPane1 = new JTextPane();

	private JSplitPane jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

	/**
	 * Backing model for the command statistics. The sortable model wraps it, so row indexes here
	 * follow model order, not the sorted order on screen.
	 */
	private CommandsLogTableModel x_commandsLogModel = new CommandsLogTableModel(new Object[][] {}, xs_header, -1);

	private SortableTableModel x_scommandsLogModel = new SortableTableModel(x_commandsLogModel);

	private SortableTable x_commandsLogTable = new SortableTable(x_scommandsLogModel);

	private SMMainFrame x_mainFrame;

	/**
	 * Column titles, in display order. They are also written as the first line of a saved log.
	 */
	private static String[] xs_header = { "Command", "Name", "Counter", "Total time", "Average Time", "Speed" };

	/**
	 * Preferred widths, matched to xs_header by index. A value of zero or less leaves that column
	 * at its default width. The array must not be longer than the table's column count, because
	 * init fetches each column by index.
	 */
	private static int[] xs_prefferedColumnWidth = { 60, -1, 40, 40, 40, 40 };

	public MPServerActivity(SMMainFrame mainFrame, SMConfig config) {
		super();
		x_mainFrame = mainFrame;
		x_config = config;
		init();
	}

	private void init() {
		setName(getClass().getName());

		setLayout(borderLayout1);
		setBackground(Color.white);

		jScrollPane1.getViewport().add(jTextPane1);
		jTextPane1.setEditable(false);

		// Right-button clicks on the text pane, its neighbouring scroll pane and the table all
		// open the same popup at the click point.
		jTextPane1.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent _e) {
				if (_e.getButton() == MouseEvent.BUTTON3)
					showContextMenu(jTextPane1, _e.getX(), _e.getY());
			}
		});

		jScrollPane2.getViewport().add(x_commandsLogTable.getTableHeader());
		jScrollPane2.getViewport().add(x_commandsLogTable);
		jScrollPane2.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent _e) {
				if (_e.getButton() == MouseEvent.BUTTON3)
					showContextMenu(jScrollPane2, _e.getX(), _e.getY());
			}
		});

		add(jSplitPane, BorderLayout.CENTER);

		jSplitPane.add(jScrollPane1);
		jSplitPane.add(jScrollPane2);
		// A stored location of -1 means none, so a fresh config gives the text pane a height of
		// 180 pixels.
		jSplitPane.setDividerLocation(x_config.getActivityPanelDividerLocation() != -1 ? x_config
				.getActivityPanelDividerLocation() : DEFAULT_DIVIDER_LOCATION);

		TableColumn col;
		for (int i = 0; i < xs_prefferedColumnWidth.length; i++) {
			col = x_commandsLogTable.getColumnModel().getColumn(i);
			if (col != null && xs_prefferedColumnWidth[i] > 0)
				col.setPreferredWidth(xs_prefferedColumnWidth[i]);
		}

		// The table starts out sorted by the Command column.
		x_commandsLogTable.sortColumn(0);

		x_commandsLogTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent _e) {
				if (_e.getButton() == MouseEvent.BUTTON3)
					showContextMenu(x_commandsLogTable, _e.getX(), _e.getY());
			}
		});
		
		// Registers the Double converter on JIDE's static manager, so the registration reaches
		// beyond this table. Values always show two decimals and the separator: in a locale that
		// uses a period, 1.5 shows as 1.50 and 3 as 3.00.
		ObjectConverterManager.initDefaultConverter();
		DecimalFormat format = new DecimalFormat();
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		format.setDecimalSeparatorAlwaysShown(true);
		DoubleConverter converter = new DoubleConverter(format);
		ObjectConverterManager.registerConverter(Double.class, converter);

	}

	/**
	 * ActionCodes turns the command string into a code. A result of -1 means the command is
	 * unknown and is ignored, and any code other than the three handled falls through with no
	 * effect.
	 */
	public void actionPerformed(ActionEvent _event) {
		String cmd = _event.getActionCommand();
		int cmdi = ActionCodes.getActionCode(cmd);
		if (cmdi == -1)
			return;

		switch (cmdi) {
		case 88:
			fontIncrease();
			break;
		case 89:
			fontDecrease();
			break;
		case 90:
			saveLog();
			break;
		} // end switch
	} // end actionPerformed

	void fontDecrease() {
		Font fnt = jTextPane1.getFont();
		int size = fnt.getSize();
		size++;
		fnt = new Font(fnt.getName(), Font.PLAIN, size);
		jTextPane1.setFont(fnt);
	}

	void fontIncrease() {
		Font fnt = jTextPane1.getFont();
		int size = fnt.getSize();
		size--;
		if (size < 5)
			return;
		fnt = new Font(fnt.getName(), Font.PLAIN, size);
		jTextPane1.setFont(fnt);
	}

	private static File currDir = null;

	/**
	 * Only the text pane decides whether there is anything to save, so when it is blank even a
	 * filled table is not written. Otherwise the file gets the text, a blank line, and then the
	 * tab-separated table.
	 */
	void saveLog() {
		String text = jTextPane1.getText().trim();
		String tableText = getTableDataAsString(x_commandsLogModel);
		if (text == null || text.length() == 0) {
			JOptionPane.showMessageDialog(x_mainFrame, "Nothing to save", "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}

		// currDir is static, so every instance of this panel opens the chooser where the last save
		// left it. The first save starts in the working directory.
		if (currDir == null)
			currDir = new File("./");
		JFileChooser jfc = new JFileChooser(currDir);
		jfc.setSelectedFile(new File("CurrentActivity.log"));
		int ret = jfc.showSaveDialog(x_mainFrame);
		if (ret != JFileChooser.APPROVE_OPTION)
			return;
		File f = jfc.getSelectedFile();
		currDir = f;
		// An existing file is replaced only after the user answers Yes.
		if (f.exists()) {
			ret = JOptionPane.showConfirmDialog(x_mainFrame, "File " + f + " already exists. Do you want to replace it?",
					"Warning", JOptionPane.YES_NO_OPTION);
			if (ret != JOptionPane.YES_OPTION)
				return;
		}

		// Any failure while writing is shown in an error dialog with the exception's message and
		// is not thrown on.
		try {
			FileWriter fw = new FileWriter(f);
			fw.write( text + "\n\n" );
			fw.write( tableText );
			fw.flush();
			fw.close();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(x_mainFrame, "Exception: " + ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}

	}

	/* ************************************************************** */
	/* ************** ManagementPanel implementation *********** */
	/* ************************************************************** */

	public String getPanelId() {
		return "ServerActivity";
	}

	/** Clear visual components and other refrenced after selected node changed */
	public void clearData() {
		// Empties both views. The table needs the change event to repaint with no rows.
		jTextPane1.setText("");
		x_commandsLogModel.clear();
		x_commandsLogModel.fireTableDataChanged();
	}

	/** Populate panel visual elements with data from control object */
	public void populateData(ManagementObject _mo) {
		// Other object types are ignored. Table rows are appended, not replaced, so clearData must
		// run first or the old rows stay. A null requests log or commands log skips that part.
		// Each commands log element must be a Vector, and each one becomes one row.
		if (_mo instanceof MOServerActivity) {
			MOServerActivity serverActivity = (MOServerActivity) _mo;
			Vector rlog = serverActivity.getRequestsLog();
			StringBuffer textBuf = new StringBuffer(serverActivity.getCurrentActivity());
			if (rlog != null) {
				textBuf.append("\n\nRequests Log:\n");
				for (int imsg = 0; imsg < rlog.size(); imsg++)
					textBuf.append(rlog.get(imsg)).append("\n");
			}
			jTextPane1.setText(textBuf.toString());

			if (serverActivity.getCommandsLog() != null) {
				Iterator it = serverActivity.getCommandsLog().iterator();
				while (it.hasNext())
					x_commandsLogModel.addRow((Vector) it.next());
			}
		}
	}

	/** save data from panel to control object */
	public void saveData(ManagementObject _mo) {
	}

	/**
	 * Builds tab-separated text: the header line first, then one line per row in model order
	 * rather than sorted order. For a row of get, a, 3, 1.0, 0.5, 2.0 the line is those values
	 * joined by tabs and ended by a newline. Cells go through StringBuffer.append, not the
	 * registered converter, so doubles print as Double.toString gives them. A row with no cells
	 * adds nothing.
	 */
	public String getTableDataAsString(APTableModel model) {
		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < xs_header.length; i++)
			sb.append(xs_header[i]).append((i < xs_header.length - 1) ? "\t" : "\n");

		int rowCount = model.getRowCount();
		for (int rIndx = 0; rIndx < rowCount; rIndx++) {
			Vector rowData = model.getRowData(rIndx);
			for (int i = 0; i < rowData.size(); i++) {
				sb.append(rowData.elementAt(i)).append((i < rowData.size() - 1) ? "\t" : "\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Builds the popup for whatever object the main frame has selected, so the menu follows that
	 * selection rather than the clicked cell.
	 */
	private void showContextMenu(Component _component, int _x, int _y) {
		ManagementObject mo = x_mainFrame.getSelectedManagementObject();
		JPopupMenu menu = x_mainFrame.buildPopupMenu(mo, null);
		menu.show(_component, _x, _y);
	}

	/**
	 * JIDE asks this model for a class, a converter context and an editor context for each cell.
	 * Each cell takes its column's class, and the null contexts leave JIDE's defaults in place.
	 */
	class CommandsLogTableModel extends APTableModel implements ContextSensitiveTableModel {
		public CommandsLogTableModel(Object[][] _data, Object[] _columnNames, int _modelId) {
			super(_data, _columnNames, _modelId);
		}

		public Class getCellClassAt(int row, int column) {
			return getColumnClass(column);
		}

		public ConverterContext getConverterContextAt(int row, int column) {
			return null;
		}

		public EditorContext getEditorContextAt(int row, int column) {
			return null;
		}

		/**
		 * Every known column reports the class of its values; indexes past the header report
		 * Object.
		 */
		public Class getColumnClass(int _columnIndx) {
			if (_columnIndx < xs_header.length)
				return super.getColumnClass(_columnIndx);
			else
				return Object.class;
		}

	}

	/**
	 * Formats Number values with the default locale's number format, capped at two fraction
	 * digits; in a period locale 1.23456 shows as 1.23. Any other value, null included, shows as
	 * empty text. The formatter is created on first use.
	 */
	static class FloatingNumberRenderer extends DefaultTableCellRenderer {
		NumberFormat formatter;

		public void setValue(Object value) {
			if (formatter == null) {
				formatter = NumberFormat.getNumberInstance();
				formatter.setMaximumFractionDigits(2);
			}
			String text = "";
			if (value instanceof Number) {
				text = formatter.format((Number) value);
			}
			setText(text);
		}
	}

	/**
	 * Current split position in pixels, which is the height of the text pane.
	 */
	public int getDividerLocation() {
		return jSplitPane.getDividerLocation();
	}
}
