package com.gb.ap4.types.users;

import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.gui.swing.SComponent;
import com.gb.ap4.types.APControl;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.FormObject;
import com.gb.ap4.types.TypesConstant;
import com.gb.ap4.types.properties.PropDropdownStyle;
import com.gb.ap4.types.properties.PropMultiselect;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

/**
 * Defines the single choice user data type (id 38), shown as a dropdown, radio button, check
 * button or list box and requiring responses. For input types 57 and 56 it builds a scroll view
 * next to the label instead of the plain control. getInputControlType reports the scroll view's
 * type for the same two values. setAdditionalProperties turns multiselect off and sets dropdown
 * style 1, and canRestoreProperty keeps both from being restored.
 */
public class APUSingleChoice extends APUDataEntryType
{

    private static ImageIcon xs_imageIcon = null;

    public APUSingleChoice()
    {
    }

    public int getDataEntryType()
    {
        return 38;
    }

    public APControl[] getInputTypes()
    {
        return new APControl[]
        {
            TypesConstant.xs_dropDown, TypesConstant.xs_radioButton, TypesConstant.xs_checkButton, TypesConstant.xs_listBox
        };
    }

    public String getName()
    {
        return "Single choice";
    }

    public boolean isRequiredResponses(int inp_type)
    {
        return true;
    }

    public ImageIcon getIcon()
    {
        if (xs_imageIcon == null)
        xs_imageIcon = GuiUtil.loadImage("DataTypeSingle.gif");
        return xs_imageIcon;
    }

    FormObject createControlInputControl(FormObject label, MainSurveyPanel msp, FormObject scr, FormObject par, DataEntry de, 
            int inputType, Point dropPoint)
    {
        // The scroll view takes its default size for the device set and sits 5 pixels right of the
        // label, as in the base placement.
        if (inputType == 57 || inputType == 56)
        {
            Dimension defSize = TypesConstant.xs_scrollView.getDefaultSize(msp.getDeviceSet());
            Dimension lblsize = label.getPropertySize();
            Rectangle rect = new Rectangle(dropPoint.x + lblsize.width + 5, dropPoint.y, defSize.width, defSize.height);
            FormObject sv = TypesConstant.xs_scrollView.createFormObject(msp.getDeviceSet(), scr, rect);
            sv.setDataentryId(de.getId());
            par.addChild(sv, scr);
            // After addChild the new view is the parent's last child, so its tree index is the
            // child count minus one.
            msp.getTreePanel().addNewControl(sv, par, par.getChildsCount() - 1);
            SComponent comp = sv.createPreviewObject(par, 0, msp.getDeviceSet());
            sv.setPreviewObject(comp);
            // Selection comes first. The parent's preview is then invalidated and validated so the
            // new view is laid out before its look and feel is updated.
            msp.setSelectedObject(sv);
            ((JComponent)par.getPreviewObject()).invalidate();
            ((JComponent)par.getPreviewObject()).validate();
            msp.getGuiEditPanel().updatePreviewLookAndFeel(sv.getPreviewObject());
            return sv;
        } else
        {
            return super.createControlInputControl(label, msp, scr, par, de, inputType, dropPoint);
        }
    }

    public void setAdditionalProperties(FormObject fo)
    {
        PropDropdownStyle pds = (PropDropdownStyle)fo.getPropertyStore().getPropertyById(297);
        PropMultiselect ms = (PropMultiselect)fo.getPropertyStore().getPropertyById(436);
        if (ms != null)
        ms.setMultiselect(false);
        if (pds != null)
        pds.setValue(new Integer(1));
    }

    public boolean canRestoreProperty(FormObject fo, int propId)
    {
        return propId != 436 && propId != 297;
    }

    /**
     * Kept in step with createControlInputControl: 57 and 56 map to the scroll view type.
     */
    public int getInputControlType(int inpType)
    {
        if (inpType == 57 || inpType == 56)
            return TypesConstant.xs_scrollView.getType();
        else
            return inpType;
    }

    public boolean isResponsesMandatory()
    {
        return true;
    }
}
