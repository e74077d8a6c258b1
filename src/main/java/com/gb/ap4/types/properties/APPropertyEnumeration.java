package com.gb.ap4.types.properties;

import com.jidesoft.converter.EnumConverter;

/**
 * Indicates that the Property class provides its values as an enumeration.
 */
public interface APPropertyEnumeration {
  /**
   * Supplies the value-to-label mapping the grid uses for this property.
   */
  public EnumConverter getEnumeration();
}
