/*
 * Posts responses for the WC client by reusing the inherited posting logic. It supplies its own
 * command id, description and a user obtained through the WC login helper.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

public class WCPostResponses
  extends UCPostResponses
{
  public int getCommandId()
  {
    return 818;
  }
  
  public String getDescription()
  {
    return "WC command: post responses";
  }
  
  public SBUser getUser(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, StrConversionEnv env, ActivityLog al)
  {
    SBUser ret = CommandsUtil.wcUserLogin(rspRoot, cmds, cmdIdx, ct, getStrConversionEnv(), al);
    // Only a successful login records client conversion on the user, so later processing converts
    // strings the client's way. A null result is returned unchanged.
    if (ret != null) {
      ret.setUsedStrConversion(getStrConversionEnv());
    }
    return ret;
  }
  
  public boolean isAuthenticationRequired()
  {
    return false;
  }
}
