/*
 * Plain mutable holder pairing a sequence number, a raw byte value and a field type code. The byte
 * array is stored and returned by reference, so changes through either side are shared.
 */
package com.gb.ap4.plugins.externaldbi;

public class IdentityValue{


  int x_sequence;
  byte[] x_data;
  int x_fieldType;

  public IdentityValue( int sequence, byte[] data,int fieldType) {
    x_sequence=sequence;
    x_data=data;
    x_fieldType=fieldType;
  }

  public int getSequence() {
    return x_sequence;
  }
  public void setSequence(int val) {
    x_sequence =  val;
  }
  public byte[] getData() {
    return x_data;
  }
  public void setData(byte[] val) {
    x_data =  val;
  }
  public int getFieldType() {
    return x_fieldType;
  }
  public void setFieldType(int val) {
    x_fieldType =  val;
  }


}
