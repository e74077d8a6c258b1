/*
 * Builds the "Common" server settings page: a two-column grid of labelled controls plus an
 * editable thresholds table, all placed inside this pane's viewport. setServerConfig hands a
 * config to the superclass and then fills every control from it, or resets the controls to
 * defaults when the config is null or not valid. readValues writes the controls back into a
 * config, turning each spinner and unit combo pair into an interval string such as "30D" and each
 * table row into a TableVariableThresholds entry, while validateValues gathers missing or
 * non-numeric entries into a map. The language file is held here as raw bytes, replaced by the
 * load button and written out by the save button, and reaches the config only when readValues
 * runs.
 */
package com.gb.ap4.gui.manager.panels;

import com.gb.ap4.gui.common.APTableModel;
import com.gb.ap4.gui.manager.SMServerConfig;
import com.gb.ap4.server.config.TableVariableThresholds;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class MPServerSettingsCommon extends MPServerSettingsPane {

   /**
    * Next free GridBag row. Each addField call puts its label and control on this row and then
    * advances it, so the order of calls in the constructor is the top-to-bottom order on screen,
    * and the thresholds panel takes the row left over after the last field.
    */
   int x_ypos=0;
   private static final String[] XS_INTERVALS={"Month","Days","Weeks"};
   /**
    * Parallel to XS_INTERVALS: combo index i maps to letter i here when writing ("Days" at index 1
    * gives 'D') and back again when reading, so both arrays must keep the same order and length.
    */
   private static final char[] XS_INTERVALS_FL={'M','D','W'};
   private File lastSelectedPath = null;

   /**
    * Raw language file bytes, filled from the config or by the load button, written to disk by the
    * save button and passed to the config in readValues.
    */
   private byte[] x_langFileContent;
   /**
    * Only its name goes to the config; it is null after an invalid config, which readValues turns
    * into an empty name.
    */
   private File   x_langFile;

   private JTextField x_fieldServerName=new JTextField();
   private JTextField x_fieldLogPath=new JTextField();
   private JComboBox  x_cbLogLevel=new JComboBox(new String[]{"Errors","Critical","Major","Minor","Debug"});
   private JCheckBox  x_chbLogVerbose=new JCheckBox();
   private JComboBox  x_cbLogMaxAge=new JComboBox(XS_INTERVALS);
   /**
    * Interval amount: starts at 1 and ranges from -1 to 2000 in steps of 1; the same model is used
    * for both scan interval spinners.
    */
   private JSpinner   x_spLogMaxAge=new JSpinner(new SpinnerNumberModel(1,-1,2000,1));
   private JTextField x_fieldShutdownFile=new JTextField();
   private JTextField x_fieldTimeoutOnExit=new JTextField();
   private JTextField x_fieldTransactionFolder=new JTextField();
   private JTextField x_fieldCacheSize=new JTextField();
   private JTextField x_fieldUpdateProductsFolder=new JTextField();
   private JTextField x_fieldSSSFolder=new JTextField();
   private JTextField x_fieldTmpFilder=new JTextField();
   private JCheckBox  x_chbLogArchiveRemoveOnly=new JCheckBox();
   private JCheckBox  x_chbActivityLogActive=new JCheckBox();
   private JTextField x_masterServerIp=new JTextField();
   private JTextField x_masterServerPort=new JTextField();
   private JCheckBox  x_chbMultiserverMode=new JCheckBox();
   private JTextField x_smtpServer=new JTextField();

   private JButton   x_btnSaveLangFile=new JButton("Save existing");
   private JButton   x_btnLoadLangFile=new JButton("Load new");
   private JComboBox x_langFileEncoding=new JComboBox(new String[]{"UTF8","UTF16"});

   private JComboBox  x_cbResponseRemovalScan=new JComboBox(XS_INTERVALS);
   private JSpinner   x_spResponseRemovalScan=new JSpinner(new SpinnerNumberModel(1,-1,2000,1));
   private JComboBox  x_cbTvRemovalScan=new JComboBox(XS_INTERVALS);
   private JSpinner   x_spTvRemovalScan=new JSpinner(new SpinnerNumberModel(1,-1,2000,1));
   /**
    * Unlike the interval spinners this one cannot go below 0.
    */
   private JSpinner   x_spTvMaxDeletedRowsKeep=new JSpinner(new SpinnerNumberModel(1,0,2000,1));

   // TV Thresholds
   private JButton  x_addThresholdButton=new JButton("Add Threshold");
   private JButton  x_removeThresholdButton=new JButton("Remove Threshold");
   private APTableModel     x_thresholdTableModel=new APTableModel(new Object[][]{},new Object[]{"Number of rows","Percent"},-1);
   /**
    * Sorting wrapper shown by the table; rows are added to and read from x_thresholdTableModel
    * directly.
    */
   private SortableTableModel x_sThresholdTableModel= new SortableTableModel(x_thresholdTableModel);
   private SortableTable    x_sThresholdTable=new SortableTable(x_sThresholdTableModel);

   JPanel     x_innerPanel=new JPanel(new GridBagLayout());

   public MPServerSettingsCommon() {
      super();

      setName("Common");

      // The inner grid panel becomes the scrolled view before any field is added to it.
      getViewport().add(x_innerPanel);
      addField("Server Name", x_fieldServerName);
      addField("Cache size",x_fieldCacheSize);
      addField("Shutdown file",x_fieldShutdownFile);
      addField("Timeout on exit",x_fieldTimeoutOnExit);
      addField("Transactions folder",x_fieldTransactionFolder);
      addField("Update Products Folder",x_fieldUpdateProductsFolder);
      addField("SSS Folder",x_fieldSSSFolder);
      addField("Tmp folder",x_fieldTmpFilder);
      addField("Log path", x_fieldLogPath);
      // The empty label routes the combo through the two-component overload, so it sits at its
      // preferred width in a flow panel instead of being stretched across the column.
      addField("Log level", x_cbLogLevel, new JLabel(""));
      addField("Log verbose", x_chbLogVerbose);
      // The spinner gives the amount and the combo its unit; readValues joins them into one
      // interval string.
      addField("Log max age", x_spLogMaxAge, x_cbLogMaxAge);
      addField("Auto archive remove only", x_chbLogArchiveRemoveOnly);
      addField("Activity log",x_chbActivityLogActive);
      addField("Master Server IP", x_masterServerIp);
      addField("Master Server Port", x_masterServerPort);
      addField("Multiserver mode",x_chbMultiserverMode);
      addField("SMTP server",x_smtpServer);

      addField("Language file",x_btnSaveLangFile,x_btnLoadLangFile);
      addField("Language file encoding",x_langFileEncoding, new JLabel(""));

      addField("Response removal scan interval",x_spResponseRemovalScan,x_cbResponseRemovalScan);

      addField("TV removal scan interval",x_spTvRemovalScan,x_cbTvRemovalScan);

      addField("TV deleted rows keep (days)",x_spTvMaxDeletedRowsKeep,new JLabel(""));

      JPanel thresholdsButtonsPanel=new JPanel(new FlowLayout(FlowLayout.RIGHT));
      thresholdsButtonsPanel.add(x_addThresholdButton);
      thresholdsButtonsPanel.add(x_removeThresholdButton);
      x_addThresholdButton.addActionListener(new ActionListener(){
         @Override
         public void actionPerformed(ActionEvent e){
            // A new row starts with two empty strings to be edited in place; readValues skips it
            // until both cells parse as integers.
            addThreshold("","");
         }
      });
      x_removeThresholdButton.addActionListener(new ActionListener(){
         @Override
         public void actionPerformed(ActionEvent e){
            removeThreshold();
         }
      });

      JScrollPane thresholdScrollPane=new JScrollPane();
      thresholdScrollPane.getViewport().add(x_sThresholdTable.getTableHeader());
      thresholdScrollPane.getViewport().add(x_sThresholdTable);

      JPanel thresholdPanel=new JPanel();
      thresholdPanel.setLayout(new BorderLayout());
      thresholdPanel.add(thresholdsButtonsPanel,BorderLayout.NORTH);
      thresholdPanel.add(thresholdScrollPane,BorderLayout.CENTER);
      
      // Keeps the preferred width but fixes the height at 200, so the table keeps visible space in
      // a grid row whose weighty is 0.
      Dimension d=thresholdPanel.getPreferredSize();
      d.height=200;
      thresholdPanel.setPreferredSize(d);
      
      x_thresholdTableModel.setEditable(true);
      // Both columns, row count and percent, can be edited in the table.
      x_thresholdTableModel.setEdibleColumns(new int[]{0,1});
      
      // Spans both grid columns on the row after the last field and stretches horizontally.
      x_innerPanel.add(thresholdPanel,
                          new GridBagConstraints(0, x_ypos, 2, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 0, 0, 0), 0, 0));
 

      x_btnSaveLangFile.addActionListener(new ActionListener(){
         @Override
         public void actionPerformed(ActionEvent e) {
            btnSaveLangFileAction();
         }
      });

      x_btnLoadLangFile.addActionListener(new ActionListener(){
         @Override
         public void actionPerformed(ActionEvent e) {
            btnLoadLangFileAction();
         }
      });
      
   }

   /**
    * The label sits in column 0 at its natural size; the field sits in column 1 with weightx 1.0
    * and horizontal fill, so it takes all extra width. Insets give 10 pixels above and to the left
    * of both, and 10 to the right of the field.
    */
   protected void addField(String txt, Component field) {
      JLabel lbl=new JLabel(txt);
      lbl.setLabelFor(field);

      x_innerPanel.add(lbl,
                          new GridBagConstraints(0, x_ypos, 1, 1, 0.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(10, 10, 0, 0), 0, 0));
      x_innerPanel.add(field,
                          new GridBagConstraints(1, x_ypos, 1, 1, 1.0, 0.0
                ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                new Insets(10, 10, 0, 10), 0, 0));
      x_ypos++;
   }

   /**
    * Wraps the two components in a leading-aligned flow panel with no gaps, then adds that panel
    * as one field, so each keeps its preferred size.
    */
   protected void addField(String label, Component field1, Component field2){
      FlowLayout l=new FlowLayout(FlowLayout.LEADING,0,0);
      JPanel  innerPanel=new JPanel(l);
      innerPanel.add(field1);
      innerPanel.add(field2);
      addField(label, innerPanel);
   }


   @Override
   public void setServerConfig(SMServerConfig config) {
      super.setServerConfig(config);
      updateControls(config);
   }

   @Override
   protected Map validateValues() {
      HashMap  messages=new HashMap();
      checkRequiredValue(x_fieldServerName,"ServerName", messages);
      checkRequiredValue(x_fieldLogPath,"LogPath", messages);
      checkRequiredValue(x_fieldUpdateProductsFolder,"UpdateProductsFolder", messages);
      checkRequiredValue(x_fieldSSSFolder,"SSSFolder", messages);
      checkRequiredValue(x_fieldTmpFilder,"TMPFolder", messages);
      checkRequiredValue(x_fieldShutdownFile,"ShutdownFile", messages);
      // TimeoutOnExit and CacheSize are checked as numbers because readValues reads them with
      // Integer.parseInt.
      checkNumberValue(x_fieldTimeoutOnExit, true,"TimeoutOnExit", messages);
      checkRequiredValue(x_fieldTransactionFolder,"TransactionFolder", messages);
      checkNumberValue(x_fieldCacheSize, true,"CacheSize", messages);

      // Master server address and port are only required while multiserver mode is on. The port is
      // still parsed when values are read, whatever the mode, if the field is not empty.
      if(x_chbMultiserverMode.isSelected()) {
         checkRequiredValue(x_masterServerIp,"MasterServerIP", messages);
         checkNumberValue(x_masterServerPort, true,"MasterServerPort", messages);
      }

      return messages;
   }

   @Override
   protected void readValues(SMServerConfig config) {
      config.setServerName(x_fieldServerName.getText());
      config.setLogPath(x_fieldLogPath.getText());
      config.setLogLevel(x_cbLogLevel.getSelectedIndex());
      config.setLogVerbose(x_chbLogVerbose.isSelected());
      config.setUpdateProductsFolder(x_fieldUpdateProductsFolder.getText());
      config.setSssFolder(x_fieldSSSFolder.getText());
      config.setShutdownFilename(x_fieldShutdownFile.getText());
      // Integer.parseInt throws NumberFormatException on empty or non-numeric text.
      config.setTimeoutOnExit(Integer.parseInt(x_fieldTimeoutOnExit.getText()));
      config.setTransactionFolder(x_fieldTransactionFolder.getText());
      config.setCacheSize(Integer.parseInt(x_fieldCacheSize.getText()));
      // Example: spinner 30 with "Days" selected (index 1) gives "30" plus 'D', stored as "30D".
      String tmp=""+((Number)x_spLogMaxAge.getValue()).intValue()+
                 XS_INTERVALS_FL[x_cbLogMaxAge.getSelectedIndex()];
      config.setLogMaxAge(tmp);
      config.setLogAutoarchiveRemoveOnly(x_chbLogArchiveRemoveOnly.isSelected());
      config.setTmpFolder(x_fieldTmpFilder.getText());
      config.setActivityLogActive(x_chbActivityLogActive.isSelected());
      config.setMasterServerIp(x_masterServerIp.getText());
      // An empty port field leaves the config's port as it was; non-empty text must parse as an
      // integer or this throws.
      if(x_masterServerPort.getText().length()>0) {
         config.setMasterServerPort(Integer.parseInt(x_masterServerPort.getText()));
      }
      config.setMultiserverMode(x_chbMultiserverMode.isSelected());
      config.setSmtpServer(x_smtpServer.getText());

      config.setLangFile(x_langFileContent);
      config.setLangFileEncoding((String)x_langFileEncoding.getSelectedItem());
      // The full path is not stored, only the file name.
      config.setLangFileName(x_langFile!=null ? x_langFile.getName() : "");

      tmp=""+((Number)x_spResponseRemovalScan.getValue()).intValue()+
          XS_INTERVALS_FL[x_cbResponseRemovalScan.getSelectedIndex()];
      config.setResponseRemovalScanInterval(tmp);

      tmp=""+((Number)x_spTvRemovalScan.getValue()).intValue()+
          XS_INTERVALS_FL[x_cbTvRemovalScan.getSelectedIndex()];
      config.setTvRemovalScanInterval(tmp);
      // Stored as a plain number with no unit letter.
      config.setTvMaxDeletedRowKeep(((Number)x_spTvMaxDeletedRowsKeep.getValue()).intValue());
      
      // Read TV thresholds
      config.clearTvThresholds();
      for(int i=0;i<x_thresholdTableModel.getRowCount();i++) {
         try {
            TableVariableThresholds tvt=new TableVariableThresholds(
                            Integer.parseInt((String)x_thresholdTableModel.getValueAt(i,0))
                           ,Integer.parseInt((String)x_thresholdTableModel.getValueAt(i,1)));
            config.addTvThresholds(tvt);
         }
         catch(Exception ex) {
            // do nothing
         }
      }

   }

   @Override
   public void setControlsEnabled(boolean b) {
      // Covers every input on the page, including the language file buttons and both threshold
      // buttons.
      x_fieldServerName.setEnabled(b);
      x_fieldLogPath.setEnabled(b);
      x_cbLogLevel.setEnabled(b);
      x_chbLogVerbose.setEnabled(b);
      x_fieldUpdateProductsFolder.setEnabled(b);
      x_fieldSSSFolder.setEnabled(b);
      x_fieldShutdownFile.setEnabled(b);
      x_fieldTimeoutOnExit.setEnabled(b);
      x_fieldTransactionFolder.setEnabled(b);
      x_fieldCacheSize.setEnabled(b);
      x_spLogMaxAge.setEnabled(b);
      x_cbLogMaxAge.setEnabled(b);
      x_chbLogArchiveRemoveOnly.setEnabled(b);
      x_fieldTmpFilder.setEnabled(b);
      x_chbActivityLogActive.setEnabled(b);
      x_masterServerIp.setEnabled(b);
      x_masterServerPort.setEnabled(b);
      x_chbMultiserverMode.setEnabled(b);
      x_smtpServer.setEnabled(b);
      x_btnSaveLangFile.setEnabled(b);
      x_btnLoadLangFile.setEnabled(b);
      x_langFileEncoding.setEnabled(b);
      x_spResponseRemovalScan.setEnabled(b);
      x_cbResponseRemovalScan.setEnabled(b);
      x_spTvRemovalScan.setEnabled(b);
      x_cbTvRemovalScan.setEnabled(b);
      x_spTvMaxDeletedRowsKeep.setEnabled(b);
      x_addThresholdButton.setEnabled(b);
      x_removeThresholdButton.setEnabled(b);      
   }

   private void updateControls(SMServerConfig config) {
      boolean valid= config!=null && config.isValid();
      // Emptied before either branch so rows from a previous config are neither kept nor
      // duplicated when the thresholds are added again below.
      x_thresholdTableModel.clear();
      if(valid) {
         x_fieldServerName.setText(config.getServerName());
         x_fieldLogPath.setText(config.getLogPath());
         x_cbLogLevel.setSelectedIndex(config.getLogLevel());
         x_chbLogVerbose.setSelected(config.isLogVerbose());
         x_fieldUpdateProductsFolder.setText(config.getUpdateProductsFolder());
         x_fieldSSSFolder.setText(config.getSssFolder());
         x_fieldShutdownFile.setText(config.getShutdownFilename());
         x_fieldTimeoutOnExit.setText(Integer.toString(config.getTimeoutOnExit()));
         x_fieldTransactionFolder.setText(config.getTransactionFolder());
         x_fieldCacheSize.setText(Integer.toString(config.getCacheSize()));
         // The stored interval string is split into its leading number for the spinner and its
         // unit letter for the combo.
         x_spLogMaxAge.setValue(new Integer(getLogMaxAgeNumber(config.getLogMaxAge())));
         x_cbLogMaxAge.setSelectedIndex(getLogMaxAgeTypeIdx(config.getLogMaxAge()));
         x_chbLogArchiveRemoveOnly.setSelected(config.getLogAutoarchiveRemoveOnly());
         x_fieldTmpFilder.setText(config.getTmpFolder());
         x_chbActivityLogActive.setSelected(config.getActivityLogActive());
         x_masterServerIp.setText(config.getMasterServerIp());
         // Concatenation shows the port as text, so any stored value, zero included, fills the
         // field.
         x_masterServerPort.setText(""+config.getMasterServerPort());
         x_chbMultiserverMode.setSelected(config.getMultiserverMode());
         x_smtpServer.setText(config.getSmtpServer());
         
         x_langFileContent=config.getLangFile();
         x_langFileEncoding.setSelectedItem(config.getLangFileEncoding());
         // Recreated from the stored name so the save dialog can preselect it and readValues can
         // send the name back.
         x_langFile=new File(config.getLangFileName());

         x_spResponseRemovalScan.setValue(new Integer(getLogMaxAgeNumber(config.getResponseRemovalScanInterval())));
         x_cbResponseRemovalScan.setSelectedIndex(getLogMaxAgeTypeIdx(config.getResponseRemovalScanInterval()));

         x_spTvRemovalScan.setValue(new Integer(getLogMaxAgeNumber(config.getTvRemovalScanInterval())));
         x_cbTvRemovalScan.setSelectedIndex(getLogMaxAgeTypeIdx(config.getTvRemovalScanInterval()));

         x_spTvMaxDeletedRowsKeep.setValue(new Integer(config.getTvMaxDeletedRowKeep()));
         
         // Each stored threshold becomes one table row of two strings.
         for(int i=0;i<config.getTvThresholdsCount();i++) {
            TableVariableThresholds tvt=config.getTvThresholds(i);
            addThreshold(""+tvt.getRowCount(), ""+tvt.getThreshold());
         }
      }
      else {
         // Invalid or null config: every control goes back to a default.
         x_fieldServerName.setText("");
         x_fieldLogPath.setText("");
         x_cbLogLevel.setSelectedItem("");
         x_chbLogVerbose.setSelected(false);
         x_fieldUpdateProductsFolder.setText("");
         x_fieldSSSFolder.setText("");
         x_fieldShutdownFile.setText("");
         x_fieldTimeoutOnExit.setText("");
         x_fieldTransactionFolder.setText("");
         x_fieldCacheSize.setText("");
         x_spLogMaxAge.setValue(new Integer(1));
         x_cbLogMaxAge.setSelectedIndex(0);
         x_chbLogArchiveRemoveOnly.setSelected(false);
         x_fieldTmpFilder.setText("");
         // Activity logging defaults to on, unlike the other check boxes.
         x_chbActivityLogActive.setSelected(true);
         x_masterServerIp.setText("");
         x_masterServerPort.setText("");
         x_chbMultiserverMode.setSelected(false);
         x_smtpServer.setText("");

         // An empty array rather than null, so the save button writes an empty file and readValues
         // passes no content.
         x_langFileContent=new byte[0];
         x_langFileEncoding.setSelectedIndex(0);
         x_langFile=null;

         x_spResponseRemovalScan.setValue(new Integer(1));
         x_cbResponseRemovalScan.setSelectedIndex(0);

         x_spTvRemovalScan.setValue(new Integer(1));
         x_cbTvRemovalScan.setSelectedIndex(0);

         // Deleted TV rows default to 30 days.
         x_spTvMaxDeletedRowsKeep.setValue(new Integer(30));         
      }
   }

   // Leading number of an interval value such as "30D"; 1 if it cannot be parsed
   int getLogMaxAgeNumber(String val) {
      try {
         // Example: "30D" gives index 2, substring "30" and the result 30. "D" gives index 0 and
         // an empty substring that fails to parse, and a null value throws; both fall to the
         // return of 1.
         int idx=getNonDigitSymbolIndex(val);
         return Integer.parseInt(val.substring(0,idx));
      }
      catch(Exception ex) { }

      return 1;
   }

   /**
    * Maps the last character, upper-cased, to its index in XS_INTERVALS_FL: "30d" ends in 'D' and
    * gives 1. An unknown letter, an empty string or null all end at the return of 0, the "Month"
    * entry.
    */
   int getLogMaxAgeTypeIdx(String val) {
      try {
         char c=val.substring(val.length()-1).toUpperCase().charAt(0);

         for(int i=0;i<XS_INTERVALS_FL.length;i++) {
            if(c==XS_INTERVALS_FL[i]) {
               return i;
            }
         }
      }
      catch(Exception ex) { }

      return 0;
   }

   /**
    * Index of the first character that is not a digit, or -1 when every character is a digit or
    * the string is empty.
    */
   int getNonDigitSymbolIndex(String val) {
      for(int i=0;i<val.length();i++) {
         if(!Character.isDigit(val.charAt(i))) {
            return i;
         }
      }
      return -1;
   }


   void btnSaveLangFileAction() {
      JFileChooser jfc=new JFileChooser();

      // lastSelectedPath is shared with the load dialog, so both open in the folder used last.
      if(lastSelectedPath!=null) {
         jfc.setCurrentDirectory(lastSelectedPath);
      }

      jfc.setMultiSelectionEnabled(false);
      // Preselects the current language file's name as the target.
      if(x_langFile!=null) {
         jfc.setSelectedFile(x_langFile);
      }

      int rc=jfc.showSaveDialog(this);
      if(rc!=JFileChooser.APPROVE_OPTION) {
         return;
      }

      File f=jfc.getSelectedFile();
      // Remembered only after the dialog is approved, so cancelling keeps the previous folder.
      lastSelectedPath=f.getParentFile();
      try {
         FileOutputStream fos=new FileOutputStream(f);
         fos.write(x_langFileContent);
         fos.flush();
         fos.close();
         JOptionPane.showMessageDialog(this,"Saved.");
      }
      catch(Exception ex) {
         // Any failure while opening or writing is shown with the exception's message and leaves
         // the panel's state unchanged.
         JOptionPane.showMessageDialog(this,"Error saving file: "+ex.getMessage(),"Error!",JOptionPane.ERROR_MESSAGE);
      }
   }

   void btnLoadLangFileAction() {
      JFileChooser jfc=new JFileChooser();

      if(lastSelectedPath!=null) {
         jfc.setCurrentDirectory(lastSelectedPath);
      }

      jfc.setMultiSelectionEnabled(false);
      int rc=jfc.showOpenDialog(this);
      if(rc!=JFileChooser.APPROVE_OPTION) {
         return;
      }

      File f=jfc.getSelectedFile();
      lastSelectedPath=f.getParentFile();
      try {
         FileInputStream fis=new FileInputStream(f);
         // x_langFile is set only after the bytes are read without an exception, so the stored
         // name follows the last successful load.
         x_langFileContent=new byte[fis.available()];
         fis.read(x_langFileContent);
         fis.close();
         x_langFile=f;
         JOptionPane.showMessageDialog(this,"Loaded.");
      }
      catch(Exception ex) {
         JOptionPane.showMessageDialog(this,"Error reading file: "+ex.getMessage(),"Error!",JOptionPane.ERROR_MESSAGE);
      }
   }

   void addThreshold(String rows,String perc) {
      // Both cells are stored as strings, which readValues casts back and parses with
      // Integer.parseInt.
      x_thresholdTableModel.addRow(new Object[]{rows,perc} );
   }
   
   void removeThreshold() {
      
   }
}
