/*
 * Defines the multiple choice user data type (id 42), shown as a check button or list box and
 * requiring responses for every input type. For input type 57 it borrows the single choice type's
 * control creation and control-type mapping. setAdditionalProperties switches multiselect on, and
 * canRestoreProperty keeps that setting from being restored.
 */
package com.gb.ap4.types.users;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.types.APControl;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.FormObject;
import com.gb.ap4.types.TypesConstant;
import com.gb.ap4.types.properties.PropMultiselect;

import java.awt.Point;

import javax.swing.ImageIcon;

public class APUMultipleChoice extends APUDataEntryType
{

    private static ImageIcon xs_imageIcon = null;

    public APUMultipleChoice()
    {
    }

    public int getDataEntryType()
    {
        return 42;
    }

    public APControl[] getInputTypes()
    {
        return new APControl[]
        {
            TypesConstant.xs_checkButton, TypesConstant.xs_listBox
        };
    }

    public String getName()
    {
        return "Multi choice";
    }

    public boolean isRequiredResponses(int inp_type)
    {
        return true;
    }

    public ImageIcon getIcon()
    {
        if (xs_imageIcon == null)
        xs_imageIcon = GuiUtil.loadImage("DataTypeMultiple.gif");
        return xs_imageIcon;
    }

    FormObject createControlInputControl(FormObject label, MainSurveyPanel msp, FormObject scr, FormObject par, DataEntry de, 
            int inputType, Point dropPoint)
    {
        // Type 57 goes to the shared single choice instance and gets that type's handling. Every
        // other type uses the base placement beside the label.
        if (inputType == 57)
            return TypesConstant.xs_typeSingleChoice.createControlInputControl(label, msp, scr, par, de, inputType, dropPoint);
        else
            return super.createControlInputControl(label, msp, scr, par, de, inputType, dropPoint);
    }

    public void setAdditionalProperties(FormObject fo)
    {
        PropMultiselect ms = (PropMultiselect)fo.getPropertyStore().getPropertyById(436);
        if (ms != null)
        ms.setMultiselect(true);
    }

    /**
     * Property 436 is the multiselect setting forced on in setAdditionalProperties.
     */
    public boolean canRestoreProperty(FormObject fo, int propId)
    {
        return propId != 436;
    }

    /**
     * Kept in step with createControlInputControl: type 57 maps through the single choice type,
     * and every other type is returned unchanged.
     */
    public int getInputControlType(int inpType)
    {
        if (inpType == 57)
        {
            return TypesConstant.xs_typeSingleChoice.getInputControlType(inpType);
        } else
        {
            return inpType;
        }
    }

    public boolean isResponsesMandatory()
    {
        return true;
    }
}
