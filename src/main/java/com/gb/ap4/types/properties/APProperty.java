/*
 * Adapts each survey property to the JIDE grid Property base: getName, getType, getCategory and
 * getValue forward to abstract getters that each subclass implements, and setValue marks the
 * property as having a value. getFlag starts from getPropertyFlags and, when the owner is a
 * FormObject with an original control, lets that control rewrite the bits. The
 * isCommonProperty-style tests read their answers from that combined value. Two createProperty
 * factories map a numeric type id to a subclass, one building an empty property and one building
 * it from a BXML element.
 */
package com.gb.ap4.types.properties;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.MainSurveyPanel;
import com.gb.ap4.gui.surveybuilder.dialogs.surveypanel.PropertiesPanel;
import com.gb.ap4.types.FormObject;
import com.gb.ap4.types.PropertyHolder;
import com.jidesoft.grid.Property;

public abstract class APProperty extends Property {
  /**
   * Category labels that subclasses return from getPropertyCategory, as Prop30TemplateBtnJump does
   * with ATTRIBUTES.
   */
  static final String APPEARANCE = "Appearance";
  static final String ATTRIBUTES = "Attributes";

  /**
   * Labels for the true and false choices of enumerated flag properties such as
   * Prop30TemplateBtnJump.
   */
  static final String TRUE = "true";
  static final String FALSE = "false";

  /**
   * Set from getPropertyType in the constructor and passed to the owner's original control when
   * flags are modified.
   */
  protected int x_propertyId;
  private PropertyHolder x_propertyOwner = null;
  /**
   * False until setValue or setHasValue(true) is called; while false, getValue returns null
   * whatever the subclass holds.
   */
  private boolean x_hasValue = false;
  private PropertiesPanel x_propPanel = null;

  public APProperty() {
    super("");

    // Calls the abstract getPropertyType before the subclass constructor body has run, so the
    // returned id must not depend on subclass fields.
    x_propertyId = getPropertyType();
  }

  public int getPropertyId() {
    return x_propertyId;
  }

  public void setPropertyId(int id) {
    x_propertyId = id;
  }

  public void init() {
    // Clears only the has-value marker, so getValue returns null afterwards; the stored subclass
    // value is not touched here.
    x_hasValue = false;
  }

  public PropertiesPanel getPropertiesPanel() {
    return x_propPanel;
  }

  public void setPropertiesPanel(PropertiesPanel pp) {
    x_propPanel = pp;
  }

  public boolean isCommonProperty() {
    return isFlagSet(1);
  }

  public boolean canChangeOnClient() {
    return isFlagSet(2);
  }

  public boolean isFlagProperty() {
    return isFlagSet(4);
  }

  public boolean isExtFlagProperty() {
    return isFlagSet(8);
  }

  public boolean isLogicFlagProperty() {
    return isFlagSet(32);
  }

  public boolean isNonEdibleProperty() {
    return isFlagSet(16);
  }

  private boolean isFlagSet(int flagValue) {
    // All bits must be present: with flags 33, a test for 32 gives 33 & 32 = 32, so true, while a
    // test for 4 gives 0, so false.
    return (getFlag() & flagValue) == flagValue;
  }

  public String getName() {
    return getPropertyName();
  }

  public String getDescription() {
    return getPropertyDescription();
  }

  public String getCategory() {
    return getPropertyCategory();
  }

  public Class getType() {
    return getPropertyClass();
  }

  public void setValue(Object object) {
    // The value is stored before the marker is set, so a subclass setter that throws leaves
    // hasValue unchanged.
    setPropertyValue(object);
    x_hasValue = true;
  }

  public Object getValue() {
    return hasValue() ? getPropertyValue() : null;
  }

  public boolean hasValue() {
    return x_hasValue;
  }

  public String getFullName() {
    return getName();
  }

  /**
   * Display and full names both resolve to getPropertyName through getName.
   */
  public String getDisplayName() {
    return getName();
  }

  public void setHasValue(boolean val) {
    x_hasValue = val;
  }

  public void setPropertyOwner(PropertyHolder obj) {
    x_propertyOwner = obj;
  }

  public PropertyHolder getPropertyOwner() {
    return x_propertyOwner;
  }

  /**
   * Returns the unique type identifier for this type.
   * 
   * @return
   */
  abstract public int getPropertyType();

  abstract public BxmlElement getBxml(BxmlElement el, StrConversionEnv env);

  abstract public APProperty clone(APProperty ret);

  abstract public String getPropertyName();

  abstract public String getPropertyDescription();

  abstract public String getPropertyCategory();

  abstract public Class getPropertyClass();

  abstract public boolean isValid(Object value);

  abstract public int compare(Object value);

  abstract public void clearValue();

  abstract public void setPropertyValue(Object value);

  abstract public Object getPropertyValue();

  abstract protected int getPropertyFlags();

  public int getFlag() {
    int flags = getPropertyFlags();

    // Only FormObject owners can change the flags; other owners and a null owner leave
    // getPropertyFlags as it is.
    if ((x_propertyOwner != null) && (x_propertyOwner instanceof FormObject)) {
      FormObject fo = (FormObject) x_propertyOwner;

      // Without an original control the flags stay unmodified.
      if (fo.getOriginalControl() == null) {
        return flags;
      }

      // The original control receives the flags, the form object and this property's id, and its
      // result replaces the subclass flags.
      flags = fo.getOriginalControl().modifyPropertiesFlag(flags, fo,
          x_propertyId);
    }

    return flags;
  }

  public void propertyChanged(MainSurveyPanel msp, Object oldValue,
      Object newValue) {
    // Forwards to the owner with this property as the source; an owner must have been set with
    // setPropertyOwner first, or this throws NullPointerException.
    x_propertyOwner.propertyChanged(this, msp, oldValue, newValue);
  }

  public String toString() {
    return getPropertyName();
  }

  /**
   * Most of the properties do not have to be add any special code here.
   * 
   * @return
   */
  public String generateScript(int controlType, String controlName) {
    // Returns null by default; subclasses may override this to return script text for the given
    // control.
    return null;
  }

  /**
   * Creates a new, uninitialized property of the given type.
   * 
   * @param propertyType
   * @return
   */
  static public APProperty createProperty(int propertyType) {
    // Builds an empty property for the id; ids 113 and 908 to 911 all map to PropBitmap, which is
    // handed the id itself.
    APProperty ret = null;

    switch (propertyType) {
    case 70:
      ret = new PropSurveyName();
      break;
    case 89:
      ret = new PropText();
      break;
    case 109:
      ret = new PropDefaultDate();
      break;
    case 110:
      ret = new PropReadonly();
      break;
    case 111:
      ret = new PropChecked();
      break;
    case 112:
      ret = new PropSelectedItems();
      break;
    case 113:
    case 908:
    case 909:
    case 910:
    case 911:
      ret = new PropBitmap(propertyType);
      break;
    case 114:
      ret = new PropDropdownItems();
      break;
    case 117:
      ret = new PropEntryMask();
      break;
    case 118:
      ret = new PropMaxLen();
      break;
    case 119:
      ret = new PropMinValue();
      break;
    case 120:
      ret = new PropMaxValue();
      break;
    case 121:
      ret = new PropPage();
      break;
    case 122:
      ret = new PropInitialValue();
      break;
    case 123:
      ret = new PropControlName();
      break;
    case 124:
      ret = new PropTabstop();
      break;
    case 125:
      ret = new PropSize();
      break;
    case 126:
      ret = new PropPosition();
      break;
    case 127:
      ret = new PropBgColor();
      break;
    case 128:
      ret = new PropFgColor();
      break;
    case 129:
      ret = new PropFont();
      break;
    case 132:
      ret = new PropColorMaskArray();
      break;
    case 247:
      ret = new PropGap();
      break;
    case 282:
      ret = new PropBorder();
      break;
    case 283:
      ret = new PropDisabled();
      break;
    case 284:
      ret = new PropHScroll();
      break;
    case 285:
      ret = new PropVisible();
      break;
    case 286:
      ret = new PropVScroll();
      break;
    case 288:
      ret = new PropFontStyle();
      break;
    case 290:
      ret = new PropValidationMask();
      break;
    case 291:
      ret = new PropValidationMsg();
      break;
    case 292:
      ret = new PropKeepResponses();
      break;
    case 293:
      ret = new PropPartialInput();
      break;
    case 294:
      ret = new PropNumericInput();
      break;
    case 297:
      ret = new PropDropdownStyle();
      break;
    case 298:
      ret = new PropStartForm();
      break;
    case 299:
      ret = new PropDropdownVisibleRows();
      break;
    case 301:
      ret = new PropCalendarType();
      break;
    case 302:
      ret = new PropColumnList();
      break;
    case 436:
      ret = new PropMultiselect();
      break;
    case 438:
      ret = new PropTextAlignment();
      break;
    case 524:
      ret = new PropWantReturn();
      break;
    case 531:
      ret = new PropAutoticks();
      break;
    case 534:
      ret = new PropFlatBorder();
      break;
    case 546:
      ret = new PropTabcontrolButtonsPosition();
      break;
    case 619:
      ret = new Prop30TemplateLabel();
      break;
    case 621:
      ret = new Prop30TemplateBtnNext();
      break;
    case 622:
      ret = new Prop30TemplateBtnPrev();
      break;
    case 623:
      ret = new Prop30TemplateBtnJump();
      break;
    case 624:
      ret = new Prop30TemplateSectionLabel();
      break;
    case 625:
      ret = new Prop30TemplateJumpForm();
      break;
    case 817:
      ret = new PropSurveyHidden();
      break;
    case 906:
      ret = new PropBackgroundImageScale();
      break;

    // Any id without a case throws a RuntimeException naming the id and BxmlC.getTag for it,
    // unlike the BXML factory, which returns null.
    default:
      throw new RuntimeException("Unsupported property with id="
          + propertyType + "(" + BxmlC.getTag(propertyType) + ")");
    }

    return ret;
  }

  /**
   * Creates a new property of the appropriate type and returns this object. The
   * created property is initialized with bxml provided. Returns null for
   * unsupported tags.
   * 
   * @param el
   * @param env
   * @return
   */
  static public APProperty createProperty(BxmlElement el, StrConversionEnv env) {
    // Covers fewer ids than the numeric factory: ids such as 110, 111 or 282 have no case here, so
    // ret stays null and the caller must handle that.
    APProperty ret = null;

    // The element's own tag id selects the class, and the element and env go to that class's BXML
    // constructor.
    switch (el.getTagId()) {
    case 70:
      ret = new PropSurveyName(el, env);
      break;
    case 89:
      ret = new PropText(el, env);
      break;
    case 109:
      ret = new PropDefaultDate(el, env);
      break;
    case 112:
      ret = new PropSelectedItems(el, env);
      break;
    case 113:
    case 908:
    case 909:
    case 910:
    case 911:
      ret = new PropBitmap(el, env);
      break;
    case 114:
      ret = new PropDropdownItems(el, env);
      break;
    case 117:
      ret = new PropEntryMask(el, env);
      break;
    case 118:
      ret = new PropMaxLen(el, env);
      break;
    case 119:
      ret = new PropMinValue(el, env);
      break;
    case 120:
      ret = new PropMaxValue(el, env);
      break;
    case 121:
      ret = new PropPage(el, env);
      break;
    case 122:
      ret = new PropInitialValue(el, env);
      break;
    case 123:
      ret = new PropControlName(el, env);
      break;
    case 124:
      ret = new PropTabstop(el, env);
      break;
    case 125:
      ret = new PropSize(el, env);
      break;
    case 126:
      ret = new PropPosition(el, env);
      break;
    case 127:
      ret = new PropBgColor(el, env);
      break;
    case 128:
      ret = new PropFgColor(el, env);
      break;
    case 129:
      ret = new PropFont(el, env);
      break;
    case 132:
      ret = new PropColorMaskArray(el, env);
      break;
    case 247:
      ret = new PropGap(el, env);
      break;
    case 288:
      ret = new PropFontStyle(el, env);
      break;
    case 290:
      ret = new PropValidationMask(el, env);
      break;
    case 291:
      ret = new PropValidationMsg(el, env);
      break;
    case 298:
      ret = new PropStartForm(el, env);
      break;
    case 299:
      ret = new PropDropdownVisibleRows(el, env);
      break;
    case 302:
      ret = new PropColumnList(el, env);
      break;
    }

    return ret;
  }

}
