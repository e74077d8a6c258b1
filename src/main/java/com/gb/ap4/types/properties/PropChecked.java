/*
 * Presents the checked bit of a control's flag word as a true/false property. PropFlag keeps the
 * flag word and getFlagMask limits it to the LF_CHECKED bit. The enumeration converter maps that
 * bit to "true" and zero to "false", with false as the default, and generateScript turns the bit
 * into a script call.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.types.TypesConstant;
import com.jidesoft.converter.EnumConverter;

public class PropChecked extends PropFlag implements APPropertyEnumeration {
    public PropChecked() {
        super();
    }

    public PropChecked(int flags) {
        super(flags);
    }

    /**
     * Copies only the flag word; a null target gets a fresh PropChecked.
     */
    public APProperty clone(APProperty reta) {
        PropChecked ret = (PropChecked) reta;
        if (ret == null) {
            ret = new PropChecked();
        }
        ret.setFlagValue(getFlagValue());
        return ret;
    }

    public EnumConverter getEnumeration() {
        return new EnumConverter(getPropertyName(),
                                 Integer.class,
                                 new Integer[] { new Integer(TypesConstant.LF_CHECKED), new Integer(0x0) },
                                 new String[] { "true", "false" },
                                 new Integer(getDefaultFlag()));
    }

    public int getDefaultFlag() {
        return 0;
    }

    public String getPropertyDescription() {
        return "Checked";
    }

    public int getPropertyFlags() {
        return 35;
    }

    public String getPropertyName() {
        return "Checked";
    }

    public int getPropertyType() {
        return 111;
    }

    public int getFlagMask() {
        return TypesConstant.LF_CHECKED;
    }

    public String getPropertyCategory() {
        return "Attributes";
    }

    public boolean isChecked() {
        return (getFlagValue() & TypesConstant.LF_CHECKED) == TypesConstant.LF_CHECKED;
    }

    /**
     * Both arguments are ignored; the call gets 1 when the checked bit is set and 0 otherwise.
     */
    public String generateScript(int generateFor, String name) {
        return ".CtlBnSetCheck(" + (isChecked() ? 1 : 0) + ")";
    }
}
