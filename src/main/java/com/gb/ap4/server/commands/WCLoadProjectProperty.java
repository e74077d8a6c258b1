/*
 * Loads project properties for a client and writes them to the response. A client id selects that
 * client's default project property; otherwise the uin string selects one. When nothing is found,
 * an empty 971 element is written instead. Supplying neither input raises an invalid-parameters
 * error, which is reported as a processing error.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.InvalidIncomingParametersException;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.types.ProjectProperties;

public class WCLoadProjectProperty
  extends _WCCommandProcessor
{
  public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
  {
    try
    {
      int clientId = cmds.getCommandAttrAsInt(cmdIdx, 135, getStrConversionEnv(), false);
      String uin = cmds.getCommandAttrAsString(cmdIdx, 278, getStrConversionEnv(), false);
      ProjectProperties pp;
      // The client id takes precedence. The uin is consulted only when the client id is -1, and
      // then a null or empty uin is rejected.
      if (clientId != -1)
      {
        pp = ProjectsSql.readDefaulProjectPropertyForClient(clientId, ct.getSqlServer(), ct);
      }
      else
      {
        if ((uin == null) || (uin.length() <= 0)) {
          throw new InvalidIncomingParametersException(BxmlC.getTag(278));
        }
        pp = ProjectsSql.readProjectProperty(uin, ct.getSqlServer(), ct);
      }
      // Not finding a property is not an error: the response gets an empty 971 element rather than
      // an error element.
      if (pp == null) {
        rspRoot.addChild(971);
      } else {
        rspRoot.addChild(pp.getBxml(getStrConversionEnv()));
      }
    } catch (Exception ex) {
      String msg = _T(1) + " : " + ex;
      ct.error(msg, ex);
      rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
    }
  }
  
  public int getCommandId()
  {
    return 1000;
  }
  
  public String getDescription()
  {
    return "WC command: load project properties";
  }
}
