/*
 * Edits a server's data-exchange settings: one socket timeout field and a sortable table of IP
 * address and port pairs the server binds to. setServerConfig loads a config into the controls
 * through updateControls. The inherited applyServerConfig calls validateValues and then, only when
 * that returns no messages, readValues, which writes the timeout and bind list back. The Add,
 * Remove and Test buttons are routed through actionPerformed by their action commands. A port test
 * reports its outcome in postActionCommand, which also clears the glass pane; x_availableIp,
 * filled from the loaded config, is the IP list handed to the add dialog.
 */
package com.gb.ap4.gui.manager.panels;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.gui.common.APTableModel;
import com.gb.ap4.gui.common.MyGlassPane;
import com.gb.ap4.gui.common.PostAction;
import com.gb.ap4.gui.common.SBActionUtil;
import com.gb.ap4.gui.common.SpringUtilities;
import com.gb.ap4.gui.manager.IpPortBind;
import com.gb.ap4.gui.manager.SMConfig;
import com.gb.ap4.gui.manager.SMMainFrame;
import com.gb.ap4.gui.manager.SMServerConfig;
import com.gb.ap4.gui.manager.dialogs.AddBindDialog;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class MPServerSettingsDataExchange extends MPServerSettingsPane
		implements ActionListener, PostAction {
	/**
	 * Viewport view of this scroll pane; its vertical BoxLayout stacks the field grid, the button
	 * row and the bind table from top to bottom.
	 */
	JPanel x_innerPanel = new JPanel();

	public MPServerSettingsDataExchange(SMMainFrame mainFrame, SMConfig smConfig) {
		this.x_mainFrame = mainFrame;
		this.x_smConfig = smConfig;

		this.setName("DataExchange");

		// set main panel
		x_innerPanel.setLayout(new BoxLayout(x_innerPanel, BoxLayout.Y_AXIS));
		this.getViewport().add(x_innerPanel);

		// add controls
		JPanel fieldsPanel = new JPanel();
		fieldsPanel.setLayout(new SpringLayout());
		addField(fieldsPanel, new JLabel("Socket Timeout"), x_fieldSocketTimeout);
		adjustComponentsMaximumSize(fieldsPanel);
		// addField adds one label and one field per row, so halving the component count gives the
		// row count: here 2 components make 1 row of 2 columns, with 8 pixel margins and gaps. It
		// runs after the fields are added because it counts the panel's children.
		SpringUtilities.makeCompactGrid(fieldsPanel, fieldsPanel
				.getComponentCount() / 2, 2, 8, 8, 8, 8);

		JPanel buttonsPanel = new JPanel();
		FlowLayout buttonsLayout = new FlowLayout(FlowLayout.RIGHT);
		buttonsPanel.setLayout(buttonsLayout);
		buttonsPanel.add(x_addBindButton);
		buttonsPanel.add(x_removeBindButton);
		// The Test Port button is added only when both the frame and the config are present, since
		// actionPerformed passes both to testBinding; it still gets its listener and is toggled by
		// setControlsEnabled either way.
		if (mainFrame != null && smConfig != null)
			buttonsPanel.add(x_testPortButton);
		Dimension minSize = buttonsLayout.minimumLayoutSize(buttonsPanel);
		// Capping the maximum height at the layout's minimum height keeps the vertical BoxLayout
		// from stretching the button row, so spare height goes to the table below it.
		buttonsPanel.setMaximumSize(new Dimension(Integer.MAX_VALUE, minSize.height));

		// These command strings are what actionPerformed compares against, ignoring case.
		x_addBindButton.setActionCommand("AddBind");
		x_addBindButton.addActionListener(this);
		x_removeBindButton.setActionCommand("RemoveBind");
		x_removeBindButton.addActionListener(this);
		x_testPortButton.setActionCommand("TestPort");
		x_testPortButton.addActionListener(this);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().add(x_sBindTable.getTableHeader());
		scrollPane.getViewport().add(x_sBindTable);

		x_innerPanel.setBorder(BorderFactory.createEmptyBorder( 8, 8, 8, 8));
		x_innerPanel.add(fieldsPanel);
		x_innerPanel.add(buttonsPanel);
		x_innerPanel.add(scrollPane);

	} // MPServerSettingsDataExchange

	public void setServerConfig(SMServerConfig config) {
		super.setServerConfig(config);
		// The base class stores the config first; updateControls then refills the timeout field
		// and the bind table from it.
		updateControls(config);
	}

	protected Map validateValues() {
		Map messages = new HashMap();
		// The timeout is required and must parse as a non-negative int; any message is keyed by
		// the text field itself.
		checkNumberValue(x_fieldSocketTimeout, true, "SocketTimeout", messages);
		return messages;
	}

	protected void readValues(SMServerConfig config) {
		// applyServerConfig reaches readValues only after validateValues returned no messages, so
		// the text here already parsed as a non-negative integer.
		config.setSocketTimeout(Integer.parseInt(x_fieldSocketTimeout.getText()));

		// Rows are read in model order, not sorted view order, and each becomes a two-element
		// String array of IP and port, the same shape updateControls reads back from getBindTo.
		Vector bindTo = new Vector();
		int rowCount = x_bindTableModel.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			Vector row = x_bindTableModel.getRowData(i);
			String ip = (String) row.elementAt(0);
			String port = (String) row.elementAt(1);
			bindTo.add(new String[] { ip, port });
		}
		config.setBindTo(bindTo);
	}

	private void updateControls(SMServerConfig config) {
		boolean valid = (config != null && config.isValid());

		// The table is emptied for both valid and invalid configs, so no list from an earlier
		// server stays on screen.
		x_bindTableModel.clear();
		x_bindTableModel.fireTableDataChanged();

		if (valid) {
			x_fieldSocketTimeout.setText(Integer.toString(config
					.getSocketTimeout()));
			// Only a valid config replaces the IP list offered by the add dialog; otherwise the
			// list last loaded is kept.
			x_availableIp = config.getAvailableIp();
			for (Iterator it = config.getBindTo().iterator(); it.hasNext();)
				x_bindTableModel.addRow((String[]) it.next());
		} else
			x_fieldSocketTimeout.setText("");
	}

	public void setControlsEnabled(boolean value) {
		x_fieldSocketTimeout.setEnabled(value);
		x_sBindTable.setEnabled(value);
		x_addBindButton.setEnabled(value);
		x_removeBindButton.setEnabled(value);
		x_testPortButton.setEnabled(value);
	}

	public void actionPerformed(ActionEvent e) {
		if ("AddBind".equalsIgnoreCase(e.getActionCommand())) {
			IpPortBind bind = AddBindDialog.showAddBindDialog(x_mainFrame,
						x_smConfig, x_availableIp);
			// A null result means the dialog produced no binding, and the table is left unchanged.
			if (bind != null) {
				int rowCount = x_bindTableModel.getRowCount();
				for (int i = 0; i < rowCount; i++) {
					String ip 	 = (String) x_bindTableModel.getRowData(i).elementAt(0);
					String port = (String) x_bindTableModel.getRowData(i).elementAt(1);
					// Duplicates are found by exact string comparison of both IP and port against
					// every row; on a match the error is shown and the method returns without
					// adding anything.
					if (bind.getIp().equals(ip) && bind.getPortString().equals(port)) {
						JOptionPane.showMessageDialog(x_mainFrame,
								"Binding already created. Please select other IP address or Port.",
								"Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				x_bindTableModel.addRow(bind.toArray());
			}
		} else if ("RemoveBind".equalsIgnoreCase(e.getActionCommand())) {
			// The selected view row is mapped through the sorter to the model row, so removal hits
			// the right entry even when the table is sorted; an index of -1 skips the confirmation
			// and the removal.
			int idx = x_sBindTable.getActualRowAt(x_sBindTable.getSelectedRow());
			if (idx != -1 && JOptionPane.showConfirmDialog(x_mainFrame,
					"Are you sure you want to delete selected bind?",
					"Confirm", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				x_bindTableModel.removeRow(idx);
		} else if ("TestPort".equalsIgnoreCase(e.getActionCommand())) {
			int idx = x_sBindTable.getActualRowAt(x_sBindTable.getSelectedRow());

			if (idx != -1) {
				Vector row = x_bindTableModel.getRowData(idx);
				// The bind is rebuilt from the model row's two strings; this panel, which
				// implements PostAction, is handed to testBinding along with the frame and config.
				IpPortBind bind = new IpPortBind((String) row.elementAt(0), (String) row.elementAt(1));
				AddBindDialog.testBinding(bind, x_mainFrame, x_smConfig,
						this,
						this);
			}
		}
	}

	public void postActionCommand(int status, String descr, BxmlElement rsp,
			int actionCode, Object attribute, MyGlassPane myGlassPane) {
		// The response is inspected only when processError returns false; the same call is made
		// for every action code.
		if (!SBActionUtil.processError(this, status, descr, rsp, actionCode,
				null)) {
			// 34 is the port test action
			if (actionCode == 34) {
				// The first respond element of the response decides which message is shown.
				BxmlElement respond = BxmlUtil.getRespond(rsp, 0);

				// tag 806 marks a successful port test
				if (respond.getTagId() == 806)
					JOptionPane.showMessageDialog(this, "Port testing succeeded!",
						"Success!", JOptionPane.INFORMATION_MESSAGE);
				else
					JOptionPane.showMessageDialog(this, "Port testing failed!",
						"Failed!", JOptionPane
						.ERROR_MESSAGE);
			}
		}

		// The glass pane is cleared on every path, including error responses and other action
		// codes.
		myGlassPane.clearGlassPane();
	}

	private JTextField x_fieldSocketTimeout	 = new JTextField();
	private JButton 	 x_addBindButton 			 = new JButton("Add Bind");
	private JButton 	 x_removeBindButton 	 = new JButton("Remove Bind");
	private JButton 	 x_testPortButton 		 = new JButton("Test Port");

	private SMMainFrame x_mainFrame       = null;
	private SMConfig x_smConfig;

	/**
	 * IP list from the last valid config, passed to the add-bind dialog.
	 */
	private Vector x_availableIp = new Vector();

	/**
	 * Backing model of the bind table, column 0 holding the address and column 1 the port, both as
	 * strings. x_sBindTableModel and x_sBindTable wrap it, and all row access in this class goes
	 * through this model's indexes.
	 */
	private APTableModel x_bindTableModel = new APTableModel(new Object[][] {},
			new Object[] { "Address to bind", "Port to bind" }, -1);
	private SortableTableModel x_sBindTableModel = new SortableTableModel(
			x_bindTableModel);
	private SortableTable x_sBindTable = new SortableTable(x_sBindTableModel);
} // MPServerSettingsDataExchange
