/*
 * Runs a modal dialog that steps through panels stacked in a CardLayout, with a WizardModel
 * recording the same panels in registration order to answer which panel comes before or after each
 * one. The inner WizardController holds the current panel and routes the Back, Next and Cancel
 * buttons of the ButtonPanel to the perform methods of the enclosing Wizard. After each
 * registration or navigation, update() recomputes nextAction and the button states, and the Next
 * button reads nextAction to choose between moving on and finishing. Each panel can veto a move
 * through its aboutToPerform hooks and is told through aboutToHide and aboutToShow when it is
 * switched. showWizard blocks until Finish or Cancel disposes the dialog, then returns returnCode.
 */
package com.gb.ap4.gui.wizard;

import com.gb.ap4.common.util.GuiUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * <p>Title: Wizard Generic Implementation</p>
 *
 * <p>Description: This class provides a generic implementation for the Wizard design pattern.  It does not
 * dictate any layout within the WizardPanels.</p>
 */

public class Wizard
{

   /**
    * Non-static inner class, so its listeners read the enclosing Wizard's nextAction and call its
    * perform methods directly; the current panel stays null until the first registration.
    */
   public class WizardController
   {
      private WizardPanel x_currentPanel;
      private ButtonPanel x_buttonPanel;


      public WizardController(Wizard wizard, final ButtonPanel buttonPanel)
      {
         x_buttonPanel = buttonPanel;

         x_buttonPanel.getBackButton().addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
               performBackAction();
            }
         });

         x_buttonPanel.getNextButton().addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent e)
            {
               // nextAction was last set by update(); on the last panel it is ACTION_FINISH, so
               // the same button finishes instead of moving on.
               if (nextAction == Wizard.ACTION_FINISH)
               {
                  performFinishAction();
               }
               else
               {
                  performNextAction();
               }
            }
         });

         x_buttonPanel.getCancelButton().addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
               performCancelAction();
            }
         });
      }


      /**
       * Sets the current panel of the <code>WizardController</code>.
       */
      public void setCurrentPanel(WizardPanel panel)
      {
         x_currentPanel = panel;
      }


      /**
       * Gets the current panel of the <code>WizardController</code>.
       */
      public WizardPanel getCurrentPanel()
      {
         return x_currentPanel;
      }
   }


   private JFrame x_parent = null;
   private WizardModel x_wizardModel;
   private WizardController x_wizardController;
   private JDialog x_wizardDialog;
   private JPanel cardPanel;
   private CardLayout cardLayout;
   private ButtonPanel x_buttonPanel;
   private int returnCode;
   private int nextAction;
   public static final int WIZARD_RUNNING = -1;
   /**
    * Return codes and nextAction values; returnCode starts at 0, equal to ACTION_CANCEL, so a
    * dialog hidden through its window frame also reports cancel.
    */
   public static final int ACTION_CANCEL = 0;
   public static final int ACTION_BACK = 1;
   public static final int ACTION_NEXT = 2;
   public static final int ACTION_FINISH = 3;


   /**
    * Constructor for the <code>Wizard</code>.
    */
   public Wizard(String title, JFrame parent)
   {
      x_parent = parent;

      // Create the Model
      x_wizardModel = new WizardModel();

      // Create the Controller
      x_buttonPanel = new ButtonPanel();
      x_wizardController = new WizardController(this, x_buttonPanel);

      // Create the Dialog GUI
      x_wizardDialog = new JDialog(parent);
      x_wizardDialog.setTitle(title);
      x_wizardDialog.setResizable(false);
      // Modal, so the show() call in showWizard does not return until the dialog is disposed or
      // hidden.
      x_wizardDialog.setModal(true);

      // Create the main panel that all wizard panels will attach to
      cardLayout = new CardLayout();
      cardPanel = new JPanel();
      cardPanel.setBorder(new EmptyBorder(new Insets(5, 10, 5, 10)));
      cardPanel.setLayout(cardLayout);

      // Add the panel and the button panel to the dialog
      x_wizardDialog.getContentPane().add(cardPanel, BorderLayout.CENTER);
      x_wizardDialog.getContentPane().add(x_buttonPanel, BorderLayout.SOUTH);
   }


   /**
    * This method registers a panel with the <code>Wizard</code>.
    * @param panel The <code>WizardPanel</code>
    */
   public void registerWizardPanel(WizardPanel panel)
   {
      // The title is the CardLayout key that navigation later passes to cardLayout.show, so panels
      // sharing a title cannot be told apart.
      cardPanel.add(panel, panel.getTitle());
      x_wizardModel.registerPanel(panel);

      // The first registered panel becomes current, matching the card that CardLayout displays
      // first by default.
      if (x_wizardController.getCurrentPanel() == null)
      {
         x_wizardController.setCurrentPanel(panel);
      }

      // Adding a panel can give the current last page a successor; e.g. with only panel1
      // registered Next means Finish, and after panel2 it means Next again.
      update();
   }


   /**
    * Displays the Wizard.
    * @return A return code identifying what action occurred with the <code>Wizard</code>.
    */
   public int showWizard()
   {
      update();
      // pack sizes the dialog to the card panel's preferred size, which CardLayout takes as the
      // largest card.
      x_wizardDialog.pack();
      GuiUtil.centerComponent(x_parent, x_wizardDialog);
      x_wizardDialog.show();

      // Reached only after the modal dialog has closed.
      return returnCode;
   }


   /**
    * Performs 'Back' navigation
    */
   public synchronized void performBackAction()
   {
      WizardPanel panel = x_wizardController.getCurrentPanel();

      // On a veto the panel stays current, but buttons are still refreshed below.
      if (panel.aboutToPerformBackAction())
      {
         panel.aboutToHide();

         // Uses the panel's explicit prevPage index if set, otherwise the panel registered just
         // before it; update() enables Back only when such a panel exists.
         WizardPanel prevPanel = x_wizardModel.getPrevPanel(panel);

         prevPanel.aboutToShow();

         cardLayout.show(cardPanel, prevPanel.getTitle());
         x_wizardController.setCurrentPanel(prevPanel);
      }

      update();
      cardLayout.invalidateLayout(cardPanel);
      x_wizardDialog.pack();
   }


   /**
    * Performs 'Next' navigation
    */
   public synchronized void performNextAction()
   {
      WizardPanel panel = x_wizardController.getCurrentPanel();

      if (panel.aboutToPerformNextAction())
      {
         panel.aboutToHide();

         WizardPanel nextPanel = x_wizardModel.getNextPanel(panel);

         nextPanel.aboutToShow();

         cardLayout.show(cardPanel, nextPanel.getTitle());
         x_wizardController.setCurrentPanel(nextPanel);
      }

      update();
      cardLayout.invalidateLayout(cardPanel);
      x_wizardDialog.pack();
   }


   /**
    * Performs 'Finish' operation, which ultimately hides the <code>Wizard</code>
    */
   public synchronized void performFinishAction()
   {
      WizardPanel panel = x_wizardController.getCurrentPanel();

      // Finish uses the same validation hook as Next; on a veto the dialog stays open and
      // returnCode is unchanged.
      if (panel.aboutToPerformNextAction())
      {
         panel.aboutToHide();
         returnCode = ACTION_FINISH;
         // Disposing ends the blocking show() in showWizard, which then returns ACTION_FINISH.
         x_wizardDialog.dispose();
      }
   }


   /**
    * Performs 'Cancel' operation, which hides the <code>Wizard</code>
    */
   private synchronized void performCancelAction()
   {
      WizardPanel panel = x_wizardController.getCurrentPanel();
      // Cancel has no veto hook; the current panel is still told it is being hidden.
      panel.aboutToHide();
      returnCode = ACTION_CANCEL;
      x_wizardDialog.dispose();
   }


   /**
    * This method keeps the <code>Wizard</code> updated
    */
   public void update()
   {
      WizardPanel panel = x_wizardController.getCurrentPanel();

      if (panel != null)
      {
         WizardPanel prevPanel = x_wizardModel.getPrevPanel(panel),
                     nextPanel = x_wizardModel.getNextPanel(panel);

         // A null next panel means the current one is last; with three panels in order, panel3 has
         // no successor, so nextAction becomes ACTION_FINISH and the button panel is marked as on
         // the last page.
         nextAction = (nextPanel == null ? ACTION_FINISH : ACTION_NEXT);

         x_buttonPanel.setLastPage(nextAction == ACTION_FINISH);

         // Back needs both the panel's permission and a predecessor; Next needs only the panel's
         // permission, because it either moves forward or finishes.
         boolean backButtonEnabled = panel.canPerformBackAction() && prevPanel != null,
                 nextButtonEnabled = panel.canPerformNextAction() &&
                                     (nextPanel != null || nextAction == ACTION_FINISH);

         x_buttonPanel.setBackButtonEnabled(backButtonEnabled);
         x_buttonPanel.setNextButtonEnabled(nextButtonEnabled);
      }
      else
      {
         // Before any panel is registered neither Back nor Next can act, so both are disabled;
         // Cancel is left as it is.
         x_buttonPanel.setBackButtonEnabled(false);
         x_buttonPanel.setNextButtonEnabled(false);
      }
   }


   /* Tester program */
   public static void main(String[] args)
   {
      // Demo with three panels in registration order, no explicit page indexes and no parent
      // frame; prints 3 after Finish or 0 after Cancel.
      Wizard wizard = new Wizard("Wizard", null);

      WizardPanel panel1 = new WizardPanel("Page 1", null, null);
      panel1.add(new JLabel("Page 1"));
      WizardPanel panel2 = new WizardPanel("Page 2", null, null);
      panel2.add(new JLabel("Page 2"));
      WizardPanel panel3 = new WizardPanel("Page 3", null, null);
      panel3.add(new JLabel("Page 3"));

      wizard.registerWizardPanel(panel1);
      wizard.registerWizardPanel(panel2);
      wizard.registerWizardPanel(panel3);

      int retCode = wizard.showWizard();
      System.out.print(retCode);
      System.exit(0);
   }
}
