/*
 * Stores the "Keep posted responses" setting as the lowest bit of a PropFlag word, listed under
 * the Attributes category. 0x00000001 is the mask, the default and the "true" value.
 * getEnumeration offers that bit or 0 as "true" and "false".
 */
package com.gb.ap4.types.properties;

import com.jidesoft.converter.EnumConverter;

/*
    Property: "Keep posted responses"
    Category: Attributes
    Reference id: 292

    Description:
        Keep posted responses
*/
public class PropKeepResponses extends PropFlag implements APPropertyEnumeration
{
    public PropKeepResponses()
    {

    }

    public PropKeepResponses(int value)
    {
        super(value);
    }

    @Override
    public APProperty clone(APProperty prop) {
        // Copies the flag value into prop when it is a PropKeepResponses, or into a new instance
        // when prop is null; a prop of another class throws ClassCastException.
        PropKeepResponses ret = (PropKeepResponses)prop;

        if(ret == null) ret = new PropKeepResponses();

        ret.setFlagValue(this.getFlagValue());

        return ret;
    }


    @Override
    public EnumConverter getEnumeration()
    {
        // Two choices only: 1 shown as "true" and 0 as "false"; the default of 1 is preselected.
        return new EnumConverter(
                this.getPropertyName(),
                Integer.class,
                new Integer[]{new Integer(0x00000001), new Integer(0)},
                new String[]{"true", "false"},
                new Integer(this.getDefaultFlag())
                );
    }

    @Override
    public int getDefaultFlag()
    {
        return 0x00000001;
    }

    @Override
    public String getPropertyDescription()
    {
        return ("Keep posted responses");
    }

    @Override
    public int getPropertyFlags()
    {
        return 32;
    }

    @Override
    public String getPropertyName()
    {
        return "Keep posted responses";
    }

    @Override
    public int getPropertyType()
    {
        return 0x00000124;
    }

    @Override
    public int getFlagMask()
    {
        return 0x00000001;
    }

    @Override
    public String getPropertyCategory() {
        return "Attributes";
    }

    /**
     * Masking with 1 leaves 0 or 1, so the result is true exactly when the lowest bit is set; for
     * example, 0x00000003 gives true and 0x00000002 gives false.
     */
    public boolean getKeepPostedResponses(){ return (this.x_value & 0x00000001) == 1; }
}
