/*
 * Loads one survey for the client after checking access. The survey id comes from request
 * attribute 72 and is logged, SurveySql reads the survey, and its element form is added to the
 * response root. Any failure, including the access check, becomes a processing-error element
 * instead of an exception.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.types.Survey;

public class WCGetSurvey
  extends _WCCommandProcessor
{
  public int getCommandId()
  {
    return 223;
  }
  
  public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
  {
    try
    {
      int surveyId = cmds.getCommandAttrAsInt(cmdIdx, 72, getStrConversionEnv(), true);
      al.setSurveyId(surveyId);
      // The check comes before the read, so if it throws, the survey is never loaded.
      checkSecurity(usr, surveyId, ct);
      Survey s = SurveySql.readSurvey(surveyId, 2, ct.getSqlServer(), ct);
      rspRoot.addChild(s.getBxml(null, null));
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
    return "WC command: load survey";
  }
}
