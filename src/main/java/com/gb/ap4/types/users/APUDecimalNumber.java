/*
 * Defines the Decimal number user data type (id 37), entered through a single entry field and
 * needing no predefined responses. Its icon is loaded on the first getIcon call and kept in a
 * static field shared by all instances.
 */
package com.gb.ap4.types.users;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.types.APControl;
import com.gb.ap4.types.TypesConstant;

import javax.swing.ImageIcon;

public class APUDecimalNumber extends APUDataEntryType
{

    private static ImageIcon xs_imageIcon = null;

    public APUDecimalNumber()
    {
    }

    public int getDataEntryType()
    {
        return 37;
    }

    public APControl[] getInputTypes()
    {
        return new APControl[]
        {
            TypesConstant.xs_entryField
        };
    }

    public String getName()
    {
        return "Decimal number";
    }

    public boolean isRequiredResponses(int inp_type)
    {
        return false;
    }

    public ImageIcon getIcon()
    {
        if (xs_imageIcon == null)
        xs_imageIcon = GuiUtil.loadImage("DataTypeDecimal.gif");
        return xs_imageIcon;
    }

    public boolean isResponsesMandatory()
    {
        return false;
    }
}
