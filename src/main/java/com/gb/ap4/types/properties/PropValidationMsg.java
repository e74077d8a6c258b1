/*
 * Holds the message text an edit control uses for failed validation, on top of PropText storage.
 * generateScript emits a CtlEdtSetValidationMsg call that either clears the message or sets the
 * escaped text.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.gui.surveybuilder.scriptwizard.swobjects.SWUtils;

/** Class implementing Validation Message (input) property.
 *
 */
public class PropValidationMsg extends PropText {

    public PropValidationMsg(BxmlElement el, StrConversionEnv env) {
        super(el, env);
    }

    public PropValidationMsg() {
        super();
    }

    // SurveysArtifact.APProperty methods

    public String getPropertyDescription() {
        return "Validation message";
    }

    public String getPropertyName() {
        return "Validation message";
    }

    public int getPropertyType() {
        return 291;
    }


    public boolean isValid(Object value) {
        boolean rc = super.isValid(value);
        if (false == rc) {
            return rc;
        }
        // Any non-null String passes, since a trimmed length can't be negative.
        return (((String) value).trim().length() >= 0);
    }

    public int getPropertyFlags() {
        return 3;
    }

    public APProperty clone(APProperty prop) {
        PropValidationMsg ret = (PropValidationMsg) prop;
        if (ret == null) {
            ret = new PropValidationMsg();
        }
        ret.setText(this.getText());
        // Must follow setText, which marks the copy as having a value; this restores the source's
        // state.
        ret.setHasValue(this.hasValue());
        return ret;
    }

    public String generateScript(int controlType, String controlName) {
        // There can be a null set here.
        if ((null == this.x_text) || (this.x_text.length() == 0)) {
            // Null or empty text clears the message with a null argument instead of an empty
            // quoted string.
            String script = ".CtlEdtSetValidationMsg(null)";
            return script;
        }

        // The text is escaped by SWUtils.escapeText so quotes in the message don't break the
        // script string.
        String script = ".CtlEdtSetValidationMsg(" + "\"" + SWUtils.escapeText(x_text) + "\")";
        return script;
    }


}
