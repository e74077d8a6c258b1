/*
 * Swing form for editing the SQL Server connection settings: host, port, username and password
 * fields, plus an editable database combo with a refresh button, laid out in a grid. populateData
 * copies a MsSqlPluginConfig into the widgets, and saveData copies trimmed values back. The panel
 * listens to all four text documents, so every edit reruns enableDisableDbField, which keeps the
 * database combo off until all four are filled. Refresh writes the current form into the
 * integration's own config, stores its bytes on the x_dbi descriptor, and asks the integration for
 * the database list to fill the combo.
 */
package com.gb.ap4.plugins.externaldbi.mssql;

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

public class MsSqlExternalDbiConfigPanel extends PluginConfigPanel implements DocumentListener
{
    /**
     * Loaded once for the class and shared by every panel instance.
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
     * Built after the four text fields above it because field initializers run in declaration
     * order. These are the fields that gate the database combo.
     */
    JTextField[] fields = {fieldHost, fieldPort, fieldUsername,passwordField};
    JButton buttonRefresh = new JButton(xs_refreshIcon);
    
    /**
     * Errors from jbInit are only printed and not thrown, so construction still completes.
     */
    public MsSqlExternalDbiConfigPanel()
    {
        try {
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Rows 0 to 3 hold label and field pairs, and row 4 holds the database label, combo and
     * refresh button. The glue in cell (3,5) has the only non-zero vertical weight, so it takes
     * the spare height and keeps the rows at the top.
     */
    private void jbInit() throws Exception
    {
        // Editable so a database name can be typed when no list has been loaded.
        cbBase.setEditable(true);
        this.setLayout(gridBagLayout1);
        jLabel1.setText("Host");
        jLabel2.setText("Port");
        jLabel3.setText("Database");
        jLabel4.setText("Username");
        jLabel5.setText("Password");
        buttonRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                buttonRefresh_actionPerformed(e);
            }
        });
        buttonRefresh.setMargin(new Insets(2,2,2,2));
        this.add(jLabel1, 
                 new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                                        new Insets(10, 10, 0, 0), 0, 0));
        this.add(fieldHost, 
                 new GridBagConstraints(1, 0, 2, 1, 0.5, 0.0
                                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                                        new Insets(10, 10, 0, 10), 0, 0));
        this.add(jLabel2, 
                 new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                                        new Insets(10, 10, 0, 0), 0, 0));
        this.add(fieldPort, 
                 new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
                                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                                        new Insets(10, 10, 0, 10), 0, 0));
        this.add(jLabel4, 
                 new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                                        new Insets(10, 10, 0, 0), 0, 0));
        this.add(fieldUsername, 
                 new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
                                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                                        new Insets(10, 10, 0, 10), 0, 0));
        this.add(jLabel5, 
                 new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, 
                                        new Insets(10, 10, 0, 0), 0, 0));
        // The password field spans three columns, one more than the fields above it.
        this.add(passwordField, 
                 new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0
                                        ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, 
                                        new Insets(10, 10, 0, 10), 0, 0));
        this.add(component1, 
                 new GridBagConstraints(3, 5, 1, 1, 0.0, 1.0
                                        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, 
                                        new Insets(0, 0, 0, 0), 0, 0));
        this.add(cbBase, 
                 new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
                                        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                                        new Insets(10, 10, 10, 0), 0, 0));
        this.add(jLabel3, 
                 new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                                        ,GridBagConstraints.WEST, GridBagConstraints.NONE, 
                                        new Insets(10, 10, 10, 0), 0, 0));
        this.add(buttonRefresh, 
                 new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
                                        ,GridBagConstraints.CENTER, GridBagConstraints.NONE, 
                                        new Insets(10,10,10,10), 0, 0));
        
        // Each insert, remove or change in these documents reruns the enable check.
        for(int i=0; i<fields.length; i++) {
            fields[i].getDocument().addDocumentListener(this);
        }
        
        // All four fields are still empty at this point, so the combo starts disabled.
        enableDisableDbField();
    }
    
    /**
     * Expects a MsSqlPluginConfig; any other PluginConfig subtype fails the cast. The final call
     * rechecks the enable state once every field holds its new value.
     */
    public void populateData(PluginConfig config)
    {
        MsSqlPluginConfig cfg = (MsSqlPluginConfig)config;
        fieldHost.setText(cfg.getHost());
        fieldPort.setText(cfg.getPort());
        cbBase.setSelectedItem(cfg.getDb());
        fieldUsername.setText(cfg.getUser());
        passwordField.setText(cfg.getPassword());
        enableDisableDbField();
    }
    
    /**
     * Every text value is trimmed, and a null combo selection is stored as an empty database name.
     */
    public void saveData(PluginConfig config)
    {
        MsSqlPluginConfig cfg = (MsSqlPluginConfig)config;
        cfg.setHost(fieldHost.getText().trim());
        cfg.setPort(fieldPort.getText().trim());
        cfg.setDb(getSelectedBase());
        cfg.setUser(fieldUsername.getText().trim());
        cfg.setPassword(new String(passwordField.getPassword()).trim());
    }
    
    public void changedUpdate(DocumentEvent e)
    {
        enableDisableDbField();
    }

    public void insertUpdate(DocumentEvent e)
    {
        enableDisableDbField();
    }
    
    public void removeUpdate(DocumentEvent e)
    {
        enableDisableDbField();
    }
    
    /**Disable db combo list if any of other fields is empty*/
    void enableDisableDbField()
    {
        // Null or blank text in any of the four fields disables the combo and its label, e.g. a
        // port of only spaces counts as empty.
        boolean isEnabled = true;
        for(int i=0; i<fields.length; i++) {
            String txt = fields[i].getText();
            if(txt==null || txt.trim().length()==0) {
                isEnabled = false;
                break;
            }
        }
        cbBase.setEnabled(isEnabled);
        jLabel3.setEnabled(isEnabled);
        // The button also needs an x_dbi descriptor, since refresh returns at once without one.
        buttonRefresh.setEnabled(isEnabled && x_dbi!=null);
    }
    
    String getSelectedBase()
    {
        // Because the combo is editable, the selection may be typed text. A null selection becomes
        // an empty string, so callers never see null.
        String selected = (String)cbBase.getSelectedItem();
        if(selected==null) {
            return "";
        }
        return selected.trim();
    }
    
    public void buttonRefresh_actionPerformed(ActionEvent e)
    {
        // Read before the combo is cleared so the choice can be restored after reloading.
        String prevselection = getSelectedBase();
        
        if(x_dbi==null) {
            return;
        }
        // The form is saved into the integration's config, and that config's bytes onto the
        // descriptor, before the lookup. This way the list is fetched with the values currently on
        // screen, not the last saved ones.
        saveData(x_dbi.getDatabase().getDbi().getConfig());
        x_dbi.setDatabaseConfig(x_dbi.getDatabase().getDbi().getConfig().getBytes());
        try {
            Vector v = x_dbi.getDatabase().getDbi().getDatabasesList(x_dbi);
            // A null list leaves the combo untouched; otherwise its items are replaced.
            if(v!=null) {
                cbBase.removeAllItems();
                Iterator it=v.iterator();
                while(it.hasNext()) {
                    cbBase.addItem(it.next());
                }
                // Reselects the previous name; because the combo is editable, the name stays
                // selected even if the new list lacks it.
                if(prevselection!=null && prevselection.length()!=0) {
                    cbBase.setSelectedItem(prevselection);
                }
            }
        } catch (Exception ex) {
            // Any failure is shown in an error dialog and printed; it is not rethrown.
            JOptionPane.showMessageDialog(null, 
                "Unable to load databases list : "+ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        }
    }
}
