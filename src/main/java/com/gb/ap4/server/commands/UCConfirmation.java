/*
 * Records a user's confirmation of an action, choosing what to record from an action id in the
 * command. Id 202 logs the confirmation with two ids. Id 316 first removes a data association for
 * the user and then logs with three ids. Any other id, or any failure, puts a processing-error
 * element into the response instead of the success element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.InvalidIncomingParametersException;
import com.gb.ap4.server.sqls.ActivityLogSql;
import com.gb.ap4.server.sqls.ResponsesSql;

public class UCConfirmation extends _UCCommandProcessor {

  public int getCommandId() {
    return 317;
  }

  public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
    // Unlike the other commands here, this one uses the user's own string conversion, for parsing
    // and for error output alike.
    StrConversionEnv env = usr.getUsedStrConversion();
    try {
      int actionId = cmds.getCommandAttrAsInt(cmdIdx, 318, env, true);

      int id1 = 0;
      int id2 = 0;
      int id3 = 0;

      switch (actionId) {
        case 202:
          id1 = cmds.getCommandAttrAsInt(cmdIdx, 72, env, true);
          id2 = cmds.getCommandAttrAsInt(cmdIdx, 73, env, true);
          ActivityLogSql.saveConfirmedActionLog(usr, ct.getDeviceId(), id1, id2, ct.getSqlServer(), ct);
          break;
        case 316:
          id1 = cmds.getCommandAttrAsInt(cmdIdx, 72, env, true);
          id2 = cmds.getCommandAttrAsInt(cmdIdx, 208, env, true);
          id3 = cmds.getCommandAttrAsInt(cmdIdx, 311, env, true);
          // The association is removed before logging, so a failed removal means no log row is
          // written.
          ResponsesSql.removeDataAssociation(usr.getUserId(), id2, true, ct.getSqlServer(), ct);
          ActivityLogSql.saveConfirmedActionLog(usr, ct.getDeviceId(), id1, id2, id3, ct.getSqlServer(), ct);
          break;
        default:
          throw new InvalidIncomingParametersException("ActionId");
      }
      rspRoot.addChild(374);
    } catch (Exception ex) {
      String msg = _T(1) + " : " + ex;
      ct.error(msg, ex);
      rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, env));
    }
  }

  public String getDescription() {
    return "UC command: action confirmation";
  }
}
