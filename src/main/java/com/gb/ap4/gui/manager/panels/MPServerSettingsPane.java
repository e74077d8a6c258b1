/*
 * Base scroll pane for the server settings panels, with helpers that lay label and field pairs
 * into a two-column grid and cap component sizes. It also fixes how values move between controls
 * and an SMServerConfig: subclasses override validateValues, readValues and setControlsEnabled.
 * applyServerConfig calls validateValues first and readValues only when that produced no messages,
 * so readValues may assume checked input.
 */
package com.gb.ap4.gui.manager.panels;

import com.gb.ap4.gui.manager.SMServerConfig;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class MPServerSettingsPane 
                       extends JScrollPane {

  
  protected void addField(JPanel panel, String caption, Component field1, Component field2) {
    addField(panel, new JLabel(caption), field1, field2);
  } // addField
  protected void addField(JPanel panel, String caption, Component field) {
    addField(panel, new JLabel(caption), field);
  } // addField
  protected void addField(JPanel panel, JLabel label, Component field) {
    panel.add(label);
    panel.add(field);
    label.setLabelFor(field);
  } // addField
  /**
   * Two fields share one grid cell by being wrapped in a left-aligned FlowLayout panel with no
   * gaps, so the grid still receives one label and one component per row; the label points to that
   * wrapper.
   */
  protected void addField(JPanel panel, JLabel label, Component field1, Component field2) {
    FlowLayout l = new FlowLayout(FlowLayout.LEADING, 0, 0);
    JPanel innerPanel = new JPanel(l);
    panel.add(label);
    innerPanel.add(field1);
    innerPanel.add(field2);
    panel.add(innerPanel);
    label.setLabelFor(innerPanel);
  } // addField

  /**
   * Labels are capped at their text width plus 10 pixels and at font-size height; other Swing
   * components get unlimited width and a height of font size plus 10, so with a 12 point font a
   * text field is capped at 22 pixels. Non-Swing components are left alone.
   */
  protected void adjustComponentsMaximumSize(JPanel panel) {
    int cnt = panel.getComponentCount();
    for (int i=0; i<cnt; i++) {
      Component comp = panel.getComponent(i);
      Font fnt = comp.getFont();
      FontMetrics fm = comp.getFontMetrics(fnt);
      if (comp instanceof JLabel) {
        JLabel lbl = (JLabel) comp;
        lbl.setMaximumSize(new Dimension(10 + fm.stringWidth(lbl.getText()), 
                                         fnt.getSize()));
      } else {
        if (comp instanceof JComponent)
          ((JComponent)comp).setMaximumSize(new Dimension(Integer.MAX_VALUE, fnt.getSize() + 10));
      }
    }
  } //adjustComponentsMaximumSize
  
  
  public void setServerConfig(SMServerConfig config) {
    x_serverConfig = config;
  } // setServerConfig
  
  
  /**
   * Returns null for a null config, otherwise the validation messages; a null or empty map means
   * the values were written into serverConfig.
   */
  public Map applyServerConfig(SMServerConfig serverConfig) {
    if (serverConfig != null) {
      Map messages = validateValues();
      if (messages == null || messages.isEmpty())
        readValues(serverConfig);
      return messages;
    }  
    return null;
  } // applyServerConfig

  
  /**
   * Returns null by default, which applyServerConfig treats as valid.
   */
  protected Map validateValues() {
    return null;
  } // validateValues
  
  
  protected void readValues(SMServerConfig serverConfig) {
  } // readValues
  
  
  public void setControlsEnabled(boolean value) {
  }
  
  /**
   * Whitespace-only text counts as missing; the message is put under the field, replacing any
   * earlier message for the same field.
   */
  protected static boolean checkRequiredValue(JTextField field, String fieldName, Map messages) {
    String val = field.getText().trim();
    if (val.length() == 0) {
      messages.put(field, "Missing required value of '" + fieldName + "'");
      return false;
    } else
      return true;    
  } // checkRequiredValue
  
  
  protected static boolean checkNumberValue(JTextField field, boolean required, String fieldName, Map messages) {
    if (required && 
        !checkRequiredValue(field, fieldName, messages)
        )
      return false;
    
    // not required and empty value - OK
    String val = field.getText().trim();
    if (val.length() == 0)
      return false;

    // Text that fails to parse, overflows int or is negative lands in the catch and records the
    // numeric message: "-5" parses but is rejected, "abc" fails to parse, "0" passes.
    try {
      int ival = Integer.parseInt(val);
      if (ival < 0)
        throw new Exception("<0");
      return true;
    } catch (Exception ex) {
      messages.put(field, "Enter numeric value of '" + fieldName + "'");
      return false;
    }
  } // checkNumberValue

  
  /**
   * Config last passed to setServerConfig; null until the first call.
   */
  protected SMServerConfig x_serverConfig = null;
  
  
}
