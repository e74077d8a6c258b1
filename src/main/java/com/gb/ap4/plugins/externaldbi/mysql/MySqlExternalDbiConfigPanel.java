/*
 * Swing form that edits a MySqlPluginConfig. populateData copies the config into the host, port,
 * database, user and password controls, and saveData writes trimmed values back. Each of the four
 * text fields reports edits to the panel, which re-runs enableDisableDbField. That method enables
 * the database combo and its label only when all four fields are non-blank, and enables the
 * refresh button only when x_dbi is also set. Refresh saves the form into the integration's
 * config, copies its bytes to the descriptor, fetches the database list and refills the editable
 * combo while keeping the previous choice.
 */
package com.gb.ap4.plugins.externaldbi.mysql;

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

public class MySqlExternalDbiConfigPanel extends PluginConfigPanel implements
		DocumentListener {
	/**
	 * Loaded once for the class and shared by every panel.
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
	Component glue = Box.createGlue();
	/**
	 * The four inputs whose text controls the database widgets; the combo itself is not among
	 * them.
	 */
	JTextField[] fields = { fieldHost, fieldPort, fieldUsername, passwordField };
	JButton buttonRefresh = new JButton(xs_refreshIcon);

	/**
	 * A layout failure is printed and the panel is still returned.
	 */
	public MySqlExternalDbiConfigPanel() {
		try {
			jbInit();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		// Editable so a database name can be typed without refreshing the list.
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

		// Labels sit in column 0, rows 0 to 4, and the text inputs span columns 1 and 2 in rows 0
		// to 3. Row 4 holds the combo in column 1 and refresh in column 2. The glue at row 5 has
		// weighty 1, which takes the spare height and keeps the rows at the top.
		this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						10, 10, 0, 0), 0, 0));
		this.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						10, 10, 0, 0), 0, 0));
		this.add(cbBase, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 10, 0), 0, 0));
		this.add(jLabel4, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						10, 10, 0, 0), 0, 0));
		this.add(jLabel5, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(
						10, 10, 0, 0), 0, 0));
		this.add(glue, new GridBagConstraints(2, 5, 1, 1, 0.0, 1.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		this.add(passwordField, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));
		this.add(buttonRefresh, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(10, 10, 10, 10), 0, 0));
		this.add(fieldUsername, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));
		this.add(jLabel3, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 10, 10, 0), 0, 0));
		this.add(fieldPort, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));
		this.add(fieldHost, new GridBagConstraints(1, 0, 2, 1, 0.5, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(10, 10, 0, 10), 0, 0));

		for (int i = 0; i < fields.length; i++) {
			// From here on, every edit in these fields re-runs the enable check.
			fields[i].getDocument().addDocumentListener(this);
		}

		// All fields start empty, so the combo, its label and refresh start disabled.
		enableDisableDbField();
	}

	public void populateData(PluginConfig pluginConfig) {
		MySqlPluginConfig cfg = (MySqlPluginConfig) pluginConfig;
		fieldHost.setText(cfg.getHost());
		fieldPort.setText(cfg.getPort());
		// On an editable combo, a name that is not in the list is still shown as the selection.
		cbBase.setSelectedItem(cfg.getDb());
		fieldUsername.setText(cfg.getUser());
		passwordField.setText(cfg.getPassword());

		// Re-run once every value is set, so the enabled state reflects the final contents.
		enableDisableDbField();
	}

	public void saveData(PluginConfig pluginConfig) {
		MySqlPluginConfig cfg = (MySqlPluginConfig) pluginConfig;
		cfg.setHost(fieldHost.getText().trim());
		cfg.setPort(fieldPort.getText().trim());
		// Nothing selected saves an empty string, which leaves the getUrl result ending in "/".
		cfg.setDb(getSelectedBase());
		cfg.setUser(fieldUsername.getText().trim());
		// The password is trimmed too, so leading and trailing spaces are dropped.
		cfg.setPassword(new String(passwordField.getPassword()).trim());
	}

	/**
	 * Every kind of document change leads to the same recheck.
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

	void enableDisableDbField() {
		boolean isEnabled = true;

		for (int i = 0; i < fields.length; i++)
			// para cada caja de text: servidor, puerto, user, password
			{
			String txt = (fields[i].getText()); // cogemos su valor
			// Text that is empty after trimming counts as blank.
			if (txt == null || (txt.trim().length() == 0)) {
				isEnabled = false; // si alguno de los cuatro campos esta vacio
				// no se habilita el campo base ni el boton refresh
				break;
			}
		}

		cbBase.setEnabled(isEnabled);
		// Refresh also needs a descriptor, because the list is fetched through it.
		buttonRefresh.setEnabled(isEnabled && this.x_dbi != null);
		jLabel3.setEnabled(isEnabled);
	}

	String getSelectedBase() {
		// Items and typed text are expected to be Strings.
		String selected = (String) cbBase.getSelectedItem();

		if (selected == null)
			return "";

		return selected.trim();
	}

	public void buttonRefresh_actionPerformed(ActionEvent e) {
		// Captured before the list is replaced, because removeAllItems drops the current
		// selection.
		String prevselection = getSelectedBase();

		if (this.x_dbi == null)
			return;

		// The typed values are saved first and their bytes copied to the descriptor, so
		// getDatabasesList connects with what is on screen rather than the last saved settings.
		this.saveData(this.x_dbi.getDatabase().getDbi().getConfig());

		this.x_dbi.setDatabaseConfig(this.x_dbi.getDatabase().getDbi()
				.getConfig().getBytes());

		try {
			Vector databases = this.x_dbi.getDatabase().getDbi()
					.getDatabasesList(this.x_dbi);

			// A null list leaves the combo as it was.
			if (databases != null) {
				cbBase.removeAllItems();

				Iterator it = databases.iterator();

				while (it.hasNext())
					cbBase.addItem(it.next());

				// Restores the earlier choice; the editable combo keeps it even when the new list
				// lacks that name.
				if (prevselection != null && prevselection.length() != 0)
					cbBase.setSelectedItem(prevselection);
			}
		} catch (Exception ex) {
			// Failures are reported in a dialog, and the combo keeps its previous items.
			JOptionPane.showMessageDialog(null, "Unable to load databases list : "+ex.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
			ex.printStackTrace();
		}
	}
}
