/*
 * Represents "Allow partial input" as a two-choice PropFlag under the Attributes category.
 * TypesConstant.LF_ALLOWPARTIALINPUT is the mask, the default and the "true" value. getEnumeration
 * offers that bit or 0 as "true" and "false".
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.types.TypesConstant;
import com.jidesoft.converter.EnumConverter;

/*
    Property: "Allow partial input"
    Category: Attributes
    Reference id: 293

    Description:
        Allow partial input
*/
public class PropPartialInput extends PropFlag implements APPropertyEnumeration
{
    public PropPartialInput()
    {

    }

    public PropPartialInput(int value)
    {
        super(value);
    }


    @Override
    public APProperty clone(APProperty prop) {
        // Copies the flag value into prop when it is a PropPartialInput, or into a new instance
        // when prop is null; a prop of another class throws ClassCastException.
        PropPartialInput ret = (PropPartialInput)prop;

        if(ret == null) ret = new PropPartialInput();

        ret.setFlagValue(this.getFlagValue());

        return ret;
    }


    @Override
    public EnumConverter getEnumeration()
    {
        // Two choices only: the LF_ALLOWPARTIALINPUT bit shown as "true" and 0 as "false", with
        // the bit preselected as the default.
        return new EnumConverter(
                this.getPropertyName(),
                Integer.class,
                new Integer[]{new Integer(TypesConstant.LF_ALLOWPARTIALINPUT), new Integer(0)},
                new String[]{"true", "false"},
                new Integer(this.getDefaultFlag())
                );
    }

    @Override
    public int getDefaultFlag()
    {
        return TypesConstant.LF_ALLOWPARTIALINPUT;
    }

    @Override
    public String getPropertyDescription()
    {
        return ("Allow partial input");
    }

    @Override
    public int getPropertyFlags()
    {
        return 35;
    }

    @Override
    public String getPropertyName()
    {
        return "Allow partial input";
    }

    @Override
    public int getPropertyType()
    {
        return 0x00000125;
    }

    @Override
    public int getFlagMask()
    {
        return TypesConstant.LF_ALLOWPARTIALINPUT;
    }


    @Override
    public String getPropertyCategory() {
        return "Attributes";
    }

}
