/*
 * Modal dialog for editing three SMConfig settings: socket query timeout, default communication
 * port and items refresh type. The constructor builds the form in jbInit and then copies the
 * current config values into the controls with updateValues. Ok validates the port, writes all
 * three values back to the config and hides the dialog. Cancel hides it without writing anything.
 * A port that fails validation leaves the dialog open with nothing saved.
 */
package com.gb.ap4.gui.manager.dialogs;

import com.gb.ap4.gui.common.SpringUtilities;
import com.gb.ap4.gui.manager.SMConfig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class OptionsDialog extends JDialog
{
  SMConfig cfg;

  /**
   * The timeout spinner starts at 1000 ms and steps by 100 between 100 and 120000; updateValues
   * replaces the start value with the configured one.
   */
  SpinnerNumberModel spinModel = new SpinnerNumberModel(new Integer(1000), new Integer(100),
                                                        new Integer(120000), new Integer(100));
  SpinnerNumberModel spinModelThreads = new SpinnerNumberModel(new Integer(30), new Integer(1),
                                                        new Integer(100), new Integer(5));
  JSpinner spinnerQueryTimeout = new JSpinner(spinModel);
  JTextField fieldCommunicationPort = new JTextField();
  /**
   * Entries are picked by position, so their order is what ties each label to the numeric refresh
   * type kept in SMConfig.
   */
  JComboBox comboItemsRefreshType = new JComboBox(new Object[]{"Manually", "Once", "Always", "Autorefresh"});

  JButton buttonCancel = new JButton();
  JButton buttonOk = new JButton();

  JLabel labelQueryTimeout = new JLabel("Query timeout (miliseconds):");
  JLabel labelCommunicationPort = new JLabel("Communication port:");
  JLabel labelItemsRefreshType = new JLabel("Refresh items:");
  JLabel label3 = new JLabel();

  JPanel panel1 = new JPanel();
  JPanel panel2 = new JPanel();

  public OptionsDialog(Frame frame, SMConfig config)
  {
    super(frame, "Options", true);

    // Closing through the window frame disposes the dialog, while Ok and Cancel only hide it.
    this.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );

    cfg = config;

    // A failure while building the form is only printed, and updateValues still runs on whatever
    // was built.
    try
    {
      jbInit();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }

    updateValues();
  }

  private void jbInit() throws Exception
  {
    panel1.setLayout(new SpringLayout());

    spinnerQueryTimeout.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
    spinnerQueryTimeout.setMinimumSize(new Dimension(80, 20));
    spinnerQueryTimeout.setPreferredSize(new Dimension(80, 20));

    panel1.add(labelQueryTimeout);
    panel1.add(spinnerQueryTimeout);
    labelQueryTimeout.setLabelFor(spinnerQueryTimeout);

    fieldCommunicationPort.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
    fieldCommunicationPort.setMinimumSize(new Dimension(80, 20));
    fieldCommunicationPort.setPreferredSize(new Dimension(80, 20));
    fieldCommunicationPort.setHorizontalAlignment(SwingConstants.TRAILING);

    panel1.add(labelCommunicationPort);
    panel1.add(fieldCommunicationPort);
    labelCommunicationPort.setLabelFor(fieldCommunicationPort);

    comboItemsRefreshType.setMaximumSize(new Dimension(Integer.MAX_VALUE, 20));
    comboItemsRefreshType.setMinimumSize(new Dimension(80, 20));
    comboItemsRefreshType.setPreferredSize(new Dimension(80, 20));

    panel1.add(labelItemsRefreshType);
    panel1.add(comboItemsRefreshType);
    labelItemsRefreshType.setLabelFor(comboItemsRefreshType);

    panel2.setLayout(new FlowLayout(FlowLayout.RIGHT));

    buttonCancel.setMaximumSize(new Dimension(75, 25));
    buttonCancel.setMinimumSize(new Dimension(75, 25));
    buttonCancel.setPreferredSize(new Dimension(75, 25));
    buttonCancel.setText("Cancel");
    buttonCancel.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        buttonCancel_actionPerformed();
      }
    });
    buttonOk.setMaximumSize(new Dimension(75, 25));
    buttonOk.setMinimumSize(new Dimension(75, 25));
    buttonOk.setPreferredSize(new Dimension(75, 25));
    buttonOk.setText("Ok");
    buttonOk.addActionListener(new java.awt.event.ActionListener() {

      public void actionPerformed(ActionEvent e) {
        buttonOk_actionPerformed();
      }
    });

    // Must run after all label and control pairs are added, because the row count is the component
    // count halved: 6 / 2 gives 3 rows of 2 columns, with 8-pixel offsets and gaps.
    SpringUtilities.makeCompactGrid(panel1,
                                    panel1.getComponentCount() / 2, 2,
                                    8, 8,
                                    8, 8);

    panel2.add(buttonOk, null);
    panel2.add(buttonCancel, null);

    getContentPane().add(panel1, BorderLayout.CENTER);
    getContentPane().add(panel2, BorderLayout.SOUTH);

    // pack sizes the dialog from the preferred sizes set above.
    pack();
  }

  private void updateValues() {
    spinModel.setValue(new Integer(cfg.getSocketTimeout()));
    // The port is shown as plain decimal text, which buttonOk_actionPerformed parses back.
    fieldCommunicationPort.setText(""+cfg.getDefaultPort());
    // The stored refresh type must be 0–3 to match the combo entries.
    comboItemsRefreshType.setSelectedIndex(cfg.getItemsRefreshType());
  }

  /**
   * Accepts ports 0 to 65535. Non-numeric text and out-of-range values both end in the catch,
   * because the range check throws to reuse it. The catch shows an error and returns before the
   * config is touched, so "70000" keeps the dialog open. Only on success are the timeout, port and
   * refresh index written, in that order.
   */
  void buttonOk_actionPerformed()
  {
    String pv = fieldCommunicationPort.getText();
    int val = 0;
    try {
      val = Integer.parseInt(pv);
      if (val<0 || val>65535) {
        throw new Exception("");
      }
    }
    catch (Exception ex) {
      JOptionPane.showMessageDialog(this, "Invalid port value '"+pv+"'", "Error", JOptionPane.ERROR_MESSAGE);
      return;
    }

    cfg.setSocketTimeout(spinModel.getNumber().intValue());
    cfg.setDefaultPort(val);
    cfg.setItemsRefreshType(comboItemsRefreshType.getSelectedIndex());

    this.setVisible(false);
  }

  /**
   * Nothing is written to the config, and the controls keep whatever was typed.
   */
  void buttonCancel_actionPerformed()
  {
    this.setVisible(false);
  }

}
