/*
 * Exception whose message names the device id given to it.
 */
package com.gb.ap4.server.common;

public class PasswwordNotFoundException extends  Exception{

  public PasswwordNotFoundException(String msg) {
    super("Password not found for deviceId='" + msg + "'");
  }

}
