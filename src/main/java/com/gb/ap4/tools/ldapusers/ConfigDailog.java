/*
 * Swing dialog that edits the LUConfig of the LUFrame that owns it. The constructor casts the
 * owner to LUFrame, builds the form with jbInit and then fills it from the frame's current config
 * with populate. The owner must therefore be an LUFrame, and its x_availDatabases should be filled
 * before the dialog is built. Ok checks the port first, then copies every field into the config,
 * creating one named LUConfig.CFGNAME if the frame has none. It then saves the config and hides
 * the dialog; Cancel only hides it.
 */
package com.gb.ap4.tools.ldapusers;


import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Edits the LUConfig of the LDAP users window: the AP database and the LDAP directory. Ok writes
 * the values into the window's config and saves it.
 */
public class ConfigDailog extends JDialog
{
	/**
	 * The owner, whose x_cfg populate reads and Ok creates when missing, fills and saves.
	 */
	LUFrame x_frame;
	/**
	 * Holds the class names of the frame's available database objects; the chosen name becomes the
	 * config's driver.
	 */
	JComboBox dbType = new JComboBox();
	JTextField dbHost = new JTextField();
	JTextField dbPort = new JTextField();
	JTextField dbBase = new JTextField();
	JTextField dbUser = new JTextField();
	JPasswordField dbPwd = new JPasswordField();
	JTextField ldapUrl = new JTextField();
	JTextField ldapPrincipals = new JTextField();
	JPasswordField ldapPwd = new JPasswordField();
	JTextField ldapBase = new JTextField();
	JTextField filterField = new JTextField();
	JTextField sslKeystore = new JTextField();
	JPasswordField storePwd = new JPasswordField();
	JButton buttonOk = new JButton("Ok");
	JButton buttonCancel = new JButton("Cancel");
	/**
	 * Next free grid row for addRow; each call takes one row, so fields appear in the order addRow
	 * is called.
	 */
	int x_row = 0;

	public ConfigDailog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		// The cast must come before jbInit, which reads x_frame.x_availDatabases to fill the type
		// list; a non-LUFrame owner throws ClassCastException here.
		x_frame = (LUFrame) owner;
		jbInit();
		populate();
	}

	void jbInit()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		// The null check lets a frame without databases give an empty list; Ok then leaves the
		// config's driver as it was.
		for(int i = 0; x_frame.x_availDatabases != null && i < x_frame.x_availDatabases.size(); i++)
			dbType.addItem(x_frame.x_availDatabases.elementAt(i).getClass().getName());
		addRow(panel, "Database type", dbType);
		addRow(panel, "Database host", dbHost);
		addRow(panel, "Database port", dbPort);
		addRow(panel, "Database name", dbBase);
		addRow(panel, "Database user", dbUser);
		addRow(panel, "Database password", dbPwd);
		addRow(panel, "LDAP url", ldapUrl);
		addRow(panel, "LDAP principal", ldapPrincipals);
		addRow(panel, "LDAP password", ldapPwd);
		addRow(panel, "LDAP base", ldapBase);
		addRow(panel, "User name attribute", filterField);
		addRow(panel, "SSL trust store", sslKeystore);
		addRow(panel, "Trust store password", storePwd);
		JPanel buttons = new JPanel();
		buttons.add(buttonOk);
		buttons.add(buttonCancel);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(panel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		buttonOk.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonOk_actionPerformed();
			}
		});
		buttonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});
	}

	void addRow(JPanel panel, String label, JComponent field)
	{
		// The label sits in column 0 with no extra width, and the field in column 1 takes all
		// extra width (weightx 1.0) and stretches horizontally.
		panel.add(new JLabel(label), new GridBagConstraints(0, x_row, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		panel.add(field, new GridBagConstraints(1, x_row, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
		x_row++;
	}

	void populate()
	{
		LUConfig cfg = x_frame.x_cfg;
		if(cfg == null)
			return;
		if(cfg.getDriver() != null)
		{
			// A non-editable JComboBox ignores setSelectedItem for a value not among its items, so
			// editing is switched on for the call to let a driver missing from the list still be
			// shown.
			dbType.setEditable(true);
			dbType.setSelectedItem(cfg.getDriver());
			dbType.setEditable(false);
		}
		dbHost.setText(cfg.getHost());
		// A negative port means none and shows as an empty field; Ok maps an empty field back to
		// -1.
		dbPort.setText(cfg.getPort() < 0 ? "" : "" + cfg.getPort());
		dbBase.setText(cfg.getBase());
		dbUser.setText(cfg.getUser());
		dbPwd.setText(cfg.getPassword());
		ldapUrl.setText(cfg.getLdapUrl());
		ldapPrincipals.setText(cfg.getLdapPrincipals());
		ldapPwd.setText(cfg.getLdapPwd());
		ldapBase.setText(cfg.getLdapBase());
		filterField.setText(cfg.getFilterFieldName());
		sslKeystore.setText(cfg.getSslKeystore());
		storePwd.setText(cfg.getStorePwd());
	}

	void buttonOk_actionPerformed()
	{
		// With no config yet, Ok creates one under the default file name, so the save below writes
		// LdapUsers.ini.
		if(x_frame.x_cfg == null)
			x_frame.x_cfg = new LUConfig(LUConfig.CFGNAME);
		LUConfig cfg = x_frame.x_cfg;
		try
		{
			// The port is parsed before anything is copied, so a value such as "80a" shows the
			// error and returns with no field written and the dialog still open.
			cfg.setPort(dbPort.getText().trim().length() == 0 ? -1 : Integer.parseInt(dbPort.getText().trim()));
		}
		catch(NumberFormatException ex)
		{
			JOptionPane.showMessageDialog(this, "Invalid port: " + dbPort.getText(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if(dbType.getSelectedItem() != null)
			cfg.setDriver((String) dbType.getSelectedItem());
		cfg.setHost(dbHost.getText().trim());
		cfg.setBase(dbBase.getText().trim());
		cfg.setUser(dbUser.getText().trim());
		// Passwords are taken exactly as typed, unlike the trimmed text fields, so leading or
		// trailing spaces stay part of them.
		cfg.setPassword(new String(dbPwd.getPassword()));
		cfg.setLdapUrl(ldapUrl.getText().trim());
		cfg.setLdapPrincipals(ldapPrincipals.getText().trim());
		cfg.setLdapPwd(new String(ldapPwd.getPassword()));
		cfg.setLdapBase(ldapBase.getText().trim());
		cfg.setFilterFieldName(filterField.getText().trim());
		cfg.setSslKeystore(sslKeystore.getText().trim());
		cfg.setStorePwd(new String(storePwd.getPassword()));
		// save writes the whole config to its file; only then is the dialog hidden.
		cfg.save();
		setVisible(false);
	}
}
