package com.gb.ap4.types.users;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.types.APControl;
import com.gb.ap4.types.FormObject;
import com.gb.ap4.types.TypesConstant;
import com.gb.ap4.types.properties.PropDropdownStyle;

import javax.swing.ImageIcon;

/**
 * Defines the Text user data type (id 30), shown as an entry field, text area or dropdown.
 * Responses are required only when the input type is 59. setAdditionalProperties sets the dropdown
 * style to 2, and canRestoreProperty keeps property 297 from being restored so that style stays.
 */
public class APUText extends APUDataEntryType
{

    private static ImageIcon xs_imageIcon = null;

    public APUText()
    {
    }

    public int getDataEntryType()
    {
        return 30;
    }

    public APControl[] getInputTypes()
    {
        return new APControl[]
        {
            TypesConstant.xs_entryField, TypesConstant.xs_textArea, TypesConstant.xs_dropDown
        };
    }

    public String getName()
    {
        return "Text";
    }

    /**
     * Only input type 59 returns true; every other value returns false.
     */
    public boolean isRequiredResponses(int inp_type)
    {
        if (inp_type == 59)
            return true;
        else
            return false;
    }

    public ImageIcon getIcon()
    {
        if (xs_imageIcon == null)
        xs_imageIcon = GuiUtil.loadImage("DataTypeText.gif");
        return xs_imageIcon;
    }

    public void setAdditionalProperties(FormObject fo)
    {
        PropDropdownStyle pds = (PropDropdownStyle)fo.getPropertyStore().getPropertyById(297);
        if (pds != null)
        pds.setValue(new Integer(2));
    }

    public boolean canRestoreProperty(FormObject fo, int propId)
    {
        return propId != 297;
    }

    public boolean isResponsesMandatory()
    {
        return false;
    }
}
