/*
 * Describes a whole-number data entry type that reports code 34, offers an entry field or slider
 * as input, never requires responses, and lazily loads its icon.
 */
package com.gb.ap4.types.users;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.types.APControl;
import com.gb.ap4.types.TypesConstant;

import javax.swing.ImageIcon;

public class APUWholeNumber extends APUDataEntryType
{
  private static ImageIcon xs_imageIcon = null;



  public int getDataEntryType()
  {
    return 34;
  }

  public APControl[] getInputTypes()
  {
    return new APControl[] { TypesConstant.xs_entryField, TypesConstant.xs_slider };
  }



  public String getName()
  {
    return "Whole number";
  }



  public boolean isRequiredResponses(int controlId)
  {
    return false;
  }



  public ImageIcon getIcon()
  {
    // The icon is cached in a static field shared by all instances, so later calls reuse it.
    if (null == xs_imageIcon)
    {
      xs_imageIcon = GuiUtil.loadImage("DataTypeWhole.gif");
    }
    return xs_imageIcon;
  }

  public boolean isResponsesMandatory()
  {
    return false;
  }

}
