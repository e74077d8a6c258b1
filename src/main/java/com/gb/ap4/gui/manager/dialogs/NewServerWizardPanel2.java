/*
 * Second page of a new-server wizard: it collects a server address, login name, password, an
 * always-prompt flag and a target group, and copies them into one MOServer that callers read with
 * getServer2Add. The constructor builds the components through init, which lays them out in a
 * tabbed GridBag panel and fills the group combo from SMConfig, preselecting the group passed in.
 * aboutToPerformNextAction splits an optional port off the address and falls back to the
 * configured default port. It refuses to move on when the port text does not parse.
 */
package com.gb.ap4.gui.manager.dialogs;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.common.DlgFocusTraversalPolicy;
import com.gb.ap4.gui.manager.MOGroup;
import com.gb.ap4.gui.manager.MOServer;
import com.gb.ap4.gui.manager.SMConfig;
import com.gb.ap4.gui.manager.SMMainFrame;
import com.gb.ap4.gui.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class NewServerWizardPanel2 extends WizardPanel
{

  private SMMainFrame x_mainFrame;
  private SMConfig x_config;

  private MOGroup x_currentGroup;
  /**
   * Created once in the constructor and refilled on every Next, so getServer2Add always returns
   * this same instance.
   */
  private MOServer x_server2Add;

  public NewServerWizardPanel2(SMMainFrame mainFrame, SMConfig config, MOGroup currentGroup) {
    super("Page 2");

    x_mainFrame = mainFrame;
    x_config = config;
    x_currentGroup = currentGroup;

    x_server2Add = new MOServer();

    // The Swing component fields declared at the end of the class are initialised before this
    // constructor body runs, so init can already use them here.
    init();
  }

  public MOGroup getSelectedGroup() {
    // Returns null when no item is selected, for example when the config holds no groups.
    return (MOGroup)cbServerGroup.getSelectedItem();
  }
  
  public MOServer getServer2Add() {
    return x_server2Add;
  }

  /**
   * Writes the user's input into x_server2Add and returns true, or false to stay on the page. The
   * username, password and name are set before the port is checked, so after a failed parse they
   * stay on the server object until the next attempt overwrites them.
   */
  @Override
  public boolean aboutToPerformNextAction() {
    boolean isPortSet = false;

    x_server2Add.setUsername(fieldLoginName.getText());
    // getPassword returns a char array, which is turned into the String the server object stores.
    x_server2Add.setPwd(new String(fieldPassword.getPassword()));

    // The address is parsed on every Next, so edits to the server field are always picked up.
    x_server2Add.setName(fieldServer.getText().trim());
    // The name keeps the whole trimmed text, so for "host:8080" the name is "host:8080" while the
    // ip set below becomes "host".
    String ip = fieldServer.getText().trim();
    // an optional port follows the last colon
    int idx = ip.lastIndexOf(':');
    if (idx != -1) {
      // For example, "host:8080" gives port 8080 and ip "host". A missing or non-numeric port
      // is reported and keeps the wizard on this page.
      try {
        x_server2Add.setPort(Integer.parseInt(ip.substring(idx + 1)));
      } catch (NumberFormatException e) {
        JOptionPane.showMessageDialog(this, "Invalid port in server address: " + ip, "Error", JOptionPane.ERROR_MESSAGE);
        return false;
      }
      isPortSet = true;
      // Only the text before the last colon becomes the ip; with no colon the whole trimmed text
      // is used.
      ip = ip.substring(0, idx);
    }

    x_server2Add.setIp(ip);

    // The configured default port is used when no colon was given.
    if (!isPortSet) {
      x_server2Add.setPort(x_config.getDefaultPort());
    }

    return true;
  }

  private void init() {
    // Tab order follows the visual top-to-bottom order of the rows laid out below.
    setFocusTraversalPolicy(new DlgFocusTraversalPolicy(new Component[]{fieldServer, fieldLoginName, fieldPassword, cbAskLoginPwd, cbServerGroup}));

    serverIconLabel.setIcon(iconServers);
    serverIconLabel.setText("");
    // Column 0 holds the icon, column 1 the labels and column 2 the inputs; only the inputs and
    // the checkbox have weightx 1, so they take any extra width.
    panel1.setLayout(new GridBagLayout());

    fieldServer.setMaximumSize(new Dimension(2147483647, 21));
    fieldServer.setMinimumSize(new Dimension(170, 21));
    
    fieldServer.setText("");
    fieldServer.getDocument().putProperty("NAME", "M");
    
    labelServer.setLabelFor(fieldServer);
    jLabel2.setText("Login name:");
    fieldLoginName.setMaximumSize(new Dimension(2147483647, 21));
    fieldLoginName.setMinimumSize(new Dimension(170, 21));
    fieldLoginName.setMargin(new Insets(1, 1, 1, 1));
    fieldLoginName.setText("");
    jLabel2.setLabelFor(fieldLoginName);
    jLabel3.setText("Password:");
    fieldPassword.setMaximumSize(new Dimension(2147483647, 21));
    fieldPassword.setMinimumSize(new Dimension(170, 21));
    fieldPassword.setPreferredSize(new Dimension(170, 21));
    fieldPassword.setSelectionStart(11);
    fieldPassword.setText("");
    jLabel3.setLabelFor(fieldPassword);
    jLabel4.setText("Server Group:");
    cbServerGroup.setMaximumSize(new Dimension(2147483647, 21));
    cbServerGroup.setMinimumSize(new Dimension(170, 21));
    cbServerGroup.setPreferredSize(new Dimension(170, 21));
    jLabel4.setLabelFor(cbServerGroup);
    cbAskLoginPwd.setMargin(new Insets(0, 0, 0, 0));
    cbAskLoginPwd.setText("Always prompt for login name and password");
    // The listener only runs on user clicks, so the field stays enabled for the initial unchecked
    // state.
    cbAskLoginPwd.addActionListener(new AskLoginPwdAction());
    panel1.add(serverIconLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                                       GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 20, 0, 20), 0, 0));
    panel1.add(labelServer, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                                                   , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    panel1.add(fieldServer, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                                                   , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
    panel1.add(jLabel2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                                               , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(15, 10, 0, 0), 0, 0));
    panel1.add(fieldLoginName, new GridBagConstraints(2, 1, 1, 1, 1.0, 0.0
                                                      , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(15, 10, 0, 10), 0, 0));
    panel1.add(jLabel3, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                                               , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
    panel1.add(fieldPassword, new GridBagConstraints(2, 2, 1, 1, 1.0, 0.0
                                                     , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
    // The checkbox spans columns 1 and 2, sitting under both the labels and the inputs.
    panel1.add(cbAskLoginPwd, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0
                                                     , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0, 0));
    panel1.add(jLabel4, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
                                               , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
    panel1.add(cbServerGroup, new GridBagConstraints(2, 4, 1, 1, 1.0, 0.0
                                                     , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
    // An empty filler panel across all three columns with weighty 1 takes all spare height,
    // keeping the rows pinned to the top of the tab.
    panel1.add(new JPanel(), new GridBagConstraints(0, 5, 3, 1, 1.0, 1.0
                                                    , GridBagConstraints.SOUTH, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    jTabbedPane1.addTab("General", panel1);

    this.setLayout(new BorderLayout());
    this.add(jTabbedPane1, BorderLayout.CENTER);

    updateGroupsList();
  }

  /**
   * When the prompt box is checked, the password field is cleared and locked, so no password
   * reaches the server object on Next. Unchecking it re-enables the field empty and does not
   * restore the old text. The login name field stays editable either way.
   */
  public class AskLoginPwdAction implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent e) {
      boolean val = cbAskLoginPwd.isSelected();

      fieldPassword.setEnabled(!val);
      fieldPassword.setEditable(!val);
      if (val) {
        fieldPassword.setText("");
      }
    }
  }

  /**
   * Appends every group from SMConfig in config order without clearing the combo first; init calls
   * it once. Adding to an empty combo selects the first group. setSelectedItem leaves that
   * selection unchanged when x_currentGroup is not among the items, because the combo is not
   * editable.
   */
  void updateGroupsList() {
    for (int i = 0, max = x_config.getGroupsCount(); i < max; i++) {
      MOGroup group = x_config.getGroups(i);
      cbServerGroup.addItem(group);
    }

    cbServerGroup.setSelectedItem(x_currentGroup);
  }

  private ImageIcon iconServers = GuiUtil.loadImage("pic32x32/server.png");
  private JTabbedPane jTabbedPane1 = new JTabbedPane();
  private JPanel panel1 = new JPanel();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private JLabel labelServer = new JLabel("Server:");
  private JLabel jLabel2 = new JLabel();
  private JLabel jLabel3 = new JLabel();
  private JLabel jLabel4 = new JLabel();
  private JLabel serverIconLabel = new JLabel();
  private JTextField fieldLoginName = new JTextField();
  private JPasswordField fieldPassword = new JPasswordField();
  private JComboBox cbServerGroup = new JComboBox();
  private JCheckBox cbAskLoginPwd = new JCheckBox();
  private JTextField fieldServer = new JTextField();

}
