/*
 * Mutable record of one response attachment: ids, name, type, description, creator and modifier
 * with timestamps. Its content is held in a ResizableByteArray that can be built up in chunks.
 */
package com.gb.ap4.server.common;

import com.gb.ap4.common.ResizableByteArray;
import com.gb.ap4.types.DateTime;

public class ResponseAttach {
  int x_id;
  int x_responseId;
  ResizableByteArray x_data;
  String x_name;
  /**
   * Set only through setDataSize; setData and appendData leave it unchanged, so it can differ from
   * the buffer length.
   */
  int x_dataSize;
  int x_createdBy;
  DateTime x_createdOn;
  int x_modifiedBy;
  DateTime x_modifiedOn;
  String x_type;
  String x_description;
  public ResponseAttach() {
    init();
  }

  /**
   * -1 marks unset ids and sizes, and null marks unset dates.
   */
  public void init(){
    x_id = -1;
    x_responseId = -1;
    x_data = new ResizableByteArray();
    x_name = "";
    x_dataSize = -1;
    x_createdBy = -1;
    x_createdOn = null;
    x_modifiedBy = -1;
    x_modifiedOn = null;
    x_type = "";
    x_description = "";
  }
  public int getId() {
    return x_id;
  }

  public void setId(int val) {
    x_id = val;
  }
  public int getResponseId() {
    return x_responseId;
  }

  public void setResponseId(int val) {
    x_responseId = val;
  }
  public byte[] getData() {
    return x_data.getRealData();
  }
  public byte[] getData(int offse, int len) {
    return x_data.getRealData(offse, len);
  }
  /**
   * Replaces the buffer rather than clearing it, so any later appends build on val.
   */
  public void setData(byte[] val) {
    x_data = new ResizableByteArray();
    appendData(val);
  }

  /**
   * Adds to whatever setData or earlier appends left in the buffer.
   */
  public void appendData(byte[] val) {
    x_data.append(val);
  }

  public String getName() {
    return x_name;
  }

  public void setName(String val) {
    x_name = val;
  }

  public int getDataSize() {
    return x_dataSize;
  }

  public void setDataSize(int val) {
    x_dataSize = val;
  }

  public int getCreatedBy() {
    return x_createdBy;
  }

  public void setCreatedBy(int val) {
    x_createdBy = val;
  }

  public DateTime getCreatedOn() {
    return x_createdOn;
  }

  public void setCreatedOn(DateTime val) {
    x_createdOn = val;
  }

  public int getModifiedBy() {
    return x_modifiedBy;
  }

  public void setModifiedBy(int val) {
    x_modifiedBy = val;
  }

  public DateTime getModifiedOn() {
    return x_modifiedOn;
  }

  public void setModifiedOn(DateTime val) {
    x_modifiedOn = val;
  }

  public String getType() {
    return x_type;
  }

  public void setType(String val) {
    x_type = val;
  }

  public String getDescription() {
    return x_description;
  }

  /**
   * Null is turned into an empty string; the other setters store null as given.
   */
  public void setDescription(String val) {
    x_description = val;
    if(x_description == null){
      x_description = "";
    }
  }
}
