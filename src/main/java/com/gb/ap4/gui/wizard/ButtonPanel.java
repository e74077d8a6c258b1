/*
 * Lays out the wizard's button row, a separator above right-aligned Back, Next and Cancel buttons.
 * The panel only places and relabels them; callers get the buttons through the getters to attach
 * their listeners and use the setters to enable them as the pages change.
 */
package com.gb.ap4.gui.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * The wizard's button row: Back, Next (Finish on the last page) and Cancel.
 */
public class ButtonPanel extends JPanel
{
   private JButton x_backButton = new JButton("< Back");
   private JButton x_nextButton = new JButton("Next >");
   private JButton x_cancelButton = new JButton("Cancel");


   public ButtonPanel()
   {
      super(new BorderLayout());
      JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      buttons.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
      buttons.add(x_backButton);
      buttons.add(x_nextButton);
      buttons.add(x_cancelButton);
      add(new JSeparator(), BorderLayout.NORTH);
      add(buttons, BorderLayout.CENTER);
   }


   public JButton getBackButton()
   {
      return x_backButton;
   }


   public JButton getNextButton()
   {
      return x_nextButton;
   }


   public JButton getCancelButton()
   {
      return x_cancelButton;
   }


   /**
    * On the last page Next reads Finish.
    */
   public void setLastPage(boolean last)
   {
      // One button serves as both Next and Finish, so its listener handles both, and the label has
      // to be set back when the user leaves the last page.
      x_nextButton.setText(last ? "Finish" : "Next >");
   }


   public void setBackButtonEnabled(boolean enabled)
   {
      x_backButton.setEnabled(enabled);
   }


   public void setNextButtonEnabled(boolean enabled)
   {
      x_nextButton.setEnabled(enabled);
   }
}
