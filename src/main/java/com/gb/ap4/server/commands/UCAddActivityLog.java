/*
 * Stores a batch of activity-log entries sent by a client that has not logged in, acting as a
 * fixed user. Each child of the request's list element becomes one log object. Each object is
 * filled from the child's fields plus the connection's remote address. The whole batch is saved in
 * one call, and then a success element is added to the response. Any failure instead adds a
 * processing-error element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ActivityLogSql;
import com.gb.ap4.server.sqls.UserSqls;
import com.gb.ap4.types.DateTime;

import java.util.Iterator;
import java.util.Vector;

public class UCAddActivityLog extends _UCCommandProcessor {
  public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
    BxmlElement res = null;
    Vector logs = new Vector();
    try {
      BxmlElement el = (BxmlElement) cmds.getCommandAttr(cmdIdx, 844, true);
      Iterator it = el.getChildIterator();
      while (it.hasNext()) {
        BxmlElement attr = (BxmlElement) it.next();
        ActivityLog altmp = new ActivityLog(ct);

        // The user id is found through a database lookup on each entry's attribute-9 string, so a
        // batch makes one lookup per entry.
        altmp.setUserId(UserSqls.getUserId(attr.getElementDataAsString(9, 0, getStrConversionEnv()), ct.getSqlServer(), ct));
        altmp.setActivityDate(new DateTime(attr.getElementData(846, 0)).getTime());
        altmp.setDeviceId(attr.getElementDataAsString(4, 0, getStrConversionEnv()));
        altmp.setClientVersion(attr.getElementDataAsString(850, 0, getStrConversionEnv()));
        altmp.setSessionLog(attr.getElementData(886, 0));
        // The source IP comes from the connection, not from the entry, so every entry in one batch
        // shares it.
        altmp.setSourceIp(ct.getDataExchange().getRemoteAddress());
        logs.add(altmp);
      }
      ct.debug("Saving " + logs.size() + " custom log element to ActivityLog table");
      // If any entry fails to build, the exception skips this call, so nothing from the batch is
      // saved.
      ActivityLogSql.saveActivityLog(logs, ct.getSqlServer(), ct, ct.getServer().getConfig(), ct.getUserLog(), true);
      ct.debug("Done");
      rspRoot.addChild(862);
    } catch (Exception ex) {
      String msg = _T(1) + " : " + ex;
      ct.error(msg, ex);
      rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
    }
  }

  // No authentication: the command runs as a fixed system user
  public SBUser getUser(BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, StrConversionEnv env, ActivityLog al) {
    return new SBUser(1, 1);
  }

  public String getDescription() {
    return "UC command: Add custom activity log";
  }

  public int getCommandId() {
    return 905;
  }

  public boolean isAuthenticationRequired() {
    return false;
  }

}
