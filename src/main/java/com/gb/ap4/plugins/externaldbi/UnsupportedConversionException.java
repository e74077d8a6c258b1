package com.gb.ap4.plugins.externaldbi;

/**
 * Thrown when a value of one type cannot be converted to the other side's type. The first
 * argument is the AP data entry type, the second the JDBC type (java.sql.Types).
 */
public class UnsupportedConversionException extends ExternalDbiException{
  public UnsupportedConversionException(int apType,int jdbcType) {
    // The two codes appear only in the message; no fields keep them for callers.
    super("Unsupported conversion between AP type "+apType+" and JDBC type "+jdbcType);
  }
}
