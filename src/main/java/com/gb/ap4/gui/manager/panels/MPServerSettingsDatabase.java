/*
 * Edits a server's database connection settings: seven text fields for driver, host, port,
 * database name, login, password and URL, plus two editable sortable tables, one of extra
 * connection properties and one of users with a rights column. setServerConfig loads a config
 * through updateControls. The inherited applyServerConfig runs validateValues and, when it returns
 * no messages, readValues copies the fields and both tables back into the config. Add and remove
 * buttons are wired by anonymous listeners in the constructor and act directly on the table
 * models. Rights are stored as an Integer in the config and shown as the label "User" or "Admin"
 * in the table.
 */
package com.gb.ap4.gui.manager.panels;

import com.gb.ap4.gui.common.APTableModel;
import com.gb.ap4.gui.common.SpringUtilities;
import com.gb.ap4.gui.manager.SMMainFrame;
import com.gb.ap4.gui.manager.SMServerConfig;
import com.gb.ap4.server.sqlbase.DatabaseConfig;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class MPServerSettingsDatabase extends MPServerSettingsPane {

  public MPServerSettingsDatabase(SMMainFrame mainFrame) {
    setName("Database");

    x_mainFrame = mainFrame;

    // add controls
    JPanel fieldsPanel = new JPanel();
    fieldsPanel.setLayout(new SpringLayout());
    addField(fieldsPanel, new JLabel("Driver"), x_fieldDbDriver);
    addField(fieldsPanel, new JLabel("Host"), x_fieldDbHost);
    addField(fieldsPanel, new JLabel("Port"), x_fieldDbPort);
    addField(fieldsPanel, new JLabel("Database name"), x_fieldDbName);
    addField(fieldsPanel, new JLabel("Login name"), x_fieldLoginName);
    addField(fieldsPanel, new JLabel("Password"), x_fieldPassword);
    addField(fieldsPanel, new JLabel("URL"), x_fieldUrl);
    adjustComponentsMaximumSize(fieldsPanel);
    // Seven label and field pairs give 14 components, so the grid has 7 rows of 2 columns with 8
    // pixel margins and gaps.
    SpringUtilities.makeCompactGrid(fieldsPanel, fieldsPanel
        .getComponentCount() / 2, 2, 8, 8, 8, 8);

    JPanel propertiesButtonsPanel = new JPanel();
    FlowLayout propertiesLayout = new FlowLayout(FlowLayout.RIGHT);
    propertiesButtonsPanel.setLayout(propertiesLayout);
    propertiesButtonsPanel.add(x_addPropertyButton);
    propertiesButtonsPanel.add(x_removePropertyButton);

    JScrollPane propertiesScrollPane = new JScrollPane();
    propertiesScrollPane.getViewport().add(x_sPropertiesTable.getTableHeader());
    propertiesScrollPane.getViewport().add(x_sPropertiesTable);

    JPanel propertiesPanel = new JPanel();
    propertiesPanel.setLayout(new BorderLayout());
    propertiesPanel.add(propertiesButtonsPanel, BorderLayout.NORTH);
    propertiesPanel.add(propertiesScrollPane, BorderLayout.CENTER);

    JPanel usersButtonsPanel = new JPanel();
    FlowLayout usersLayout = new FlowLayout(FlowLayout.RIGHT);
    usersButtonsPanel.setLayout(usersLayout);
    usersButtonsPanel.add(x_addUserButton);
    usersButtonsPanel.add(x_removeUserButton);

    JScrollPane usersScrollPane = new JScrollPane();
    usersScrollPane.getViewport().add(x_sUsersTable.getTableHeader());
    usersScrollPane.getViewport().add(x_sUsersTable);

    JPanel usersPanel = new JPanel();
    usersPanel.setLayout(new BorderLayout());
    usersPanel.add(usersButtonsPanel, BorderLayout.NORTH);
    usersPanel.add(usersScrollPane, BorderLayout.CENTER);

    // The properties panel is placed first, on top, and the users panel below it.
    JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    splitPane.add(propertiesPanel);
    splitPane.add(usersPanel);

    // Only the preferred height is fixed at 300 pixels; the width stays whatever the split pane
    // computed.
    Dimension size = splitPane.getPreferredSize();
    size.height = 300;
    splitPane.setPreferredSize(size);

    // set main panel
    getViewport().add(x_innerPanel);

    x_innerPanel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    // x_innerPanel uses BorderLayout, so the field grid keeps its preferred height at the top and
    // the split pane takes the remaining space.
    x_innerPanel.add(fieldsPanel, BorderLayout.NORTH);
    x_innerPanel.add(splitPane, BorderLayout.CENTER);
    // With weight 0.7 the top properties panel gets 70 percent of any extra height and the users
    // panel 30 percent.
    splitPane.setResizeWeight(0.7);

    // Both property columns are editable so a new empty row can be filled in place.
    x_propertiesTableModel.setEditable(true);
    x_propertiesTableModel.setEdibleColumns(new int[] { 0, 1 });

    x_addPropertyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A new property starts with an empty key and value; readValues copies it as it stands.
        addPropertyRow("", "");
      }
    });

    x_removePropertyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The selected view row is translated to the model row so removal works when the table is
        // sorted; an index of -1 skips the confirmation and the removal.
        int idx = x_sPropertiesTable.getActualRowAt(x_sPropertiesTable.getSelectedRow());
        if (idx != -1
            && JOptionPane.showConfirmDialog(x_mainFrame,
                "Are you sure you want to delete selected property?",
                "Confirm", JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION)
          x_propertiesTableModel.removeRow(idx);
      }
    });

    x_usersTableModel.setEditable(true);
    // All three user columns, including rights, are editable; the combo box editor for the rights
    // column is installed in updateControls.
    x_usersTableModel.setEdibleColumns(new int[] { 0, 1, 2 });

    x_addUserButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // A new user starts blank with security level 0, which shows as "User".
        addSecurityRow("", "", 0);
      }
    });

    x_removeUserButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        int idx = x_sUsersTable.getActualRowAt(x_sUsersTable.getSelectedRow());
        if (idx != -1
            && JOptionPane.showConfirmDialog(x_mainFrame,
                "Are you sure you want to delete selected user?",
                "Confirm", JOptionPane.YES_NO_OPTION)
                == JOptionPane.YES_OPTION)
          x_usersTableModel.removeRow(idx);
      }
    });
  } // MPServerSettingsDatabase

  private void addPropertyRow(String key, String value) {
    x_propertiesTableModel.addRow(new Object[] { key, value });
  }

  /**
   * securityLevel indexes the two labels, so 0 yields "User" and 1 yields "Admin"; the combo box
   * only performs that lookup, and just the selected label string is stored in the row.
   */
  private void addSecurityRow(String userName, String password, int securityLevel) {
    JComboBox cbSecLevel = new JComboBox(new String[] { "User", "Admin" });
    cbSecLevel.setSelectedIndex(securityLevel);
    x_usersTableModel.addRow(new Object[] { userName, password,
        cbSecLevel.getSelectedItem() });
  }

  public void setServerConfig(SMServerConfig config) {
    super.setServerConfig(config);
    updateControls(config);
  }

  public void setControlsEnabled(boolean isSbRunning) {
    x_fieldDbDriver.setEnabled(isSbRunning);
    x_fieldDbHost.setEnabled(isSbRunning);
    x_fieldDbPort.setEnabled(isSbRunning);
    x_fieldDbName.setEnabled(isSbRunning);
    x_fieldLoginName.setEnabled(isSbRunning);
    x_fieldPassword.setEnabled(isSbRunning);
    x_fieldUrl.setEnabled(isSbRunning);
    x_sUsersTable.setEnabled(isSbRunning);
    x_addUserButton.setEnabled(isSbRunning);
    x_removeUserButton.setEnabled(isSbRunning);
  }

  protected Map validateValues() {
    Map messages = new HashMap();

    // check values
    checkRequiredValue(x_fieldDbDriver, "DbDriver", messages);
    checkRequiredValue(x_fieldDbHost, "DbHost", messages);
    checkRequiredValue(x_fieldDbPort, "DbPort", messages);
    checkRequiredValue(x_fieldDbName, "DbName", messages);
    checkRequiredValue(x_fieldLoginName, "LoginName", messages);
    checkRequiredValue(x_fieldPassword, "Password", messages);

    // returns
    return messages;
  }

  protected void readValues(SMServerConfig config) {
    config.setSqlDriver(x_fieldDbDriver.getText());
    config.setSqlHost(x_fieldDbHost.getText());
    config.setSqlPort(x_fieldDbPort.getText());
    config.setSqlBaseName(x_fieldDbName.getText());
    config.setSqlUser(x_fieldLoginName.getText());
    config.setSqlPassword(x_fieldPassword.getText());
    config.setSqlUrl(x_fieldUrl.getText());

    // Existing properties are cleared first so rows removed from the table also disappear from the
    // config; each model row's key and value are then added in model order.
    config.clearDbProperties();
    for (int i = 0; i < x_propertiesTableModel.getRowCount(); i++)
      config.addDbProperty((String) x_propertiesTableModel.getValueAt(i, 0), (String) x_propertiesTableModel.getValueAt(i, 1));

    Vector users = new Vector();
    int rowCount = x_usersTableModel.getRowCount();
    for (int i = 0; i < rowCount; i++) {
      Vector row = x_usersTableModel.getRowData(i);
      String name = (String) row.elementAt(0);
      String password = (String) row.elementAt(1);
      String role = (String) row.elementAt(2);
      // "Admin" in any letter case becomes 1 and any other label, including "User", becomes 0; for
      // example an "Admin" row is saved as 1, which updateControls turns back into index 1,
      // "Admin".
      Integer rights = new Integer("admin".equalsIgnoreCase(role) ? 1 : 0);

      // Each user is stored as an Object array of name, password and Integer rights, the shape
      // updateControls casts back when loading.
      users.add(new Object[] { name, password, rights });
    }
    config.setUsers(users);
  }

  private void updateControls(SMServerConfig config) {
    boolean valid = (config != null && config.isValid());

    // Both tables are emptied for valid and invalid configs, so an invalid config leaves empty
    // tables and, through the else branch, blank fields.
    x_propertiesTableModel.clear();
    x_usersTableModel.clear();

    if (valid) {
      x_fieldDbDriver.setText(config.getSqlDriver());
      x_fieldDbHost.setText(config.getSqlHost());
      x_fieldDbPort.setText(config.getSqlPort());
      x_fieldDbName.setText(config.getSqlBaseName());
      x_fieldLoginName.setText(config.getSqlUser());
      x_fieldPassword.setText(config.getSqlPassword());
      x_fieldUrl.setText(config.getSqlUrl());

      for (Iterator it = config.getDbProperties().iterator(); it.hasNext();) {
        DatabaseConfig.Entry entry = (DatabaseConfig.Entry) it.next();
        addPropertyRow(entry.getKey(), entry.getValue());
      }

      for (Iterator it = config.getUsers().iterator(); it.hasNext();) {
        Object[] row = (Object[]) it.next();
        // The stored Integer is used as the index that picks the rights label.
        addSecurityRow((String) row[0], (String) row[1],
            ((Integer) row[2]).intValue());
      }
    } else {
      x_fieldDbDriver.setText("");
      x_fieldDbHost.setText("");
      x_fieldDbPort.setText("");
      x_fieldDbName.setText("");
      x_fieldLoginName.setText("");
      x_fieldPassword.setText("");
      x_fieldUrl.setText("");
    }

    // Column 2 is the rights column; its editor offers the same two labels addSecurityRow uses, so
    // edited values still map back through readValues. The editor and renderer are reinstalled on
    // every load.
    TableColumn secColumn = x_sUsersTable.getColumnModel().getColumn(2);
    secColumn.setCellEditor(new DefaultCellEditor(new JComboBox(new String[] { "User",
        "Admin" })));
    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    // The renderer draws the label as plain text and carries a tooltip saying the cell can be
    // changed.
    renderer.setToolTipText("Click to change security level");
    secColumn.setCellRenderer(renderer);

    // Change events are fired after both tables are rebuilt, so the sorted views show the complete
    // new data.
    x_propertiesTableModel.fireTableDataChanged();
    x_usersTableModel.fireTableDataChanged();
  }

  /**
   * Viewport view holding the field grid at the top and the split pane in the center.
   */
  JPanel x_innerPanel = new JPanel(new BorderLayout());

  private JTextField x_fieldDbDriver = new JTextField();
  private JTextField x_fieldDbHost = new JTextField();
  private JTextField x_fieldDbPort = new JTextField();
  private JTextField x_fieldDbName = new JTextField();
  private JTextField x_fieldLoginName = new JTextField();
  /**
   * The password field masks typed text; readValues and updateControls still move it as plain text
   * through getText and setText.
   */
  private JPasswordField x_fieldPassword = new JPasswordField();
  private JTextField x_fieldUrl = new JTextField();
  private JButton x_addPropertyButton = new JButton("Add Property");
  private JButton x_removePropertyButton = new JButton("Remove Property");
  private JButton x_addUserButton = new JButton("Add User");
  private JButton x_removeUserButton = new JButton("Remove User");

  /**
   * Properties model with the key in column 0 and the value in column 1; the sortable model and
   * table wrap it, and this class addresses its rows by model index.
   */
  private APTableModel x_propertiesTableModel = new APTableModel(new Object[][] {},
      new Object[] { "Property", "Value" }, -1);
  private SortableTableModel x_sPropertiesTableModel = new SortableTableModel(
      x_propertiesTableModel);
  private SortableTable x_sPropertiesTable = new SortableTable(x_sPropertiesTableModel);

  /**
   * Users model holding name, password and the rights label "User" or "Admin" in column 2.
   */
  private APTableModel x_usersTableModel = new APTableModel(new Object[][] {},
      new Object[] { "Name", "Password", "Rights" }, -1);
  private SortableTableModel x_sUsersTableModel = new SortableTableModel(x_usersTableModel);
  private SortableTable x_sUsersTable = new SortableTable(x_sUsersTableModel);

  /**
   * Parent window for the confirmation dialogs.
   */
  private SMMainFrame x_mainFrame = null;

}
