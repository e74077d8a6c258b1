/*
 * Presents bit 2048 of a flag value as a true/false grid choice for property type 623, reported as
 * a logic flag property through flag bit 32.
 */
package com.gb.ap4.types.properties;

import com.jidesoft.converter.EnumConverter;

public class Prop30TemplateBtnJump extends PropFlag implements
    APPropertyEnumeration {

  public Prop30TemplateBtnJump() {
    super();
  }

  public Prop30TemplateBtnJump(int value) {
    super(value);
  }

  public APProperty clone(APProperty prop) {
    // Fills the given property or a new one, copying only the flag value.
    Prop30TemplateBtnJump ret = (Prop30TemplateBtnJump) prop;

    if (ret == null) {
      ret = new Prop30TemplateBtnJump();
    }

    ret.setFlagValue(getFlagValue());

    return ret;
  }

  public EnumConverter getEnumeration() {
    // Maps true to 2048 and false to 0, with getDefaultFlag as the default; that returns 0, so the
    // default is false.
    return new EnumConverter(getPropertyName(), Integer.class, new Integer[] {
        new Integer(2048), new Integer(0) },
        new String[] { TRUE, FALSE }, new Integer(getDefaultFlag()));
  }

  public int getDefaultFlag() {
    return 0;
  }

  public String getPropertyDescription() {
    return "3.0 Style Template Btn Jump";
  }

  public int getPropertyFlags() {
    return 32;
  }

  public String getPropertyName() {
    return getPropertyDescription();
  }

  public int getPropertyType() {
    return 623;
  }

  public int getFlagMask() {
    return 2048;
  }

  public String getPropertyCategory() {
    return ATTRIBUTES;
  }

  public boolean is30BtnJump() {
    return ((getFlagValue() & 2048) == 2048);
  }

}
