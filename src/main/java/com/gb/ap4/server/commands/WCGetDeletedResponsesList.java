/*
 * Lists the responses that sit in the recycle bin for one survey. The survey id is read from
 * request attribute 72 and recorded in the activity log, then the user's access to that survey is
 * checked before anything is queried. Each deleted response becomes one child element under a
 * single list element. Any exception is logged and turned into a processing-error element on the
 * response root rather than thrown to the caller.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.sqls.RecycleBinSql;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.server.sqls.UserSqls;

import java.util.Iterator;
import java.util.Vector;

public class WCGetDeletedResponsesList
  extends _WCCommandProcessor
{
  public int getCommandId() {
    return 447;
  }
  
  public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
  {
    try
    {
      int surveyId = cmds.getCommandAttrAsInt(cmdIdx, 72, getStrConversionEnv(), true);
      al.setSurveyId(surveyId);
      // If this throws, control jumps to the catch, so no list element is added and only the error
      // element is returned.
      checkSecurity(usr, surveyId, ct);
      Vector allResponses = RecycleBinSql.getResponsesList(surveyId, ct.getSqlServer(), ct);
      Iterator it = allResponses.iterator();
      // The list element is created before the loop, so a survey with no deleted responses still
      // gets an empty list element. A failure partway through the loop leaves the entries built so
      // far in place, next to the error element.
      BxmlElement el = rspRoot.addChild(450);
      while (it.hasNext())
      {
        PostDataHeader pdh = (PostDataHeader)it.next();
        BxmlElement rsp = el.addChild(313);
        rsp.addChild(208, pdh.getResponseId(), getStrConversionEnv());
        rsp.addChild(307, pdh.getStartTime().getBytesData());
        rsp.addChild(308, pdh.getEndTime().getBytesData());
        // The creator's user id is turned into a name with one database lookup per response; the
        // deleting user is resolved the same way below.
        rsp.addChild(75, UserSqls.getUserName(pdh.getCreationUserId(), ct.getSqlServer(), ct), getStrConversionEnv());
        rsp.addChild(74, pdh.getCreationTime().getBytesData());
        rsp.addChild(451, pdh.getCreationDeviceId(), getStrConversionEnv());
        rsp.addChild(452, UserSqls.getUserName(pdh.getDeletedUserId(), ct.getSqlServer(), ct), getStrConversionEnv());
        rsp.addChild(453, pdh.getDeletionTime().getBytesData());
      }
    }
    catch (Exception ex)
    {
      String msg = _T(1) + " : " + ex;
      ct.error(msg, ex);
      rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
    }
  }
  
  void checkSecurity(SBUser usr, int surveyId, ClientThread ct)
    throws Exception
  {
    SurveySql.checkSurveyAccess(usr, surveyId, ct.getSqlServer(), ct);
  }
  
  public String getDescription()
  {
    return "WC command: get deleted response(s) list";
  }
}
