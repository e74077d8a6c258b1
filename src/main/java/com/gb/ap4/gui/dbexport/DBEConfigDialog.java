/*
 * A modal Swing dialog for editing a DBEConfig. The constructor builds fifteen labelled rows in
 * jbInit, lays them out with pack, widens every label to the widest one in resizeComps and copies
 * the config into the controls in populateData. Because the dialog is modal, setVisible in
 * showConfigDialog blocks until OK, Cancel or closing the window hides it; the caller then reads
 * x_ok and can call populateConfig to copy the fields into a config. OK and Test connection both
 * run checkData first.
 */
package com.gb.ap4.gui.dbexport;

import com.gb.ap4.common.bxml.BxmlBinaryData;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DBEConfigDialog extends JDialog
    {
    /**
     * Set true only by buttonOkPressed after checkData passes; Cancel sets it false, so the caller
     * uses it to tell whether the edits were accepted.
     */
    boolean x_ok                        = false;
    /**
     * Widest label width in pixels so far, raised by each addComponent call and applied by
     * resizeComps to every registered label.
     */
    int     x_maxSize                   = 0;
    DBEConfig x_cfg;
    ArrayList x_comp2changeSize         = new ArrayList();
    JPanel    panel1                    = new JPanel();
    BorderLayout borderLayout1          = new BorderLayout();
    FlowLayout fl2                      = new FlowLayout(FlowLayout.RIGHT);
    JPanel    panel2                    = new JPanel(fl2);
    JPanel    panelCboxes               = new JPanel(new FlowLayout(FlowLayout.LEFT));
    /**
     * Fifteen rows in one column, matching the fifteen rows jbInit adds; with rows fixed,
     * GridLayout would add a second column for a sixteenth component.
     */
    JPanel    panelServer               = new JPanel(new GridLayout(15, 1, 12, 12));
    
    JTextField      x_serverTf;
    JTextField      x_serverPortTf;
    JTextField      x_communicationTimeoutTf;
    JTextField      x_userNameTf;
    JPasswordField  x_password;
    JTextField      x_shutdownFile;
    /**
     * The selected index, not the text, is read from and stored in the config as the log level, so
     * entry order matters: 0 is Error, 4 is Debug.
     */
    JComboBox       x_cbLogLevels           = new JComboBox(new String []
        {"Error", "Critical", "Major", "Minor", "Debug"});
    JButton         x_testButton;
    JCheckBox       x_useProxy;
    JCheckBox       x_useSsl;
    JTextField      x_proxyTf;
    JTextField      x_proxyPortTf;
    JTextField      x_proxyUserNameTf;
    JPasswordField  x_proxyPassword;
    JTextField      x_cacheSize;
    JTextField      x_timeoutOnExit;
    JButton  buttonOk                   = new JButton("Ok");
    JButton  buttonCancel               = new JButton("Cancel");

/**
 * Width becomes four thirds of the packed height, e.g. height 600 gives width 800. The dialog is
 * returned after the modal wait ends, so x_ok is already final.
 */
public static DBEConfigDialog showConfigDialog(JDialog owner, DBEConfig cfg)
    {
    DBEConfigDialog cd = new DBEConfigDialog(owner, cfg);
    Dimension d = cd.getSize();
    d.width = (d.height * 4) / 3;
    cd.setSize(d);

    if (owner!= null)
        GuiUtil.centerComponent(owner, cd);
    else
        GuiUtil.centerComponentOnScreen(cd);
    cd.setVisible(true);
    return cd;
    }

/**
 * Exceptions while building or filling the dialog are printed and not rethrown, so
 * showConfigDialog still shows the dialog.
 */
private DBEConfigDialog(JDialog owner, DBEConfig cfg)
    {
    setTitle("Config");
    setModal(true);
  
    x_cfg = cfg;
    try
        {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        jbInit();
        pack();
        // resizeComps keeps each label's current height, which is only set once pack has laid the
        // dialog out. It must also follow jbInit, which fixes x_maxSize.
        resizeComps();
        populateData();
        }
    catch(Exception exception)
        {
        exception.printStackTrace();
        }
    }

/**
 * A log level below -1 or above 4 makes setSelectedIndex throw, and the constructor's catch
 * reports it.
 */
void populateData()
    {
    x_serverTf.setText(x_cfg.getServerIp());
    x_serverPortTf.setText("" + x_cfg.getServerPort());
    x_communicationTimeoutTf.setText("" + x_cfg.getCommunicationTimeout());
    x_userNameTf.setText(x_cfg.getUserName());
    x_password.setText(x_cfg.getOriginalPassword());
    x_shutdownFile.setText("" + x_cfg.getShutdownFilename());
    x_cbLogLevels.setSelectedIndex(x_cfg.getLogLevel());
    // setSelected fires the change listener only when the state actually changes, so the proxy
    // fields are toggled here only if the stored value differs from the unchecked default.
    x_useProxy.setSelected(x_cfg.getUseProxy());
    x_useSsl.setSelected(x_cfg.getUseSsl());
    x_proxyTf.setText(x_cfg.getProxyIp());
    x_proxyPortTf.setText(x_cfg.getProxyPort());
    x_proxyUserNameTf.setText(x_cfg.getProxyUsername());
    x_proxyPassword.setText(x_cfg.getProxyPwd());
    x_cacheSize.setText("" + x_cfg.getCacheSize());
    x_timeoutOnExit.setText("" + x_cfg.getTimeoutOnExit());
    }

private void jbInit() throws Exception
    {
    panel1.setLayout(borderLayout1);
    getContentPane().add(panel1);
    panel1.add(panelServer, BorderLayout.CENTER);
    panel1.add(panel2, BorderLayout.SOUTH);
    
    panelServer.setBorder(GuiUtil.createRoundCornerBorder(" Server "));
    x_serverTf              = addTextField(panelServer, "Address");
    x_serverPortTf          = addTextField(panelServer, "Port");
    x_communicationTimeoutTf= addTextField(panelServer, "Communication timeout");
    x_userNameTf            = addTextField(panelServer, "User Name");
    x_password              = addPasswordField(panelServer, "User Password");
    // Null text puts panelCboxes in the leading slot of its row; the two checkboxes are then added
    // inside it side by side.
    addComponent(panelServer, (String)null, panelCboxes);
    x_useSsl                = addCheckBox(panelCboxes, "Use SSL");
    x_useProxy              = addCheckBox(panelCboxes, "Use Proxy");
    x_proxyTf               = addTextField(panelServer, "Address");
    x_proxyPortTf           = addTextField(panelServer, "Port");
    x_proxyUserNameTf       = addTextField(panelServer, "User Name");
    x_proxyPassword         = addPasswordField(panelServer, "User Password");
    x_testButton            = addButton(panelServer, "Test connection");
    x_shutdownFile          = addTextField(panelServer, "Shutdown File");
    addComponent(panelServer, "Log level", x_cbLogLevels);
    x_cacheSize             = addTextField(panelServer, "Cache size");
    x_timeoutOnExit         = addTextField(panelServer, "Timeout on exit");
    
    x_testButton.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
            {
            DBEConfigDialog.this.buttonTestConnectionPressed();
            }
        });

    buttonOk.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
            {
            DBEConfigDialog.this.buttonOkPressed();
            }
        });

    buttonCancel.addActionListener(new ActionListener()
        {
        public void actionPerformed(ActionEvent e)
            {
            DBEConfigDialog.this.buttonCancelPressed();
            }
        });

    // A ChangeListener also fires on press and rollover, not only on selection;
    // useProxyActionPerformed reapplies the current state, so repeated calls give the same result.
    x_useProxy.addChangeListener(new ChangeListener()
        {
        public void stateChanged(ChangeEvent changeEvent)
            {
            DBEConfigDialog.this.useProxyActionPerformed();
            }
        });
        
    panel2.add(buttonOk);
    panel2.add(buttonCancel);
    }

JCheckBox addCheckBox(JPanel panel, String text)
    {
    JCheckBox btn = new JCheckBox(text);
    addComponent(panel, "", btn);
    return btn;
    }

JTextField addTextField(JPanel panel, String text)
    {
    JTextField fld = new JTextField();
    addComponent(panel, text, fld);
    return fld;
    }

JButton addButton(JPanel panel, String text)
    {
    JButton btn = new JButton(text);
    addComponent(panel, "", btn);
    return btn;
    }

JPasswordField addPasswordField(JPanel panel, String text)
    {
    JPasswordField fld = new JPasswordField();
    addComponent(panel, text, fld);
    return fld;
    }

/**
 * Puts the button in the leading slot and the optional comRight in the centre. Its width estimate
 * adds 40 pixels to the text width, e.g. text 100 px wide counts as 140.
 */
AbstractButton addComponent(JPanel panel, AbstractButton comLeft, 
                            JComponent comRight)
    {
    JPanel innerPanel = new JPanel(new BorderLayout(6, 6));

    innerPanel.add(comLeft, BorderLayout.BEFORE_LINE_BEGINS);

    if (comRight != null)
        innerPanel.add(comRight, BorderLayout.CENTER);
        
    panel.add(innerPanel);
    
    int size = comLeft.getFontMetrics(comLeft.getFont())
                      .stringWidth(comLeft.getText()) + 40;
                      
    if (size > x_maxSize)
        x_maxSize = size;
    
    x_comp2changeSize.add(comLeft);
        
    return comLeft;
    }

/**
 * With text, a JLabel takes the leading slot and the control the centre, and setLabelFor links
 * them so enableDisableProxyComponent can find the label. With null text, the control takes the
 * leading slot; an empty label that is never added is still registered with width 0, so it cannot
 * raise x_maxSize.
 */
void addComponent(JPanel panel, String text, JComponent com1)
    {
    JPanel innerPanel = new JPanel(new BorderLayout(6, 6));
    JLabel label;

   if (text != null)
        {
        label = new JLabel(text);
        innerPanel.add(label, BorderLayout.BEFORE_LINE_BEGINS);
        innerPanel.add(com1, BorderLayout.CENTER);
        label.setLabelFor(com1);
        }
    else
        {
        text = "";
        label = new JLabel();
        innerPanel.add(com1, BorderLayout.BEFORE_LINE_BEGINS);
        }

    x_comp2changeSize.add(label);
    int size = label.getFontMetrics(label.getFont()).stringWidth(text);

    if (size > x_maxSize)
        x_maxSize = size;
        
    panel.add(innerPanel);
    }

/**
 * Setting minimum and preferred size as well as size makes later layouts keep the width.
 */
void resizeComps()
    {
    for (int i = 0; i < x_comp2changeSize.size(); i++)
        {
        JComponent comp = (JComponent)x_comp2changeSize.get(i);
        Dimension dim = comp.getSize();
        dim.width = x_maxSize;
        comp.setSize(dim);
        comp.setMinimumSize(dim);
        comp.setPreferredSize(dim);
        }
    }

/**
 * Checks only the server fields, cache size and timeout on exit; shutdown file and proxy fields
 * are not checked. It stops at the first bad field and shows the name from the exception, e.g.
 * "Invalid value for field 'Server port'".
 */
public boolean checkData()
    {
    String pwdFname = "Server user password";
    
    try
        {
        checkField(x_serverTf               , "Server address"              , false, 0, 0);
        checkField(x_serverPortTf           , "Server port"                 , true , 1, 0xFFFF);
        // These bounds evaluate to 60000 and 86400000.
        checkField(x_communicationTimeoutTf , "Communication timeout"       , true , 60*1000, 24*60*60*1000);
        checkField(x_userNameTf             , "Server user name"            , false, 0, 0); 
        checkField(x_password               , pwdFname                      , false, 0, 0);
        checkField(x_cacheSize              , "Cache size"                  , true , 0, Integer.MAX_VALUE);
        checkField(x_timeoutOnExit          , "Timeout on exit"             , true , 5000, Integer.MAX_VALUE);

        return true;
        }
    catch (Exception ex)
        {
        JOptionPane.showMessageDialog(this, "Invalid value for field '" 
                                    + ex.getMessage() + "'", "Error", JOptionPane.ERROR_MESSAGE);
        return false;
        }
    }

/**
 * Throws an Exception carrying name when the trimmed text is empty or, for numeric fields, is not
 * an int or lies outside minValue to maxValue inclusive. The bounds are ignored for non-numeric
 * fields, and a JPasswordField can be passed because it is a JTextField.
 */
void checkField(JTextField fld, String name, boolean isNumeric, int minValue, int maxValue)
                                                                   throws Exception
    {
    String txt = fld.getText();
    txt = txt.trim();
    if (txt.length() == 0)
        throw new Exception(name);

    if (isNumeric)
        {
        try
            {
            int val = Integer.parseInt(txt);
            // For example, port text 70000 parses but exceeds 65535. The empty-message exception
            // thrown here is caught just below and replaced by one carrying name, as is the
            // NumberFormatException for text like 80a.
            if (val < minValue || val > maxValue)
                throw new Exception("");
            }
        catch (Exception ex)
            {
            throw new Exception(name);
            }
        }
    }

/**
 * Validates, then copies the current fields into a new DBEConfig, so unsaved edits are tested
 * without changing x_cfg. Any Throwable from building or sending the command is shown in an error
 * box.
 */
void buttonTestConnectionPressed()
    {
    DBEConfig cfg = new DBEConfig();

    if (!checkData())
        return;

    populateConfig(cfg);
    BxmlElement root = ApCommunicator.getCommandBxml(
        139,
        null, cfg.getUserName(), cfg.getPassword());

    try 
        {
        byte [] data2send = BxmlBinaryData.getBinaryData(root, true, false, null, 
                                                         cfg.getDeviceId(), 
                                                         1);

         BxmlElement rsp = ApCommunicator.sendCommand(cfg, data2send, 
                                                151,
                                             null);
    
        // A null reply ends the test with neither a success nor an error message.
        if (rsp == null)
            return;
    
        JOptionPane.showMessageDialog(this, "Success", "Message", JOptionPane.PLAIN_MESSAGE);
        }
    catch (Throwable ex)
        {
        JOptionPane.showMessageDialog(this, "Exception in test connection: " + ex.getMessage(), 
                                    "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

/**
 * Invalid data keeps the dialog open for correction; hiding it ends the modal wait in
 * showConfigDialog.
 */
void buttonOkPressed()
    {
    if (!checkData())
        return;

    x_ok = true;
    setVisible(false);
    }

void buttonCancelPressed()
    {
    x_ok = false;
    setVisible(false);
    }

/**
 * The four numeric fields go through Integer.parseInt, so this must follow a passing checkData or
 * it throws NumberFormatException. The proxy port is stored as a string and never parsed.
 */
public void populateConfig(DBEConfig cfg)
    {
    cfg.setServerIp(x_serverTf.getText().trim());
    cfg.setServerPort(Integer.parseInt(x_serverPortTf.getText().trim()));
    cfg.setCommunicationTimeout(Integer.parseInt(x_communicationTimeoutTf.getText().trim()));
    cfg.setUserName(x_userNameTf.getText().trim());
    cfg.setOrigPassword((new String(x_password.getPassword())).trim());
    cfg.setShutdownFile(x_shutdownFile.getText().trim());
    cfg.setLogLevel(x_cbLogLevels.getSelectedIndex());
    cfg.setUseProxy(x_useProxy.isSelected());
    cfg.setUseSsl(x_useSsl.isSelected());
    cfg.setProxyIp(x_proxyTf.getText().trim());
    cfg.setProxyPort(x_proxyPortTf.getText().trim());
    cfg.setProxyUsername(x_proxyUserNameTf.getText().trim());
    cfg.setProxyPwd((new String(x_proxyPassword.getPassword())).trim());
    cfg.setCacheSize(Integer.parseInt(x_cacheSize.getText().trim()));
    cfg.setTimeoutOnExit(Integer.parseInt(x_timeoutOnExit.getText().trim()));
    }

/**
 * Enables the four proxy controls and their labels only while Use Proxy is checked.
 */
void useProxyActionPerformed()
    {
    boolean val = x_useProxy.isSelected();
    enableDisableProxyComponent(x_proxyTf, val);
    enableDisableProxyComponent(x_proxyPortTf, val);
    enableDisableProxyComponent(x_proxyUserNameTf, val);
    enableDisableProxyComponent(x_proxyPassword, val);
    }

void enableDisableProxyComponent(JComponent comp, boolean val)
    {
    comp.setEnabled(val);
    // Also toggle the label attached via setLabelFor
    Object obj = comp.getClientProperty("labeledBy");
    if (obj != null && obj instanceof JComponent)
        ((JComponent)obj).setEnabled(val);
    }
}
