/*
 * Shows a status label above a percentage progress bar, which the download threads create, update
 * while they read and hide when they finish.
 */
package com.gb.ap4.loader;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class StatusDialog extends JDialog implements ActionListener
{
   private JPanel panel1 = new JPanel();
   private BorderLayout borderLayout1 = new BorderLayout();
   private JPanel jPanel1 = new JPanel();
   private JLabel jLabel1 = new JLabel();
   private JPanel jPanel2 = new JPanel();
   private JProgressBar progressBar = new JProgressBar();
   private FlowLayout flowLayout1 = new FlowLayout();

   public StatusDialog(Frame frame, String title, boolean modal)
   {
      super(frame, title, modal);
      try
      {
         jbInit();
         pack();
      }
      catch (Exception ex)
      {
         ex.printStackTrace();
      }
      // Turns on window events so processWindowEvent receives them even though no window listener
      // is added.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
   }

   public void actionPerformed(ActionEvent ae)
   {
   }

   protected void processWindowEvent(WindowEvent e)
   {
      // A close request is ignored, so the dialog hides only when code calls setVisible(false).
      if (e.getID() == WindowEvent.WINDOW_CLOSING)
      {
         return; // do not close
      }
      else
         super.processWindowEvent(e);
   }

   void jbInit() throws Exception
   {
      panel1.setLayout(borderLayout1);
      jLabel1.setText("Status:");
      jPanel1.setLayout(flowLayout1);
      flowLayout1.setAlignment(FlowLayout.LEFT);
      progressBar.setStringPainted(true);
      getContentPane().add(panel1);
      panel1.add(jPanel1, BorderLayout.NORTH);
      jPanel1.add(jLabel1, null);
      panel1.add(jPanel2, BorderLayout.CENTER);
      jPanel2.add(progressBar, null);
   }

   public void setLabel(String txt)
   {
      jLabel1.setText(txt);
      jLabel1.repaint();
   }

   /**
    * Integer percentage; e.g. 1500 of 4096 gives 150000 / 4096 = 36%. A total of 0 shows empty
    * text, which avoids dividing by zero.
    */
   public void setProgressbarPosition(int current, int total)
   {
      progressBar.setMaximum(total);
      progressBar.setValue(current);
      if (total == 0)
         progressBar.setString("");
      else
         progressBar.setString(current * 100 / total + "%");
   }

}
