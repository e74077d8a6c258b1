package com.gb.ap4.gui.wizard;

import javax.swing.JPanel;

/**
 * <p>Title: Wizard Page with no Layout</p>
 *
 * <p>Description: This class provides for a WizardPage that has no layout
 * or visual components</p>
 */

public class WizardPanel extends JPanel
{
   private String x_title;
   /**
    * Null means "neighbour in registration order". Otherwise each is a zero-based index into
    * WizardModel's panel list.
    */
   private Integer x_prevPage, x_nextPage;


   public WizardPanel(String title)
   {
      this(title, null, null);
   }


   public WizardPanel(String title, Integer prevPage, Integer nextPage)
   {
      super();
      x_title = title;
      x_prevPage = prevPage;
      x_nextPage = nextPage;
   }


   public Integer getPrevPage()
   {
      return x_prevPage;
   }


   public Integer getNextPage()
   {
      return x_nextPage;
   }


   public void aboutToShow()
   {
   }


   public void aboutToHide()
   {
   }


   /**
    * Consulted by Wizard.update() to enable the Back button. aboutToPerformBackAction() is the
    * check made at click time.
    */
   public boolean canPerformBackAction()
   {
      return true;
   }


   /**
    * Consulted by Wizard.update() to enable Next or Finish.
    */
   public boolean canPerformNextAction()
   {
      return true;
   }


    /**
     * Override this to perform a validation check before the back action occurs.
     * Return false to prevent the back action from occurring
     */
    public boolean aboutToPerformBackAction()
    {
       return true;
    }

    /**
     * Override this to perform a validation check before the next action occurs.
     * Return false to prevent the next action from occurring.
     */
    public boolean aboutToPerformNextAction()
    {
       return true;
    }


   public String getTitle()
   {
      return x_title;
   }


   public void setTitle(String title)
   {
      x_title = title;
   }
}
