/*
 * Represents an edit control's numeric input direction as a two-choice PropFlag under the
 * Attributes category, keyed to TypesConstant.LF_NUMERICINPUT. The bit is labeled "right-left" and
 * 0 is labeled "left-right"; the default is 0, so "left-right" is preselected. generateScript
 * reduces the masked bit to a 1 or 0 argument for a script call.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.types.TypesConstant;
import com.jidesoft.converter.EnumConverter;

/*
    Property: "Input Style"
    Category: Attributes
    Reference id: 294

    Description:
        Input Style
*/
public class PropNumericInput extends PropFlag implements APPropertyEnumeration
{
    public PropNumericInput()
    {

    }

    public PropNumericInput(int value)
    {
        super(value);
    }


    @Override
    public APProperty clone(APProperty prop) {
        // Copies the flag value into prop when it is a PropNumericInput, or into a new instance
        // when prop is null; a prop of another class throws ClassCastException.
        PropNumericInput ret = (PropNumericInput)prop;

        if(ret == null) ret = new PropNumericInput();

        ret.setFlagValue(this.getFlagValue());

        return ret;
    }

    @Override
    public EnumConverter getEnumeration()
    {
        // The stored value is either the LF_NUMERICINPUT bit or 0; only the labels differ from the
        // true/false properties.
        return new EnumConverter(
                this.getPropertyName(),
                Integer.class,
                new Integer[]{new Integer(TypesConstant.LF_NUMERICINPUT), new Integer(0)},
                new String[]{"right-left", "left-right"},
                new Integer(this.getDefaultFlag())
                );
    }

    @Override
    public int getDefaultFlag()
    {
        // The default is 0, not the mask bit, so the "left-right" choice comes first for new
        // properties.
        return 0x00000000;
    }

    @Override
    public String getPropertyDescription()
    {
        return ("Input Style");
    }

    @Override
    public int getPropertyFlags()
    {
        return 35;
    }

    @Override
    public String getPropertyName()
    {
        return "Input Style";
    }

    @Override
    public int getPropertyType()
    {
        return 0x00000126;
    }

    @Override
    public int getFlagMask()
    {
        return TypesConstant.LF_NUMERICINPUT;
    }

    @Override
    public String getPropertyCategory() {
        return "Attributes";
    }

    @Override
    public String generateScript(int controlType, String controlName) {

        // Any set LF_NUMERICINPUT bit gives ".CtlEdtSetNumeric(1)", and otherwise
        // ".CtlEdtSetNumeric(0)"; controlName and controlType do not appear in the output.
        return ".CtlEdtSetNumeric(" + (((this.x_value & this.getFlagMask()) != 0) ? "1" : "0") + ")";

    }

}
