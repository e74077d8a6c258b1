/*
 * Defines the Time user data type (id 46), entered through the same calendar control as APUDate.
 * The difference lies in setAdditionalProperties, which sets flag 64 on the calendar type
 * property. canRestoreProperty refuses that property so the flag is not overwritten later. The
 * icon is cached in a static field after the first load.
 */
package com.gb.ap4.types.users;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.types.APControl;
import com.gb.ap4.types.FormObject;
import com.gb.ap4.types.PropertyStore;
import com.gb.ap4.types.TypesConstant;
import com.gb.ap4.types.properties.PropCalendarType;

import javax.swing.ImageIcon;

public class APUTime extends APUDataEntryType
{

    private static ImageIcon xs_imageIcon = null;

    public APUTime()
    {
    }

    public int getDataEntryType()
    {
        return 46;
    }

    public APControl[] getInputTypes()
    {
        return new APControl[]
        {
            TypesConstant.xs_calendar
        };
    }

    public String getName()
    {
        return "Time";
    }

    public boolean isRequiredResponses(int inp_type)
    {
        return false;
    }

    public ImageIcon getIcon()
    {
        if (xs_imageIcon == null)
        xs_imageIcon = GuiUtil.loadImage("DataTypeTime.gif");
        return xs_imageIcon;
    }

    public void setAdditionalProperties(FormObject dt)
    {
        PropertyStore ps = dt.getPropertyStore();
        // If property 301 is absent, nothing is changed.
        PropCalendarType ct = (PropCalendarType)ps.getPropertyById(301);
        if (ct != null)
        ct.setFlagValue(64);
    }

    public boolean canRestoreProperty(FormObject fo, int propId)
    {
        return propId != 301;
    }

    public boolean isResponsesMandatory()
    {
        return false;
    }
}
