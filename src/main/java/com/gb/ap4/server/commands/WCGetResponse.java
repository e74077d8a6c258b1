/*
 * Returns one response to a client. It finds the response header by header id or by response id,
 * then builds a system form from the creator and modifier names and times. The header, that form
 * and each of the response's data sets are written under one 418 element. An optional list of
 * field ids and a request sequence value are passed to the data read. Errors are logged and
 * reported as a processing-error element.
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
import com.gb.ap4.server.postdata.PostDataHeader;
import com.gb.ap4.server.reports.ResponseDataSet;
import com.gb.ap4.server.sqls.ReportSql;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.server.sqls.UserSqls;

import java.util.Hashtable;
import java.util.Vector;

public class WCGetResponse
  extends _WCCommandProcessor
{
  public int getCommandId() {
    return 372;
  }
  
  public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
    // Used as a set: the keys are field ids and the values are empty strings. It stays empty when
    // attribute 324 is absent.
    Hashtable fields2show = new Hashtable();
    try {
      int headerId = cmds.getCommandAttrAsInt(cmdIdx, 311, getStrConversionEnv(), false);
      int responseid = cmds.getCommandAttrAsInt(cmdIdx, 208, getStrConversionEnv(), false);
      int reqSeq = cmds.getCommandAttrAsInt(cmdIdx, 315, getStrConversionEnv(), false);
      BxmlElement f2s = (BxmlElement)cmds.getCommandAttr(cmdIdx, 324, false);
      if (f2s != null) {
        for (int i = 0; i < f2s.getChildCount(); i++) {
          BxmlElement el1 = f2s.getChildAt(i);
          // Only children tagged 325 count, and a value of -1 is skipped. For example, children
          // holding 12, -1 and 7 give the keys 12 and 7.
          if (el1.getTagId() == 325) {
            int fqn = el1.getDataAsInteger(getStrConversionEnv());
            if (fqn != -1)
              fields2show.put(new Integer(fqn), "");
          }
        }
      }
      ct.log(3, "HeaderId=" + headerId + " Responseid=" + responseid);
      PostDataHeader pdh = null;
      // The header id takes precedence when both ids are given; -1 is treated as not supplied.
      // With neither id present, an invalid-parameters error names both tags.
      if (headerId != -1) {
        pdh = ResponsesSql.getResponseHeaderByHeaderId(headerId, false, ct.getSqlServer(), ct);
      }
      else {
        if (responseid == -1) {
          throw new InvalidIncomingParametersException(BxmlC.getTag(208) + " or " + BxmlC.getTag(311));
        }
        pdh = ResponsesSql.getResponseHeaderByResponseId(responseid, ct.getSqlServer(), ct);
      }
      // If the header lookup returned null, this call throws, and the catch below reports it as a
      // processing error.
      al.setObject(313, pdh.getResponseId());
      al.setSurveyId(pdh.getSurveyId());
      // The system form is built from empty collections plus the creator's and modifier's user
      // names and times, which needs one user-name lookup each.
      ResponseDataSet sysform = ReportSql.createSystemForm(new Vector(), new Hashtable(), UserSqls.getUserName(pdh.getCreationUserId(), ct.getSqlServer(), ct), pdh.getCreationTime().getTime(), UserSqls.getUserName(pdh.getModificationUserId(), ct.getSqlServer(), ct), pdh.getModificationTime().getTime(), ct.getSqlServer(), null);
      ct.getSqlServer().convert2clientData(sysform, true, false, getStrConversionEnv());
      
      BxmlElement el1 = rspRoot.addChild(new BxmlElement(418));
      pdh.getHeaderBxml(el1, getStrConversionEnv());
      sysform.getBxml(null, el1, getStrConversionEnv());
      Vector rsp = ReportSql.getResponse(pdh.getResponseHeaderId(), fields2show, reqSeq, ct.getSqlServer(), ct);
      // The list passes through cutEmptyTails before any data set is converted and appended.
      ReportSql.cutEmptyTails(rsp, ct);
      for (int i = 0; i < rsp.size(); i++) {
        ResponseDataSet rf = (ResponseDataSet)rsp.elementAt(i);
        // Each data set is converted with both flags true, while the system form above used true,
        // false.
        ct.getSqlServer().convert2clientData(rf, true, true, getStrConversionEnv());
        rf.getBxml(null, el1, getStrConversionEnv());
      }
    }
    catch (Exception ex) {
      String msg = _T(1) + " : " + ex;
      ct.error(msg, ex);
      rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
    }
  }
  
  public String getDescription()
  {
    return "WC command: get one response";
  }
}
