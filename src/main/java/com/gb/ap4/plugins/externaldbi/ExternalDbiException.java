/*
 * Keeps its own copy of the message, so getMessage returns "" rather than null for the no-argument
 * constructor, and setMessage can replace the message afterwards.
 */
package com.gb.ap4.plugins.externaldbi;

public class ExternalDbiException extends Exception{
  String x_msg="";

  public ExternalDbiException() {
    setMessage("");
  }

  public ExternalDbiException(String msg) {
    super(msg);
    setMessage(msg);
  }

  public void setMessage(String msg){
    x_msg = msg;
  }

  public String getMessage(){
    return x_msg;
  }

}
