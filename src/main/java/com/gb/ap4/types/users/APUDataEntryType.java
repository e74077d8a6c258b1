package com.gb.ap4.types.users;

import com.gb.ap4.gui.surveybuilder.MainFrame;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.types.APContainer;
import com.gb.ap4.types.APControl;
import com.gb.ap4.types.DataEntry;
import com.gb.ap4.types.FormObject;
import com.gb.ap4.types.PropertyStore;
import com.gb.ap4.types.TypesConstant;
import com.gb.ap4.types.properties.APProperty;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.ImageIcon;

/**
 * Base for the user data types offered in the survey builder. Each subclass supplies its numeric
 * id, display name, icon and the input controls it may be shown with, and may adjust properties
 * after a control is created. The static getById lookups find a type by id, by default in the
 * TypesConstant registry. createControls is the drop entry point: it builds a label and input
 * control inside a container, or rebinds or replaces an existing object, and then registers the
 * input object with the survey's data model through controlCreated.
 */
public abstract class APUDataEntryType
{

    public APUDataEntryType()
    {
    }

    public abstract int getDataEntryType();

    public abstract String getName();

    public abstract APControl[] getInputTypes();

    public abstract boolean isRequiredResponses(int i);

    public abstract ImageIcon getIcon();

    public String toString()
    {
        return getName();
    }

    /**
     * Matches on getType rather than object identity, so any APControl of the same type counts. A
     * null input list matches nothing.
     */
    public boolean isMyInputType(APControl it)
    {
        APControl types[] = getInputTypes();
        if (types == null)
            return false;
        for (int i = 0; i < types.length; i++)
            if (types[i].getType() == it.getType())
                return true;

        return false;
    }

    public static APUDataEntryType getById(int id)
    {
        return getById(id, TypesConstant.DATAMODEL_AVAILABLE_USERTYPES);
    }

    /**
     * Returns the first type in list whose id equals id, or null when none does.
     */
    public static APUDataEntryType getById(int id, APUDataEntryType list[])
    {
        for (int i = 0; i < list.length; i++)
            if (id == list[i].getDataEntryType())
                return list[i];

        return null;
    }

    public static void controlCreated(MainSurveyPanel msp, DataEntry de, FormObject scr, FormObject inputObj)
    {
        msp.getDeviceSet().getSurvey().getDataModel().putObjectToEntryObjRelationList(de.getId(), msp.getDeviceSet(), scr, inputObj);
    }

    /**
     * Handles three cases. A container parent gets a new label plus input control, linked to each
     * other and both selected. A parent already bound to a data entry (id other than -1) is only
     * remapped to de. Any other parent is replaced by a new input control. Only the label is
     * returned, so the result is null outside the container case.
     */
    public FormObject createControls(MainSurveyPanel msp, FormObject scr, FormObject par, DataEntry de, int inputType, 
            Point dropPoint)
    {
        FormObject lbl = null;
        FormObject dt = null;
        if (par.getOriginalControl() instanceof APContainer)
        {
            lbl = createControlLabel(msp, scr, par, de, inputType, dropPoint);
            dt = createControlInputControl(lbl, msp, scr, par, de, inputType, dropPoint);
            dt.setLinkedObjectId(lbl.getId());
            lbl.setLinkedObjectId(dt.getId());
            msp.setSelectedObjects(scr, new FormObject[] {
                lbl, dt
            }, false);
        } else
        if (par.getDataentryId() != -1)
            remapControl(msp, par, de);
        else
            dt = createControlInputControl(msp, scr, par, de);
        // The remap branch leaves dt null because remapControl registers the object itself.
        if (dt != null)
        {
            controlCreated(msp, de, scr, dt);
            msp.getGuiEditPanel().requestFocusInWindow();
            MainFrame.getInstance().setupCopyPasteAccess();
        }
        return lbl;
    }

    /**
     * Adds a control of type 54 at the drop point, sets its text to the data entry's text and
     * reports that change as coming from an empty old text.
     */
    FormObject createControlLabel(MainSurveyPanel msp, FormObject scr, FormObject par, DataEntry de, int inputType, 
            Point dropPoint)
    {
        FormObject lbl = msp.addNewControl(par, APControl.getByType(54), new Rectangle(dropPoint.x, dropPoint.y, -1, -1), 
                null, -1, true, true, null);
        APProperty prop = lbl.setPropertyText(de.getText());
        lbl.getOriginalControl().propertyTextChanged(prop, lbl, msp, "", de.getText());
        return lbl;
    }

    /**
     * Places the input 5 pixels right of the label on the same row: a drop at x 20 with a label 60
     * wide puts it at x 85. With no data entry the id passed is -1.
     */
    FormObject createControlInputControl(FormObject label, MainSurveyPanel msp, FormObject scr, FormObject par, 
            DataEntry de, int inputType, Point dropPoint)
    {
        Dimension lblsize = label.getPropertySize();
        int id = -1;
        if (de != null)
            id = de.getId();
        FormObject dt = msp.addNewControl(par, APControl.getByType(inputType), new Rectangle(dropPoint.x + lblsize.width + 5, 
                dropPoint.y, -1, -1), this, id, true, true, null);
        return dt;
    }

    FormObject createControlInputControl(MainSurveyPanel msp, FormObject scr, FormObject existingFo, DataEntry de)
    {
        // Position, size, property store and parent are read before the delete, so the replacement
        // keeps the same place, parent, control type and property values.
        Rectangle rect = new Rectangle(existingFo.getPropertyPosition(), existingFo.getPropertySize());
        PropertyStore ps = existingFo.getPropertyStore();
        FormObject parent = existingFo.getParent();
        msp.deleteObjects(existingFo);
        FormObject newFo = msp.addNewControl(parent, existingFo.getOriginalControl(), rect, this, de.getId(), true, true, ps);
        return newFo;
    }

    void remapControl(MainSurveyPanel msp, FormObject fo, DataEntry de)
    {
        // Old links are removed before the id changes; the object is then registered again under
        // the new entry.
        msp.removeObjectsLinksFromDataModel(fo.getScreen(), fo);
        fo.setDataentryId(de.getId());
        controlCreated(msp, de, fo.getScreen(), fo);
    }

    public boolean canRestoreProperty(FormObject fo, int propId)
    {
        return true;
    }

    public int getInputControlType(int inpType)
    {
        return inpType;
    }

    public void setAdditionalProperties(FormObject fo)
    {
    }

    /**
     * Counts only the input controls whose isAllowed is true, and returns 0 for a null list.
     */
    public int getAllowedInputTypesCount()
    {
        int cnt = 0;
        APControl ctls[] = getInputTypes();
        if (ctls == null)
            return 0;
        for (int i = 0; i < ctls.length; i++)
            if (ctls[i].isAllowed())
                cnt++;

        return cnt;
    }

    public abstract boolean isResponsesMandatory();
}
