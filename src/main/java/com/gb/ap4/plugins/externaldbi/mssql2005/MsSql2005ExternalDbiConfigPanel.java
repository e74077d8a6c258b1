/*
 * A Swing panel that edits an MsSql2005PluginConfig: populateData copies a config into the
 * controls, and saveData writes trimmed values back. Document listeners on the host, port, user,
 * password and URL fields rerun enableDisableDbField on every edit. That method enables the
 * database combo when either all four connection fields are filled or a URL is given. The refresh
 * button additionally needs the inherited x_dbi descriptor. Refresh writes the typed values into
 * the plugin's config, copies its bytes to the descriptor, asks the plugin for the database list
 * and refills the combo while keeping the previous choice.
 */
package com.gb.ap4.plugins.externaldbi.mssql2005;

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

public class MsSql2005ExternalDbiConfigPanel extends PluginConfigPanel implements DocumentListener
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
   JLabel jLabel6 = new JLabel();
   JTextField fieldUrl = new JTextField();
   Component component1 = Box.createGlue();

   /**
    * This array drives both listener registration and the enable check. It must stay declared
    * after the fields it lists, because initializers run in order and earlier placement would
    * store nulls. The password field fits because JPasswordField extends JTextField.
    */
   JTextField[] fields = new JTextField[]
      {fieldHost, fieldPort, fieldUsername, passwordField};

   JButton buttonRefresh = new JButton(xs_refreshIcon);



   public MsSql2005ExternalDbiConfigPanel()
   {
      try
      {
         jbInit();
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
      }
   }

   private void jbInit() throws Exception
   {
      // Editable so a database name can be typed without fetching the list.
      cbBase.setEditable(true);

      this.setLayout(gridBagLayout1);
      jLabel1.setText("Host");
      jLabel2.setText("Port");
      jLabel3.setText("Database");
      jLabel4.setText("Username");
      jLabel5.setText("Password");



      jLabel6.setText("Url");

      buttonRefresh.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            buttonRefresh_actionPerformed(e);
         }
      });
      buttonRefresh.setMargin(new Insets(2, 2, 2, 2));

      this.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                                               , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                               new Insets(10, 10, 0, 0), 0, 0));
      this.add(fieldHost, new GridBagConstraints(1, 0, 2, 1, 0.5, 0.0
                                                 , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0,
                                                 0));
      this.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                                               , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                               new Insets(10, 10, 0, 0), 0, 0));
      this.add(fieldPort, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
                                                 , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0,
                                                 0));
      this.add(jLabel4, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                                               , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                               new Insets(10, 10, 0, 0), 0, 0));
      this.add(fieldUsername, new GridBagConstraints(1, 2, 2, 1, 0.0, 0.0
                                                     , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                                     new Insets(10, 10, 0, 10), 0, 0));
      this.add(jLabel5, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                                               , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                               new Insets(10, 10, 0, 0), 0, 0));
      this.add(passwordField, new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0
         , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 10), 0,
         0));
      // The glue has vertical weight 1, so it takes up the spare height and keeps the rows at the
      // top.
      this.add(component1, new GridBagConstraints(3, 5, 1, 1, 0.0, 1.0
                                                  , GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                                  new Insets(0, 0, 0, 0), 0, 0));
      this.add(jLabel3, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                                               , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                               new Insets(10, 10, 0, 0), 0, 0));
      // The combo takes the spare width in its row, leaving column 2 for the refresh button.
      this.add(cbBase, new GridBagConstraints(1, 4, 1, 1, 1.0, 0.0
                                              , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                                              new Insets(10, 10, 0, 0), 0, 0));
      this.add(buttonRefresh, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
         , GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
      this.add(jLabel6, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                                               , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                               new Insets(10, 10, 10, 0), 0, 0));
      this.add(fieldUrl, new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0
         , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0,
         0));

      // URL edits are tracked as well, because a URL alone is enough to enable the database
      // controls.
      for(int i=0;i<fields.length;i++)
      {
         fields[i].getDocument().addDocumentListener(this);
      }
      fieldUrl.getDocument().addDocumentListener(this);

      // Sets the initial state; with every field empty the combo and button start disabled.
      enableDisableDbField();
   }

   public void populateData(PluginConfig config)
   {
      MsSql2005PluginConfig cfg = (MsSql2005PluginConfig)config;
      fieldHost.setText(cfg.getHost());
      fieldPort.setText(cfg.getPort());
      // Because the combo is editable, the stored name is shown even when it is not in the item
      // list.
      cbBase.setSelectedItem(cfg.getDb());
      fieldUsername.setText(cfg.getUser());
      passwordField.setText(cfg.getPassword());
      fieldUrl.setText(cfg.getUrl());

      enableDisableDbField();
   }

   public void saveData(PluginConfig config)
   {
      MsSql2005PluginConfig cfg = (MsSql2005PluginConfig)config;
      cfg.setHost(fieldHost.getText().trim());
      cfg.setPort(fieldPort.getText().trim());

      // getSelectedBase yields "" rather than null, so the panel never stores a null database
      // name.
      cfg.setDb(getSelectedBase());


      cfg.setUser(fieldUsername.getText().trim());
      // The password is trimmed like the other values, so leading or trailing spaces are not kept.
      cfg.setPassword(new String(passwordField.getPassword()).trim());
      cfg.setUrl(new String(fieldUrl.getText().trim()));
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

   /**
    * For example, host "db1", port "1433", user "u" and an empty password stop the loop with
    * false. A non-blank URL then turns the result back to true through the |=.
    */
   void enableDisableDbField()
   {
      boolean isEnabled = true;
      for(int i =0; i < fields.length; i++)
      {
         String txt = fields[i].getText();
         if (txt == null || txt.trim().length() == 0)
         {
            isEnabled = false;
            break;
         }
      }
      isEnabled |= fieldUrl.getText().trim().length() > 0;
      cbBase.setEnabled(isEnabled);
      jLabel3.setEnabled(isEnabled);
      // Refresh also needs a descriptor to save into and to query.
      buttonRefresh.setEnabled(isEnabled && x_dbi != null);
   }

   String getSelectedBase()
   {
      String selected = (String) cbBase.getSelectedItem();
      if (selected == null)
      {
         return "";
      }
      return selected.trim();
   }

   public void buttonRefresh_actionPerformed(ActionEvent e)
   {
      // Captured before the items are replaced, so the choice can be restored afterwards.
      String prevselection = getSelectedBase();
      if (x_dbi == null)
      {
         return;
      }
      // Writes the typed values into the plugin's config and copies its bytes to the descriptor,
      // which is the form connect decodes.
      saveData(x_dbi.getDatabase().getDbi().getConfig());
      x_dbi.setDatabaseConfig(x_dbi.getDatabase().getDbi().getConfig().getBytes());

      try
      {
         Vector bases = x_dbi.getDatabase().getDbi().getDatabasesList(x_dbi);
         // A null list leaves the combo's current items in place.
         if (bases != null)
         {
            cbBase.removeAllItems();
            for(Iterator it = bases.iterator(); it.hasNext(); )
            {
                cbBase.addItem(it.next());
            }
            // If the previous name is not in the new list, the editable combo still shows it as
            // typed text.
            if (prevselection != null && prevselection.length() != 0)
            {
               cbBase.setSelectedItem(prevselection);
            }

         }
      }
      catch (Exception ex)
      {
         // Load failures are reported in a dialog instead of being propagated, so the panel stays
         // usable.
         JOptionPane.showMessageDialog(null,
                                       "Unable to load databases list : " 
                                       + ex.getMessage(), "Error",
                                       JOptionPane.ERROR_MESSAGE);
         ex.printStackTrace();
      }
   }
}
