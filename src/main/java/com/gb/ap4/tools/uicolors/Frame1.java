/*
 * Small Swing utility window that prints the active look and feel's AWT system colors as text. The
 * toolbar button's listener calls jButton1_actionPerformed, which passes each key in a fixed list
 * to outcolor. outcolor looks the key up in UIManager's defaults, formats the color as a #RRGGBB
 * hex string and prints one line to standard output. The centre panel only holds sample widgets
 * placed at fixed coordinates by XYLayout, so the window shows common controls under the current
 * look and feel; the color dump reads none of them.
 */
package com.gb.ap4.tools.uicolors;

import com.gb.ap4.gui.common.XYConstraints;
import com.gb.ap4.gui.common.XYLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class Frame1 extends JFrame {
    JPanel contentPane;
    BorderLayout borderLayout1 = new BorderLayout();
    JToolBar jToolBar = new JToolBar();
    JButton jButton1 = new JButton();
    JPanel jPanel1 = new JPanel();
    JButton jButton2 = new JButton();
    XYLayout xYLayout1 = new XYLayout();
    JRadioButton jRadioButton1 = new JRadioButton();
    JToggleButton jToggleButton1 = new JToggleButton();
    JCheckBox jCheckBox1 = new JCheckBox();
    JLabel jLabel1 = new JLabel();
    JTextField jTextField1 = new JTextField();
    JTextArea jTextArea1 = new JTextArea();
    JComboBox jComboBox1 = new JComboBox<>();
    JList jList1 = new JList<>();
    JSpinner jSpinner1 = new JSpinner();
    JSpinner jSpinner2 = new JSpinner();
    JSlider jSlider1 = new JSlider();
    JTree jTree1 = new JTree();

    /**
     * Construct the frame
     */
    public Frame1() {
        // Any exception from jbInit is only printed, so the frame is still created, possibly with
        // some components not added.
        try {
            // Closing this window ends the whole JVM, not just the frame.
            this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Component initialization
     *
     * @throws java.lang.Exception
     */
    private void jbInit() throws Exception {
        // The cast relies on the frame's default content pane being a JPanel; setting BorderLayout
        // on it lets the toolbar and sample panel below use the NORTH and CENTER regions.
        contentPane = (JPanel) this.getContentPane();
        contentPane.setLayout(borderLayout1);
        this.setSize(new Dimension(400, 300));
        this.setTitle("UIColors");
        jButton1.setText("Save File");
        // The anonymous listener only forwards to jButton1_actionPerformed, so the dump logic can
        // also be called directly.
        jButton1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                jButton1_actionPerformed(e);
            }
        });
        jPanel1.setLayout(xYLayout1);
        jButton2.setText("jButton2");
        jRadioButton1.setText("jRadioButton1");
        jToggleButton1.setText("jToggleButton1");
        jCheckBox1.setText("jCheckBox1");
        jLabel1.setText("jLabel1");
        jTextField1.setText("jTextField1");
        jTextArea1.setText("jTextArea1");
        jToolBar.add(jButton1);
        contentPane.add(jToolBar, BorderLayout.NORTH);
        contentPane.add(jPanel1, BorderLayout.CENTER);
        // XYConstraints here carries x, y, width and height in pixels; for example jTextArea1 is
        // placed at (29, 99) with size 67 by 44.
        jPanel1.add(jButton2, new XYConstraints(13, 14, -1, -1));
        jPanel1.add(jRadioButton1, new XYConstraints(108, 16, -1, -1));
        jPanel1.add(jToggleButton1, new XYConstraints(260, 26, -1, -1));
        jPanel1.add(jCheckBox1, new XYConstraints(18, 62, -1, -1));
        jPanel1.add(jLabel1, new XYConstraints(146, 75, -1, -1));
        jPanel1.add(jTextField1, new XYConstraints(237, 90, -1, -1));
        jPanel1.add(jTextArea1, new XYConstraints(29, 99, 67, 44));
        jPanel1.add(jComboBox1, new XYConstraints(152, 131, 83, -1));
        jPanel1.add(jList1, new XYConstraints(275, 136, 79, 70));
        jPanel1.add(jSpinner1, new XYConstraints(30, 188, -1, -1));
        jPanel1.add(jSpinner2, new XYConstraints(37, 159, 85, 22));
        jPanel1.add(jSlider1, new XYConstraints(77, 192, 95, 23));
        jPanel1.add(jTree1, new XYConstraints(205, 175, 63, 70));
    }

    public void jButton1_actionPerformed(ActionEvent e) {
        // The defaults are read at click time, so the output reflects whichever look and feel is
        // installed at that moment.
        UIDefaults def = UIManager.getDefaults();

        //AWT SYSTEM COLORS
        outcolor(def, "activeCaption");
        // The order of these calls fixes the order of the printed lines; a key missing from the
        // defaults produces no line.
        outcolor(def, "activeCaptionBorder");
        outcolor(def, "activeCaptionText");
        outcolor(def, "control");
        outcolor(def, "controlDkShadow");
        outcolor(def, "controlHighlight");
        outcolor(def, "controlLtHighlight");
        outcolor(def, "controlShadow");
        outcolor(def, "controlText");
        outcolor(def, "desktop");
        outcolor(def, "inactiveCaption");
        outcolor(def, "inactiveCaptionBorder");
        outcolor(def, "inactiveCaptionText");
        outcolor(def, "info");
        outcolor(def, "infoText");
        outcolor(def, "menu");
        outcolor(def, "menuText");
        outcolor(def, "scrollbar");
        outcolor(def, "text");
        outcolor(def, "textHighlight");
        outcolor(def, "textHighlightText");
        outcolor(def, "textInactiveText");
        outcolor(def, "textText");
        outcolor(def, "window");
        outcolor(def, "windowBorder");
        outcolor(def, "windowText");

    }

    void outcolor(UIDefaults def, String colorname) {
        // getColor yields null when the key is absent or its value is not a Color, and such keys
        // are skipped without output.
        Color clr = def.getColor(colorname);
        if (clr == null)
            return;

        // HexCode String erzeugen
        String r = Integer.toHexString(clr.getRed()).toUpperCase();
        String g = Integer.toHexString(clr.getGreen()).toUpperCase();
        String b = Integer.toHexString(clr.getBlue()).toUpperCase();
        if (r.length() < 2)
            r = '0' + r;
        if (g.length() < 2)
            g = '0' + g;
        if (b.length() < 2)
            b = '0' + b;

        // gefundene Color ausgeben
        System.out.println("\t\"" + colorname + "\" , \"#" + r + g + b + "\",\t//" + clr.toString());

    }


}
