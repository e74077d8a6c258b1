package com.gb.ap4.gui.wizard;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: Wizard Page Model</p>
 *
 * <p>Description: This class provides the Model for dealing with the <code>WizardPages</code>.  It tracks
 * all of the registered WizardPages using an ArrayList.  This class also provides information
 * regarding the previous and next panels of each WizardPanel.</p>
 */

public class WizardModel
{
   /**
    * Holds panels in registration order. Explicit prev/next values on a panel are indexes into
    * this list.
    */
   private ArrayList x_panels = new ArrayList();


   public void registerPanel(WizardPanel panel)
   {
      x_panels.add(panel);
   }


   public WizardPanel getPanel(int id)
   {
      return (WizardPanel)x_panels.get(id);
   }


   public WizardPanel getPrevPanel(WizardPanel panel)
   {
      if (panel.getPrevPage() != null)
      {
         // An explicit index overrides list order. An index outside the list makes ArrayList.get
         // throw IndexOutOfBoundsException.
         return(WizardPanel)x_panels.get(panel.getPrevPage().intValue());
      }
      else
      {
         int id = x_panels.indexOf(panel);

         // The first panel, or one not registered (indexOf returns -1), has no previous panel.
         if (id > 0)
         {
            return(WizardPanel)x_panels.get(id - 1);
         }
         else
         {
            return null;
         }
      }
   }


   public WizardPanel getNextPanel(WizardPanel panel)
   {
      if (panel.getNextPage() != null)
      {
         return(WizardPanel)x_panels.get(panel.getNextPage().intValue());
      }
      else
      {
         int id = x_panels.indexOf(panel);

         // Returns null for the last panel and for unregistered ones. Wizard treats null as
         // "Finish".
         if (id != -1 && id < x_panels.size() - 1)
         {
            return(WizardPanel)x_panels.get(id + 1);
         }
         else
         {
            return null;
         }
      }
   }


   /**
    * Returns the live list, not a copy.
    */
   public List getPanels()
   {
      return x_panels;
   }
}
