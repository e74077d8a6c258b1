package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.gui.surveybuilder.scriptwizard.swobjects.SWUtils;

/**
 * Class representing text property.
 */
public class PropText extends APProperty {
    String x_text;

    public PropText() {
        // The text starts empty rather than null, so getText and compare never see null from this
        // constructor.
        x_text = "";
        setHasValue(false);
    }

    public PropText(String txt) {
        // setText already sets hasValue, so the next call only repeats it.
        setText(txt);
        setHasValue(true);
    }

    public PropText(BxmlElement el, StrConversionEnv env) {
        init();
        // init runs first so x_text is non-null even before setText replaces it.
        setText(el.getDataAsString(env));
        setHasValue(true);
    }

    public void init()
    {
        x_text = "";
    }

    public String getText() {
        return x_text;
    }

    public void setText(String txt) {
        if (null == txt) {
            // Null is stored as the empty string, keeping x_text non-null for compare and getBxml.
            txt = "";
        }
        x_text = StrUtil.copyString(txt);
        setHasValue(true);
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
        PropText ret = (PropText) prop;
        if (ret == null) {
            ret = new PropText();
        }
        ret.setText(this.getText());
        // setText marks the clone as having a value, so hasValue is copied afterwards to carry
        // over an unset state.
        ret.setHasValue(this.hasValue());
        return ret;
    }

    /**
     * Compares this instance value with the given value.
     *
     * @param value
     * @return negative, 0, positive for the given value is less than, equal to,
     *         greater than this instance's value.
     */
    public int compare(Object value) {
        if (null == value) {
            return -1;
        }
        // A non-String value throws ClassCastException; only null is handled ahead of the cast.
        return x_text.compareTo((String) value);
    }

    /**
     * Generate BxmlElement for this property into the given BxmlElement
     *
     * @param el - the element to receive this property's data. If null, a new instance
     *           will be allocated and returned.
     * @param env - Given conversion environment
     * @return BxmlElement the given or allocated object.
     */
    public BxmlElement getBxml(BxmlElement el, StrConversionEnv env) {
        if (null == el) {
            el = new BxmlElement(this.getPropertyType());
        }
        el.setData(x_text, env);
        return el;
    }

    public String getPropertyCategory() {
        return "Attributes";
    }

    public Class getPropertyClass() {
        // Always String.class, since x_text is kept non-null.
        return x_text.getClass();
    }

    public String getPropertyDescription() {
        return "Text value";
    }

    public String getPropertyName() {
        return "Text";
    }

    /**
     * Get this property's type value.
     *
     * @return int - property's type value. Similar to floating point, char, string etc.
     */
    public int getPropertyType() {
        return 89;
    }

    /**
     * Get this property's value
     *
     * @return object - String - this property's value.
     */
    public Object getPropertyValue() {
        // Returns the text even when hasValue is false, unlike PropTabstop which returns null.
        return x_text;
    }

    /**
     * Check to see if the given object is compatible with this property
     *
     * @param value
     * @return true if compatible and false otherwise.
     */
    public boolean isValid(Object value) {
        return (null != value && value instanceof String);
    }

    public void setPropertyValue(Object object) {
        if (!isValid(object)) {
            return;
        }
        // Unlike setText, this does not touch hasValue.
        x_text = StrUtil.copyString((String) object);
    }

    /**
     * Clears the value of this property.
     */
    public void clearValue() {
        // hasValue is left as it was; only the text is emptied.
        x_text = "";
    }

    /**
     * If this property is settable in the run time environment, then
     * generate a script fragment to do the set into the given output
     * stream.
     *
     * @param controlType - type value for the control.
     * @param controlName - name of the control.
     * @return script representing this property.
     */

    public String generateScript(int controlType, String controlName) {
        // The text goes through SWUtils.escapeText before being placed inside the quoted script
        // literal.
        String script = ".CtlSetText(\"" + SWUtils.escapeText(x_text) + "\")";
        return script;
    }

    /**
     * Get this property's flag values.
     *
     * @return int - this property's flag values.
     */
    public int getPropertyFlags() {
        return 3;
    }

}
