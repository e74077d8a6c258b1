/*
 * Describes one product file by name, modification time, size and MD5 string.
 */
package com.gb.ap4.server.common;

public class PUProductFile {
  String x_name;
  long x_modificationTime;
  long x_size;
  String x_md5;

  public PUProductFile() {
    init();
  }

  public String getName() {
    return x_name;
  }

  public void setName(String val) {
    x_name = val;
  }
  public long getModificationTime() {
    return x_modificationTime;
  }

  public void setModificationTime(long val) {
    x_modificationTime = val;
  }
  public long getSize() {
    return x_size;
  }

  public void setSize(long val) {
    x_size = val;
  }
  public String getMd5() {
    return x_md5;
  }

  public void setMd5(String val) {
    x_md5 = val;
  }

  /**
   * -1 marks an unknown time or size; the strings start empty.
   */
  public void init(){
    x_name = "";
    x_modificationTime = -1;
    x_size = -1;
    x_md5 = "";
  }

}
