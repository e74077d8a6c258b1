/*
 * Returns the projects list for the WC client by reusing the inherited processing. It swaps in its
 * own command id, client string conversion and a user lookup through the WC login helper.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

public class WCGetProjectsList
  extends SBGetProjectsList
{
  public int getCommandId()
  {
    return 924;
  }
  
  /**
   * The login helper is called with getStrConversionEnv(), so the env parameter has no effect
   * here.
   */
  public SBUser getUser(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, StrConversionEnv env, ActivityLog al)
  {
    return CommandsUtil.wcUserLogin(rspRoot, cmds, cmdIdx, ct, getStrConversionEnv(), al);
  }
  
  public StrConversionEnv getStrConversionEnv()
  {
    return StrConversionEnv.SCE_CLIENT;
  }
  
  public String getDescription()
  {
    return "WC command: load projects list";
  }
  
  public boolean isAuthenticationRequired()
  {
    return false;
  }
}
