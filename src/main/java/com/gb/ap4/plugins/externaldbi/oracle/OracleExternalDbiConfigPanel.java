/*
 * Swing form for editing an Oracle configuration: host, port, SID, user, password, and a schema
 * chosen in an editable combo box. populateData copies a config into the widgets, and saveData
 * copies the trimmed values back. A document listener on each text field re-runs
 * enableDisableDbField, so the schema combo and its label are enabled only while all five fields
 * are non-blank. The refresh button also needs the inherited x_dbi descriptor. Refresh pushes the
 * panel values into the descriptor, asks the integration for its schema list and refills the
 * combo, keeping the earlier choice.
 */
package com.gb.ap4.plugins.externaldbi.oracle;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.plugins.PluginConfig;
import com.gb.ap4.plugins.PluginConfigPanel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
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

public class OracleExternalDbiConfigPanel extends PluginConfigPanel  implements DocumentListener {
	/**
	 * Loaded once per class and shared by the refresh button of every panel.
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
  JLabel jLabel6 = new JLabel();
  JTextField fieldSid = new JTextField();
  Component glue = Box.createGlue();
  /**
   * These fields must all be non-blank before the schema choice is enabled. The password field is
   * included because JPasswordField is a JTextField.
   */
  JTextField[] fields = {fieldHost, fieldPort, fieldSid, fieldUsername, passwordField};

  JButton buttonRefresh = new JButton(xs_refreshIcon);
  
  /**
   * Setup errors are printed rather than thrown, so construction still succeeds.
   */
  public OracleExternalDbiConfigPanel() {
    try {
      jbInit();
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }
  }
  
  private void jbInit() throws Exception {
  	// The combo is editable so a schema can be typed in without first loading the list.
  	cbBase.setEditable(true);
    setLayout(gridBagLayout1);
    jLabel1.setText("Host");
    jLabel2.setText("Port");
    jLabel3.setText("Schema");
    jLabel4.setText("Username");
    jLabel5.setText("Password");
    jLabel6.setText("SID");
    buttonRefresh.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        buttonRefresh_actionPerformed(e);
      }
    });
    buttonRefresh.setMargin(new Insets(2, 2, 2, 2));
    // Labels sit in column 0 and inputs in column 1 onward. In row 5 the schema combo is in column
    // 1 with the refresh button beside it in column 2, and the glue in row 6 takes all spare
    // height so the rows stay at the top.
    add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    add(fieldHost, new GridBagConstraints(1, 0, 2, 1, 0.5, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
    add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    add(fieldPort, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
    add(jLabel6, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    add(fieldSid, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
    add(jLabel4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    add(fieldUsername, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
    add(jLabel5, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    add(passwordField, new GridBagConstraints(1, 4, 3, 1, 0.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
    add(glue, new GridBagConstraints(3, 6, 1, 1, 0.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    add(cbBase, new GridBagConstraints(1, 5, 1, 1, 1, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 0), 0, 0));
    add(jLabel3, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
    add(buttonRefresh, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));
    
    // Listeners are attached after layout, and then the enabled state is computed once for the
    // initial empty fields.
    for ( int i=0; i<fields.length; i++ ) {
    	fields[i].getDocument().addDocumentListener(this);
    }
    enableDisableDbField();
  }

	/**
	 * The caller must pass an OraclePluginConfig, otherwise the cast fails. Because the combo is
	 * editable, the saved schema shows as selected even if it is not in the list.
	 */
	public void populateData(PluginConfig config ) {
		OraclePluginConfig cfg = (OraclePluginConfig)config;
		fieldHost.setText(cfg.getHost());
		fieldPort.setText(cfg.getPort());
		fieldSid.setText(cfg.getSid());
		cbBase.setSelectedItem(cfg.getSchema());
		fieldUsername.setText(cfg.getUser());
		passwordField.setText(cfg.getPassword());

		enableDisableDbField();
	}

	/**
	 * Each value, including the password copied out of its char array, is trimmed before it is
	 * stored.
	 */
	public void saveData(PluginConfig config ) {
		OraclePluginConfig cfg = (OraclePluginConfig)config;
		cfg.setHost(fieldHost.getText().trim());
		cfg.setPort(fieldPort.getText().trim());
		cfg.setSid(fieldSid.getText().trim());
		cfg.setSchema(getSelectedBase());
		cfg.setUser(fieldUsername.getText().trim());
		cfg.setPassword((new String(passwordField.getPassword())).trim());
	}
	
  /**
   * All three document events call the same check, so typing, deleting and attribute changes all
   * refresh the enabled state.
   */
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
   * Stops at the first blank field. For example, with host and port filled but SID empty, the
   * combo, its label and the refresh button are all disabled.
   */
  void enableDisableDbField() {
  	boolean isEnabled = true;
  	for ( int i=0; i<fields.length; i++ ) {
  		String txt = fields[i].getText(); 
  		if ( txt == null || txt.trim().length() == 0) {
  			isEnabled = false;
  			break;
  		}
  	}  	
  	
  	cbBase.setEnabled(isEnabled);
  	jLabel3.setEnabled(isEnabled);
  	buttonRefresh.setEnabled(isEnabled && x_dbi != null);
  	
  }
  
  /**
   * Returns an empty string rather than null when nothing is selected, and trims typed text.
   */
  String getSelectedBase() {
  	String selected = (String)cbBase.getSelectedItem();
  	if ( selected == null )
  		return "";
  	return selected.trim();  	
  }
  
  /**
   * The current choice is read first because removeAllItems clears the selection. If loading the
   * list fails, an error dialog is shown and the combo is left as it was.
   */
  public void buttonRefresh_actionPerformed(ActionEvent e) {
  	String prevselection = getSelectedBase();
  	if ( x_dbi == null )
  		return;

  	// Save current panel values and install to DBI to be in sync
  	saveData(x_dbi.getDatabase().getDbi().getConfig());
  	// The bytes are copied onto the descriptor because getDatabasesList and connect read their
  	// settings from the descriptor's stored config.
  	x_dbi.setDatabaseConfig(x_dbi.getDatabase().getDbi().getConfig().getBytes());

  	try {
    	Vector databaseList = x_dbi.getDatabase().getDbi().getDatabasesList(x_dbi);

    	if ( databaseList != null ) {
    		cbBase.removeAllItems();
    		Iterator it = databaseList.iterator();
    		while(it.hasNext()){
    			cbBase.addItem(it.next());
    		}
    		// The earlier choice is restored only if there was one, and it is selected even if the
    		// new list lacks it.
    		if (prevselection != null && prevselection.length() != 0) {
    			cbBase.setSelectedItem(prevselection);
    		}
    	}
  	}
  	catch(Exception ex) {
    	JOptionPane.showMessageDialog(null, "Unable to load databases list : "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    	ex.printStackTrace();
  	}
  }
  
}
