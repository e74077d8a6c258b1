package com.gb.ap4.types.properties;

import com.gb.ap4.types.TypesConstant;
import com.jidesoft.converter.EnumConverter;

/** Class for representing the Want Return property (flags) of a control.
 *
 */
public class PropWantReturn extends PropFlag implements APPropertyEnumeration {
    public PropWantReturn() {
        super();
    }

    public PropWantReturn(int flags) {
        super(flags);
    }

    // SurveysArtifact.APProperty methods

    /**
     * Make a clone of this property.
     *
     * @param prop - a property to clone into. This may be null. In this case, a new
     *             clone is made and returned.
     * @return a clone of this property.
     */
    public APProperty clone(APProperty prop) {
        PropWantReturn ret = (PropWantReturn) prop;
        if (ret == null) {
            ret = new PropWantReturn();
        }
        ret.setFlagValue(this.getFlagValue());
        return ret;
    }

    // APPropertyEnumeration methods

    public EnumConverter getEnumeration() {
        String s = this.getPropertyName();
        // "true" is the bit 0x1000 and "false" is 0; the default is false.
        EnumConverter ec = new EnumConverter(
                s,
                Integer.class,
                new Integer[]{
                        new Integer(TypesConstant.ES_WANTRETURN),
                        new Integer(0x00000000)
                },
                new String[]{
                        "true",
                        "false"
                },
                new Integer(getDefaultFlag())
        );
        return ec;
    }

    // PropFlags methods

    public int getDefaultFlag() {
        return 0x00000000;
    }

    public String getPropertyDescription() {
        return "Want return";
    }


    public int getPropertyFlags() {
        return 5;
    }

    public String getPropertyName() {
        return "Want return";
    }


    public int getPropertyType() {
        return 524;
    }


    public int getFlagMask() {
        return TypesConstant.ES_WANTRETURN;
    }

    /**
     * A set want-return bit is added to the control's style, a clear one taken out of it.
     */
    public String generateScript(int controlType, String controlName)
    {
        String script = ".CtlSetStyle(" + controlName + ".CtlGetStyle() " + ((x_value & getFlagMask()) != 0 ? "| " : "& ~") + getFlagMask() + ")";
        return script;
    }

    public boolean getWantReturn()
    {
        // Tests the same 0x1000 bit as getFlagMask.
        return  (x_value & TypesConstant.ES_WANTRETURN) == TypesConstant.ES_WANTRETURN;
    }

}
