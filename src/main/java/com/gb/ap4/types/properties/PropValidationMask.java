/*
 * Holds the text of an edit control's validation mask. It reuses PropText for storage and
 * serialization and changes only the name, type, validity check, copying and generated script.
 * generateScript turns the text into a CtlEdtSetValidationMask call that clears the mask or sets
 * it with the caseless and not-empty options.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.gui.surveybuilder.scriptwizard.swobjects.SWUtils;

/** Class to represent the control's data field validation mask.
 *
 */
public class PropValidationMask extends PropText {

    public PropValidationMask(BxmlElement el, StrConversionEnv env) {
        super(el, env);
    }

    public PropValidationMask() {
        super();
    }

    // SurveysArtifact.APProperty methods

    public String getPropertyDescription() {
        return "Validation mask";
    }

    public String getPropertyName() {
        return "Validation mask";
    }

    public int getPropertyType() {
        return 290;
    }


    public boolean isValid(Object value) {
        boolean rc = super.isValid(value);
        if (false == rc) {
            return rc;
        }
        // A trimmed length is never negative, so any non-null String passes, blank ones included.
        return (((String) value).trim().length() >= 0);
    }

    /**
     * Get this property's flag values.
     *
     * @return int - this property's flag values.
     */
    public int getPropertyFlags() {
        return 3;
    }

    public APProperty clone(APProperty prop) {
        // A non-null target must be a PropValidationMask or the cast throws ClassCastException.
        PropValidationMask ret = (PropValidationMask) prop;
        if (ret == null) {
            ret = new PropValidationMask();
        }
        ret.setText(getText());
        // setText marks the copy as having a value, so the source's hasValue is copied afterwards
        // to keep an unset mask unset.
        ret.setHasValue(hasValue());
        return ret;
    }

    public String generateScript(int controlType, String controlName) {
        // There can be a null set here.
        if ((null == this.x_text) || (this.x_text.length() == 0)) {
            // Null or empty text clears the mask by passing null and no option flags. The fragment
            // starts with a dot and leaves out controlName.
            String script = ".CtlEdtSetValidationMask(null, 0)";
            return script;
        }

        // The text is escaped by SWUtils.escapeText before it is quoted, and both validation
        // options are always passed together.
        String script = ".CtlEdtSetValidationMask(" + "\"" + SWUtils.escapeText(x_text) + "\"" +
                ", EDT_VALIDATE_CASELESS | EDT_VALIDATE_NOTEMPTY)";
        return script;
    }


}
