/*
 * Answers a request with one of two fixed reply elements, chosen by whether the client thread
 * currently has a database connection.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.HttpPacketCommand;

public class SpecialCommand {
  HttpPacketCommand x_cmd;
  ClientThread x_ct;

  public SpecialCommand(HttpPacketCommand cmd, ClientThread ct)  {
    x_cmd = cmd;
    x_ct = ct;
  }

  public BxmlElement process() {
    // The connection state is read on every call.
    if (x_ct.isSqlServerConnected()) {
      return new BxmlElement(573);
    }
    return new BxmlElement(577);
  }
}
