/*
 * Mutable record of a client: id, name and number of device licenses, with -1 marking unset
 * numbers.
 */
package com.gb.ap4.server.common;

public class SBClient {
  int         x_cliendId;
  String      x_name;
  int         x_deviceLicenses;

  public SBClient() {
    init();
  }

  /**
   * Package-private, so only code in this package can reset a client.
   */
  void init(){
    x_cliendId = -1;
    x_name = "";
    x_deviceLicenses = -1;
  }

  public int getCliendId() {
    return x_cliendId;
  }

  public void setCliendId(int val) {
    x_cliendId = val;
  }

  public String getName() {
    return x_name;
  }

  public void setName(String val) {
    x_name = val;
  }

  public int getDeviceLicenses() {
    return x_deviceLicenses;
  }

  public void setDeviceLicenses(int val) {
    x_deviceLicenses = val;
  }

}
