/*
 * Returns the ids of surveys that have deleted responses, keeping only those the user may access.
 * The one-argument check is empty, so nothing is checked up front. Each id from the recycle bin
 * query is checked on its own, and those whose check throws are dropped. Only a failure outside
 * the per-id check turns into an error element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.RecycleBinSql;
import com.gb.ap4.server.sqls.SurveySql;

import java.util.Iterator;
import java.util.Vector;

public class WCGetSurveysWithDeletedResponses
  extends _WCCommandProcessor
{
  public int getCommandId()
  {
    return 449;
  }
  
  public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
  {
    try
    {
      checkSecurity(usr);
      Vector ids = RecycleBinSql.getSurveyListWithDeletedResponses(ct.getSqlServer(), ct);
      // Created before the loop, so an empty result is sent as an empty list element.
      BxmlElement el = rspRoot.addChild(156);
      Iterator it = ids.iterator();
      while (it.hasNext())
      {
        // The cast sits outside the inner try, so a non-Integer entry ends the whole command
        // through the outer catch.
        int id = ((Integer)it.next()).intValue();
        try
        {
          checkSecurity(usr, id, ct);
          el.addChild(84, id, getStrConversionEnv());
        }
        // surveys the user may not access are left out of the list
        catch (Exception ex) {}
      }
    }
    catch (Exception ex)
    {
      String msg = _T(1) + " : " + ex;
      ct.error(msg, ex);
      rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
    }
  }
  
  /**
   * The body is empty and never throws, so all filtering depends on the per-survey check.
   */
  void checkSecurity(SBUser usr)
    throws Exception
  {}
  
  void checkSecurity(SBUser usr, int surveyId, ClientThread ct)
    throws Exception
  {
    SurveySql.checkSurveyAccess(usr, surveyId, ct.getSqlServer(), ct);
  }
  
  public String getDescription()
  {
    return "WC command: get survey(s) list with deleted response(s)";
  }
}
