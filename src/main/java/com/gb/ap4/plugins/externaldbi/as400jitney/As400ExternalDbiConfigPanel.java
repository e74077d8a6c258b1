/*
 * Swing form for editing an As400PluginConfig, with host, port, user and password in text fields
 * and the database in an editable combo box. populateData copies a config into the widgets, and
 * saveData writes trimmed values back. Each edit in the four text fields re-evaluates whether the
 * database combo and the refresh button are enabled. The refresh button saves the form into the
 * descriptor x_dbi, lists its schemas through the database plugin and refills the combo.
 */
package com.gb.ap4.plugins.externaldbi.as400jitney;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.plugins.PluginConfig;
import com.gb.ap4.plugins.PluginConfigPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class As400ExternalDbiConfigPanel extends PluginConfigPanel implements DocumentListener {
	/**
	 * Loaded once for the class and shared by the refresh button of every panel.
	 */
	static ImageIcon xs_refreshIcon = GuiUtil.loadImage("Refresh.gif");

	GridBagLayout gridBagLayout1 = new GridBagLayout();

	JLabel jLabel1 = new JLabel();
	JTextField fieldHost = new JTextField();
	JLabel jLabel2 = new JLabel();
	JTextField fieldPort = new JTextField();
	JLabel jLabel3 = new JLabel();
	JComboBox cbBase = new JComboBox();
	JLabel jLabel4 = new JLabel();
	JTextField fieldUsername = new JTextField();
	JLabel jLabel5 = new JLabel();
	JPasswordField passwordField = new JPasswordField();
	Component component1 = Box.createGlue();
	/**
	 * Built from the fields declared above it, which are already assigned when this initializer
	 * runs; moving it above them would fill the array with nulls. Its members are the inputs that
	 * must be non-blank before a database can be chosen.
	 */
	JTextField[] fields = { fieldHost, fieldPort, fieldUsername, passwordField };

	JButton buttonRefresh = new JButton(xs_refreshIcon);

	/**
	 * Errors from jbInit are printed rather than thrown, so a layout problem does not stop the
	 * panel from being constructed.
	 */
	public As400ExternalDbiConfigPanel() {
		try {
			jbInit();
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// Editable, so a database name can be typed without first refreshing the list.
		cbBase.setEditable(true);

		this.setLayout(gridBagLayout1);
		jLabel1.setText("Host");
		jLabel2.setText("Port");

		jLabel3.setText("Database");

		jLabel4.setText("Username");

		jLabel5.setText("Password");

		buttonRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonRefresh_actionPerformed(e);
			}
		});
		buttonRefresh.setMargin(new Insets(2, 2, 2, 2));
		// Rows 0 to 3 hold host, port, username and password, with labels in column 0 and inputs
		// spanning columns 1 and 2. Row 4 holds the database combo and refresh button, and the
		// glue in row 5 takes the spare vertical space so the rows stay at the top.
		this.add(jLabel1, new GridBagConstraints(0,0,1,1,0.0,0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(10, 10, 0, 0), 0, 0));
		this.add(jLabel2, new GridBagConstraints(0,1,1,1,0.0,0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(10, 10, 0, 0), 0, 0));

		this.add(cbBase, new GridBagConstraints(1,4,1,1,1.0,0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 10, 0), 0, 0));
		this.add(jLabel4, new GridBagConstraints(0,2,1,1,0.0,0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(10, 10, 0, 0), 0, 0));

		this.add(jLabel5, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(10, 10, 0, 0), 0, 0));
		this.add(component1, new GridBagConstraints(2,5,1,1,0.0,1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

		this.add(passwordField, new GridBagConstraints(1,3,2,1,0.0,0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));

		this.add(buttonRefresh, new GridBagConstraints(2,4,1,1,0.0,0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(10,10,10,10),0,0));

		this.add(fieldUsername, new GridBagConstraints(1,2,2,1,0.0,0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));
		this.add(jLabel3, new GridBagConstraints(0,4,1,1,0.0,0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 10, 10, 0), 0, 0));
		this.add(fieldPort, new GridBagConstraints(1,1,2,1,0.0,0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));
		this.add(fieldHost, new GridBagConstraints(1, 0, 2, 1, 0.5, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));

		// Listening on each text field keeps the enabled state in step with typing; the call after
		// it sets the initial state.
		for (int i = 0; i < fields.length; i++) {
			fields[i].getDocument().addDocumentListener(this);
		}
		enableDisableDbField();
	}

	public void populateData(PluginConfig config) {
		As400PluginConfig cfg = (As400PluginConfig)config;
		
		fieldHost.setText(cfg.getHost());
		fieldPort.setText(cfg.getPort());
		// setSelectedItem on the editable combo shows the stored name even when it is not in the
		// list yet.
		cbBase.setSelectedItem(cfg.getDb());
		fieldUsername.setText(cfg.getUser());
		passwordField.setText(cfg.getPassword());
		enableDisableDbField();
	}

	public void saveData(PluginConfig config) {
		As400PluginConfig cfg = (As400PluginConfig)config;

		cfg.setHost(fieldHost.getText().trim());
		cfg.setPort(fieldPort.getText().trim());
		cfg.setDb(getSelectedBase());
		cfg.setUser(fieldUsername.getText().trim());
		// The password comes back as a char array and is trimmed like the other fields.
		cfg.setPassword(new String(passwordField.getPassword()).trim());
	}

	public void changedUpdate(DocumentEvent e) {
		enableDisableDbField();

	}

	public void insertUpdate(DocumentEvent e) {
		enableDisableDbField();

	}

	public void removeUpdate(DocumentEvent e) {
		enableDisableDbField();

	}

	/**
	 * The combo and its label need all four text fields to be non-blank; the refresh button also
	 * needs a descriptor in the inherited x_dbi.
	 */
	void enableDisableDbField() {
		boolean isEnabled = true;

		for (int i = 0; i < fields.length; i++) {
			String txt = fields[i].getText();

			if (txt == null || txt.trim().length() == 0) {
				isEnabled = false;
				break;
			}
		}

		cbBase.setEnabled(isEnabled);
		buttonRefresh.setEnabled(isEnabled && x_dbi!=null);
		jLabel3.setEnabled(isEnabled);
	}

	/**
	 * A null selection becomes an empty string, so saveData stores "" rather than null for the
	 * database.
	 */
	String getSelectedBase() {
		String str = (String)cbBase.getSelectedItem();
		if (str == null)
			return "";
		return str.trim();
	}

	public void buttonRefresh_actionPerformed(ActionEvent e) {
		// Captured before the combo is emptied, so the user's choice can be restored afterwards.
		String prevselection = getSelectedBase();

		if (x_dbi == null)
			return;

		// The form is saved into the plugin config, and its bytes are copied into the descriptor
		// first, because getDatabasesList connects using the descriptor's stored config rather
		// than the widgets.
		saveData(x_dbi.getDatabase().getDbi().getConfig());
		x_dbi.setDatabaseConfig(x_dbi.getDatabase().getDbi().getConfig().getBytes());

		try {
			
  	  Vector v = x_dbi.getDatabase().getDbi().getDatabasesList(x_dbi);
  	  // A null list leaves the combo unchanged.
  	  if (v==null)
  	  	return;
  	  
  		cbBase.removeAllItems();
  		for (Iterator it = v.iterator(); it.hasNext();) {
  			cbBase.addItem(it.next());
  		}
  		// Restores the previous name even if the new list lacks it, which works because the combo
  		// is editable.
  		if (prevselection != null && prevselection.length() != 0) {
  			cbBase.setSelectedItem(prevselection);
  		}
  	} catch (Exception ex) {
  		// Failures while listing, such as a refused connection, are reported in a dialog instead
  		// of propagating to the Swing event thread.
  		JOptionPane.showMessageDialog(null, "Unable to load databases list : "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
  		ex.printStackTrace();
  	}

	}

}
