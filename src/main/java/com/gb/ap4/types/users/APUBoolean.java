/*
 * Defines the Boolean user data type (id 43), which can be shown as a check button, dropdown or
 * list box and needs no predefined responses. After a control is created, setAdditionalProperties
 * adjusts its properties according to the control's original type. canRestoreProperty then keeps
 * the properties forced there from being restored. The icon is loaded on the first getIcon call
 * and cached in a static field shared by all instances.
 */
package com.gb.ap4.types.users;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.types.APControl;
import com.gb.ap4.types.FormObject;
import com.gb.ap4.types.PropertyStore;
import com.gb.ap4.types.TypesConstant;
import com.gb.ap4.types.properties.PropDropdownItems;
import com.gb.ap4.types.properties.PropDropdownStyle;
import com.gb.ap4.types.properties.PropMultiselect;

import javax.swing.ImageIcon;

public class APUBoolean extends APUDataEntryType
{

    private static final String TRUE_FALSE = "false\ntrue";

    private static ImageIcon xs_imageIcon = null;

    public APUBoolean()
    {
    }

    public int getDataEntryType()
    {
        return 43;
    }

    public APControl[] getInputTypes()
    {
        return new APControl[]
        {
            TypesConstant.xs_checkButton, TypesConstant.xs_dropDown, TypesConstant.xs_listBox
        };
    }

    public String getName()
    {
        return "Boolean";
    }

    public boolean isRequiredResponses(int inp_type)
    {
        return false;
    }

    public ImageIcon getIcon()
    {
        if (xs_imageIcon == null)
        xs_imageIcon = GuiUtil.loadImage("DataTypeBoolean.gif");
        return xs_imageIcon;
    }

    public boolean isResponsesMandatory()
    {
        return false;
    }

    /**
     * Case 57 clears the control's text. Cases 41 and 59 get exactly two items, false then true,
     * with multiselect off. For every type the dropdown style is then set to 1; any property that
     * is absent is skipped.
     */
    public void setAdditionalProperties(FormObject dt)
    {
        PropertyStore ps = dt.getPropertyStore();
        PropDropdownStyle pds = (PropDropdownStyle)dt.getPropertyStore().getPropertyById(297);
        switch (dt.getOriginalControlType())
        {
        case 57:
            dt.setPropertyText("");
            break;

        case 41:
        case 59:
            PropMultiselect pms = (PropMultiselect)ps.getPropertyById(436);
            PropDropdownItems pdi = (PropDropdownItems)ps.getPropertyById(114);
            if (pdi != null)
            pdi.setPropertyValue("false\ntrue");
            if (pms != null)
            pms.setMultiselect(false);
            break;
        }
        if (pds != null)
        pds.setValue(new Integer(1));
    }

    public boolean canRestoreProperty(FormObject fo, int propId)
    {
        switch (fo.getOriginalControlType())
        {
        // Items and multiselect were forced for these two types, so restoring either would undo
        // the false/true list.
        case 59:
        case 41:
            return propId != 114 && propId != 436;

        default:
            return true;
        }
    }
}
