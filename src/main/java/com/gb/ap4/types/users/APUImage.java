/*
 * Defines the Image user data type (id 48), entered only through the draw area control and needing
 * no predefined responses. Its icon is loaded on the first getIcon call and kept in a static field
 * shared by all instances.
 */
package com.gb.ap4.types.users;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.types.APControl;
import com.gb.ap4.types.TypesConstant;

import javax.swing.ImageIcon;

public class APUImage extends APUDataEntryType
{

    private static ImageIcon xs_imageIcon = null;

    public APUImage()
    {
    }

    public int getDataEntryType()
    {
        return 48;
    }

    public APControl[] getInputTypes()
    {
        return new APControl[]
        {
            TypesConstant.xs_drawArea
        };
    }

    public String getName()
    {
        return "Image";
    }

    public boolean isRequiredResponses(int inp_type)
    {
        return false;
    }

    public ImageIcon getIcon()
    {
        if (xs_imageIcon == null)
        xs_imageIcon = GuiUtil.loadImage("DataTypeImage.gif");
        return xs_imageIcon;
    }

    public boolean isResponsesMandatory()
    {
        return false;
    }
}
