/*
 * Changes the password of the requesting user to the value carried in the command, then adds a
 * confirmation element to the response. A missing value or a database failure adds a
 * processing-error element instead.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.UserSqls;

public class UCChangePassword extends _UCCommandProcessor {

  public int getCommandId() {
    return 800;
  }

  public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
    try {
      String newpwd = cmds.getCommandAttrAsString(cmdIdx, 774, getStrConversionEnv(), true);
      UserSqls.changePassword(usr, newpwd, ct.getSqlServer(), ct);
      // The confirmation is added only after the update call returns without throwing.
      rspRoot.addChild(615);
    } catch (Exception ex) {
      String msg = _T(1) + " : " + ex;
      ct.error(msg, ex);
      rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
    }
  }

  public String getDescription() {
    return "UC command: change user password";
  }
}
