/*
 * Exposes the horizontal-scroll bit of a control's style as a two-choice property built on
 * PropFlag. TypesConstant.WS_HSCROLL serves as mask, default and "true" value. getEnumeration maps
 * that bit and 0 to the labels "true" and "false" for an editor. generateScript turns the current
 * x_value into a script call that sets or clears only that bit on the named control.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.types.TypesConstant;
import com.jidesoft.converter.EnumConverter;

/*
    Property: "HScroll"
    Reference id: 284

    Description:
        Horizontal scroll
*/
public class PropHScroll extends PropFlag implements APPropertyEnumeration
{
    public PropHScroll()
    {

    }

    public PropHScroll(int value)
    {
        super(value);
    }


    @Override
    public APProperty clone(APProperty prop) {
        // Fills prop when it is a PropHScroll, or a new instance when it is null, with this flag
        // value; a prop of another class throws ClassCastException.
        PropHScroll ret = (PropHScroll)prop;

        if(ret == null) ret = new PropHScroll();

        ret.setFlagValue(this.getFlagValue());

        return ret;
    }



    @Override
    public EnumConverter getEnumeration()
    {
        // Offers exactly two stored values, the mask bit for "true" and 0 for "false", with the
        // default flag preselected; a new converter is built on each call.
        return new EnumConverter(
                this.getPropertyName(),
                Integer.class,
                new Integer[]{new Integer(TypesConstant.WS_HSCROLL), new Integer(0)},
                new String[]{"true", "false"},
                new Integer(this.getDefaultFlag())
                );
    }

    @Override
    public int getDefaultFlag()
    {
        return TypesConstant.WS_HSCROLL;
    }

    @Override
    public String getPropertyDescription()
    {
        return ("Horizontal scroll");
    }

    @Override
    public int getPropertyFlags()
    {
        return 5;
    }

    @Override
    public String getPropertyName()
    {
        return "HScroll";
    }

    @Override
    public int getPropertyType()
    {
        return 0x0000011C;
    }

    @Override
    public int getFlagMask()
    {
        return TypesConstant.WS_HSCROLL;
    }

    /**
     * Adds the mask bit to the control's style when it is set in x_value and takes it out
     * otherwise. For example, 0x00100001 gives ".CtlSetStyle(name.CtlGetStyle() | 1048576)".
     */
    @Override
    public String generateScript(int controlType, String controlName) {

        return ".CtlSetStyle(" + controlName + ".CtlGetStyle() " + (((this.x_value & this.getFlagMask()) != 0) ? "| " : "& ~") + this.getFlagMask() + ")";

    }
    /**
     * True only when the WS_HSCROLL bit is set; other bits in x_value do not change the answer.
     */
    public boolean getHscrollFlag(){ return (this.x_value & TypesConstant.WS_HSCROLL) == TypesConstant.WS_HSCROLL; }

}
