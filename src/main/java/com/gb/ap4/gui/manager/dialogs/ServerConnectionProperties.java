/*
 * Modal dialog that edits one registered server node shown in the main frame's tree. The
 * constructor builds the layout, then prepareValues fills the fields from the server; each edit to
 * a text field, and each click on the prompt checkbox, re-runs isContinueEnable to enable or
 * disable OK. OK copies the fields into a temporary server and rejects a name already used in the
 * chosen group. changeServer then moves the node to a new group if needed and writes the values
 * back into the original server. Callers call showScr, which blocks while the modal dialog is
 * open, then read getResult.
 */
package com.gb.ap4.gui.manager.dialogs;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.common.DlgFocusTraversalPolicy;
import com.gb.ap4.gui.manager.MOGroup;
import com.gb.ap4.gui.manager.MOServer;
import com.gb.ap4.gui.manager.SMConfig;
import com.gb.ap4.gui.manager.SMMainFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ServerConnectionProperties extends JDialog implements DocumentListener, ActionListener {

    /**
     * Values returned by getResult; the result starts as ACTION_CANCEL and only changeServer sets
     * ACTION_OK.
     */
    public static final int ACTION_CANCEL = 0;
    public static final int ACTION_OK = 1;

    /**
     * The server being edited; changeServer updates this object in place rather than replacing it
     * in the tree.
     */
    MOServer x_server;
    /**
     * Temporary server built from the fields when OK is pressed; changeServer and processError
     * read it, so it must be set by buttonOk_actionPerformed first.
     */
    MOServer newServer;
    SMMainFrame x_mainFrame;
    SMConfig x_config;
    ImageIcon iconServers = GuiUtil.loadImage("pic32x32/server.png");

    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JButton buttonCancel = new JButton();
    JButton buttonOk = new JButton();
    FlowLayout flowLayout1 = new FlowLayout();
    Border border1;
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JTextField fieldLoginName = new JTextField();
    JLabel jLabel3 = new JLabel();
    JPasswordField fieldPassword = new JPasswordField();
    JLabel jLabel4 = new JLabel();
    JComboBox cbServerGroup = new JComboBox();
    JLabel jLabel5 = new JLabel();
    JCheckBox cbAskLoginPwd = new JCheckBox();
    JTextField fieldServerName = new JTextField();
    JLabel jLabel6 = new JLabel();
    JTextField fieldServerAddress = new JTextField();
    JLabel jLabel7 = new JLabel();
    JTextField fieldServerPort = new JTextField();
    JLabel jLabel8 = new JLabel("Refresh:");
    /**
     * Item order matters: the selected index is the server's data refresh type plus one, so "Use
     * global settings" (index 0) stands for type -1 and "Autorefresh" (index 4) for type 3.
     */
    JComboBox comboDataRefreshType = new JComboBox(new Object[]{"Use global settings", "Manually", "Once", "Always", "Autorefresh"});
    JLabel jLabel9 = new JLabel("Autorefresh every:");
    /**
     * The selected index itself is stored as the server's autorefresh time index, so 0 means "30
     * sec" and 4 means "10 min".
     */
    JComboBox comboAutorefreshTime = new JComboBox(new Object[]{"30 sec", "1 min", "2 min", "5 min", "10 min"});

    private int x_result = ACTION_CANCEL;

    /**
     * Passing true to the JDialog constructor makes the dialog modal. If init throws, the
     * exception is only printed and the dialog may be left partly built.
     */
    public ServerConnectionProperties(SMMainFrame frame, SMConfig _cfg, MOServer _serv) {
        super(frame, "Registered Server Properties", true);
        x_mainFrame = frame;
        x_config = _cfg;
        x_server = _serv;
        try {
            init();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void init() throws Exception {
        // Tab order follows this array, from server name through the Cancel button.
        setFocusTraversalPolicy(new DlgFocusTraversalPolicy(new Component[]{fieldServerName,
                    fieldServerAddress, fieldServerPort, fieldLoginName, fieldPassword,
                    cbAskLoginPwd, cbServerGroup, buttonOk, buttonCancel,}));
        border1 = BorderFactory.createEmptyBorder(5, 15, 5, 15);
        panel1.setLayout(borderLayout1);
        buttonCancel.setText("Cancel");
        buttonCancel.addActionListener(new ServerConnectionProperties_buttonCancel_actionAdapter(this));
        buttonOk.setMaximumSize(new Dimension(67, 25));
        buttonOk.setMinimumSize(new Dimension(67, 25));
        buttonOk.setPreferredSize(new Dimension(67, 25));
        buttonOk.setActionCommand("Ok");
        buttonOk.setText("OK");
        buttonOk.addActionListener(new ServerConnectionProperties_buttonOk_actionAdapter(this));
        jPanel2.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.RIGHT);
        jTabbedPane1.setAlignmentX((float) 0.5);
        jPanel1.setBorder(border1);
        jPanel1.setRequestFocusEnabled(false);
        jPanel1.setLayout(gridBagLayout1);
        jLabel1.setIcon(null);
        jLabel1.setIconTextGap(10);
        jLabel1.setText("Server name:");
        jLabel2.setText("Login name:");
        fieldLoginName.setMaximumSize(new Dimension(170, 21));
        fieldLoginName.setMinimumSize(new Dimension(170, 21));
        fieldLoginName.setPreferredSize(new Dimension(170, 21));
        fieldLoginName.setMargin(new Insets(1, 1, 1, 1));
        fieldLoginName.setText("");
        jLabel3.setText("Password:");
        fieldPassword.setMaximumSize(new Dimension(170, 21));
        fieldPassword.setMinimumSize(new Dimension(170, 21));
        fieldPassword.setPreferredSize(new Dimension(170, 21));
        fieldPassword.setSelectionStart(11);
        fieldPassword.setText("");
        jLabel4.setText("Server Group:");
        cbServerGroup.setMaximumSize(new Dimension(170, 21));
        cbServerGroup.setMinimumSize(new Dimension(170, 21));
        cbServerGroup.setPreferredSize(new Dimension(170, 21));
        jLabel5.setIcon(iconServers);
        jLabel5.setText("");
        cbAskLoginPwd.setMargin(new Insets(0, 0, 0, 0));
        cbAskLoginPwd.setText("Always prompt for login name and password");
        cbAskLoginPwd.addActionListener(new ServerConnectionProperties_cbAskLoginPwd_actionAdapter(this));
        fieldServerName.setMaximumSize(new Dimension(170, 21));
        fieldServerName.setMinimumSize(new Dimension(170, 21));
        fieldServerName.setPreferredSize(new Dimension(170, 21));
        fieldServerName.setText("");
        jLabel6.setText("Server address:");
        fieldServerAddress.setMaximumSize(new Dimension(170, 21));
        fieldServerAddress.setMinimumSize(new Dimension(170, 21));
        fieldServerAddress.setPreferredSize(new Dimension(170, 21));
        fieldServerAddress.setText("");
        jLabel7.setText("Server port:");
        fieldServerPort.setMaximumSize(new Dimension(170, 21));
        fieldServerPort.setMinimumSize(new Dimension(170, 21));
        fieldServerPort.setPreferredSize(new Dimension(170, 21));
        this.getContentPane().add(panel1);
        panel1.add(jTabbedPane1, BorderLayout.CENTER);
        panel1.add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(buttonOk, null);
        jPanel2.add(buttonCancel, null);
        jTabbedPane1.add(jPanel1, "General");
        // Column 0 holds the server icon, column 1 the labels and column 2 the inputs, in rows 0
        // to 8; only the checkbox in row 7 spans two columns, and the last row gets a 10-pixel
        // bottom inset.
        jPanel1.add(jLabel5, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        jPanel1.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(fieldServerName, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(jLabel6, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(fieldServerAddress, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(jLabel7, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(fieldServerPort, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(jLabel8, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(comboDataRefreshType, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(jLabel9, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(comboAutorefreshTime, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(jLabel2, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(fieldLoginName, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(jLabel3, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(fieldPassword, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(cbAskLoginPwd, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        jPanel1.add(jLabel4, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));
        jPanel1.add(cbServerGroup, new GridBagConstraints(2, 8, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(10, 10, 10, 0), 0, 0));

        // Listeners are added after the layout is built but before prepareValues, so filling the
        // fields from the server already fires the OK-enable checks.
        fieldServerName.getDocument().addDocumentListener(this);
        fieldServerAddress.getDocument().addDocumentListener(this);
        fieldServerPort.getDocument().addDocumentListener(this);
        fieldLoginName.getDocument().addDocumentListener(this);
        fieldPassword.getDocument().addDocumentListener(this);
        comboDataRefreshType.addActionListener(this);
        // Must run after the listeners are attached and after all components exist, because it
        // calls the checkbox handler and isContinueEnable.
        prepareValues();
    }

    /**
     * Loads every group from the config into the group combo, selects the server's parent, and
     * copies the stored name, address, port, login and password into the fields.
     */
    void prepareValues() {
        MOGroup sg;
        for (int i = 0; i < x_config.getGroupsCount(); i++) {
            sg = x_config.getGroups(i);
            cbServerGroup.addItem(sg);
        }
        cbServerGroup.setSelectedItem(x_server.getParent());
        fieldLoginName.setText(x_server.getUsername());
        fieldPassword.setText(x_server.getPwd());
        fieldServerAddress.setText(x_server.getIp());
        fieldServerName.setText(x_server.getName());
        fieldServerPort.setText(Integer.toString(x_server.getPort()));

        // A null or blank stored password means the user is prompted at connect time, so the
        // checkbox is ticked. Calling the handler with a null event then disables and clears the
        // password field to match.
        if( x_server.getPwd() == null || x_server.getPwd().trim().length() == 0 )
            cbAskLoginPwd.setSelected(true);
        cbAskLoginPwd_actionPerformed(null);
        buttonOk.setEnabled(isContinueEnable());

        // Maps the stored refresh type to the combo index by adding one; the autorefresh interval
        // combo is enabled only when index 4, "Autorefresh", is selected.
        comboDataRefreshType.setSelectedIndex(x_server.getDataRefreshType() + 1);
        comboAutorefreshTime.setSelectedIndex(x_server.getDataAutorefreshTimeIdx());
        comboAutorefreshTime.setEnabled( comboDataRefreshType.getSelectedIndex() == 4 );
    }

    public void showScr() {
        // Centres the dialog over the main frame before showing it; because the dialog is modal,
        // setVisible(true) does not return until the dialog is hidden.
        GuiUtil.centerComponent(x_mainFrame, ServerConnectionProperties.this);
        setVisible(true);
    }

    /**
     * Hides the dialog without touching the server, so getResult keeps its current value.
     */
    void buttonCancel_actionPerformed(ActionEvent e) {
        setVisible(false);
    }

    /**
     * A ticked checkbox disables the password field and empties it, so the password saved on OK
     * becomes empty. Unticking it only re-enables the field, and the OK state is recomputed either
     * way.
     */
    void cbAskLoginPwd_actionPerformed(ActionEvent e) {
        boolean val = cbAskLoginPwd.isSelected();
        fieldPassword.setEnabled(!val);
        fieldPassword.setEditable(!val);
        if( val )
            fieldPassword.setText("");
        buttonOk.setEnabled(isContinueEnable());
    }

    boolean isContinueEnable() {
        boolean ret = false;
        ret = (fieldLoginName.getText().length() != 0) &&
                (fieldServerName.getText().length() != 0);

        ret &= (fieldServerAddress.getText().length() != 0) &&
                (fieldServerPort.getText().length() != 0);

        ret &= (fieldPassword.getPassword().length != 0) || (cbAskLoginPwd.isSelected());
        return ret;
    }

    /**
     * Each of the three DocumentListener callbacks re-evaluates the OK button, so it follows every
     * insert, removal or attribute change in the watched fields.
     */
    public void changedUpdate(DocumentEvent evt) {
        buttonOk.setEnabled(isContinueEnable());
    }

    public void insertUpdate(DocumentEvent evt) {
        buttonOk.setEnabled(isContinueEnable());
    }

    public void removeUpdate(DocumentEvent evt) {
        buttonOk.setEnabled(isContinueEnable());
    }

    /**
     * Registered only on the refresh type combo; it enables the interval combo exactly when index
     * 4, "Autorefresh", is chosen.
     */
    public void actionPerformed(ActionEvent e) {
        if( e.getSource() == comboDataRefreshType )
            comboAutorefreshTime.setEnabled( comboDataRefreshType.getSelectedIndex() == 4 );
    }

    /**
     * Builds a detached MOServer holding name, address, port, login, password and the selected
     * group; the refresh settings are not copied here, because changeServer reads them straight
     * from the combos.
     */
    MOServer createNewServerFromFields() {
        MOGroup group = (MOGroup)cbServerGroup.getSelectedItem();
        MOServer server = new MOServer();

        server.setName(fieldServerName.getText());
        server.setIp(fieldServerAddress.getText());
        server.setPort(Integer.parseInt(fieldServerPort.getText()));
        server.setUsername(fieldLoginName.getText());
        server.setPwd(new String(fieldPassword.getPassword()));
        server.setGroup(group);
        return server;
    }

    /**
     * If the chosen group reports that the new name is already taken, an error is shown and the
     * dialog stays open so the user can correct it. Otherwise the changes are applied.
     */
    void buttonOk_actionPerformed(ActionEvent e) {
        newServer = createNewServerFromFields();
        // tests whether server with the given name already exists.
        if( newServer.getGroup().isServerExists(x_server, newServer.getName()) ) {
            JOptionPane.showMessageDialog(this, "A Server with this name already exists.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        changeServer(-1);
    }

    public void postActionCommand(int status, String descr,
        BxmlElement rsp, int actionCode, Object actionAttr) { }

    /**
     * Asks a user whether or not to register with this server.
     */
    void processError(String descr){
        // Shows the failure text under a yes/no question; answering Yes applies the pending
        // changes exactly as OK would, and any other answer leaves the dialog and server
        // untouched.
        int ret = JOptionPane.showConfirmDialog(this, "AP Server registration failed because of failure displayed below. "
            + "Do you wish to register anyway?\n\n" + descr + "\n",
            "Error", JOptionPane.YES_NO_OPTION);

        if(ret == JOptionPane.YES_OPTION)
            changeServer(-1);
    }

    /**
     * Applies newServer to the edited server. The status argument is not read here.
     */
    void changeServer(int status) {
        MOGroup currentGroup = x_server.getGroup();
        MOGroup newGroup = newServer.getGroup();

        // determines whether a new group is now attached to the server
        if (!newGroup.equals(currentGroup)) {
            // Order matters: the tree model removes the node while it still has its old parent,
            // then the group membership moves. The node is reinserted at the position given by the
            // new group's child count, read after addServer.
            int idx = currentGroup.getIndex(x_server);
            x_mainFrame.getTreeModel().removeNodeFromParent(x_server);
            currentGroup.removeServer(x_server);

            newGroup.addServer(x_server);
            idx = newGroup.getChildCount();
            x_mainFrame.getTreeModel().insertNodeInto(x_server, newGroup, idx);
        }
        // The original object is updated field by field, so the same node stays in the tree and
        // keeps its identity.
        x_server.setName(newServer.getName());
        x_server.setUsername(newServer.getUsername());
        x_server.setPwd(newServer.getPwd());
        x_server.setIp(newServer.getIp());
        x_server.setPort(newServer.getPort());

        // Converts the combo index back to a refresh type by subtracting one, the reverse of
        // prepareValues; for example, index 0 becomes -1.
        x_server.setDataRefreshType( comboDataRefreshType.getSelectedIndex() - 1 );
        x_server.setDataAutorefreshTimeIdx( comboAutorefreshTime.getSelectedIndex() );

        // Tells the tree to repaint the node with its new name, then selects it and expands the
        // path to it.
        x_mainFrame.getTreeModel().nodeChanged(x_server);
        GuiUtil.selectAndExpand(x_mainFrame.getTree(), x_server);

        setVisible(false);
        x_result = ACTION_OK;
    }

    public int getResult() {
        return x_result;
    }
}
