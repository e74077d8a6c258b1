/*
 * Deletes stored responses, either every response of one survey or each response id listed as
 * child elements of the command. Each deletion checks the user's access to the response's survey,
 * reads the response's records, removes the response, files the records in the recycle bin and
 * commits, then removes the subscription record. Any exception replaces the success element with
 * an error element in the reply.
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
import com.gb.ap4.server.sqls.ESSql;
import com.gb.ap4.server.sqls.RecycleBinSql;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.server.sqls.SurveySql;

import java.util.Iterator;
import java.util.Vector;

public class WCDeleteResponse extends _WCCommandProcessor {

	public int getCommandId() {
		return 444;
	}

	public void process(
		SBUser usr,
		BxmlElement rspRoot,
		HttpPacketCommand cmds,
		int cmdIdx,
		ClientThread ct,
		ActivityLog al) {
		// One timestamp is taken before any loop, so every response deleted by this command gets
		// the same recycle-bin time.
		long time=System.currentTimeMillis();
		try {
			int surveyId=cmds.getCommandAttrAsInt(cmdIdx,72,getStrConversionEnv(),false);
            al.setSurveyId(surveyId);
			// A value of -1 selects the explicit id list below instead of the whole survey.
			if(surveyId!=-1) {
				Vector rsps=ResponsesSql.readAllResponsesForSurvey(surveyId,ct.getSqlServer(),ct);
				Iterator it=rsps.iterator();
				while(it.hasNext()) {
					int id=((Integer)it.next()).intValue();
					deleteResponse(id,usr,time,ct,getStrConversionEnv());
				}
			} else {
				BxmlElement el=(BxmlElement)cmds.getCommandAttr(cmdIdx,445,true);
				Iterator it=el.getChildIterator();
				while(it.hasNext()) {
					BxmlElement child=(BxmlElement)it.next();
					// A child with any other tag aborts the command, but responses already handled
					// stay deleted, because each one is committed on its own.
					if(!(child.getTagId()==208))
						throw new InvalidIncomingParametersException("ResponseId.");
					int id=child.getDataAsInteger(getStrConversionEnv());
					if (id==-1)
						throw new Exception(_T(2));
					deleteResponse(id,usr,time,ct,getStrConversionEnv());
				}
			}
			// Reached only when every deletion succeeded.
			rspRoot.addChild(448);
		} catch (Exception ex) {
			String msg=_T(1)+" : "+ex;
			ct.error(msg,ex);
			rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220,msg,ex,ct,getStrConversionEnv()));
		}
	}

	static void deleteResponse(int responseId,SBUser usr,long time,ClientThread ct,StrConversionEnv env) throws Exception {
		checkSecurity(usr,responseId,ct);
		// The records are read before removal so the recycle bin receives what is about to be
		// deleted.
		Vector allResponses=ResponsesSql.readAllResponses(responseId,ct.getSqlServer(),ct);
		ResponsesSql.removeResponse(responseId,ct.getSqlServer(),ct);
		RecycleBinSql.putAllResponsesToRecycleBin(time,usr,allResponses,ct.getSqlServer(),ct,env);
		ct.getSqlServer().commit();
        // This runs after the commit, so it is not part of that commit.
        ESSql.removeRecordFromSubscription(responseId, ct.getSqlServer(), ct);
	}

	static void checkSecurity(SBUser usr,int responseId,ClientThread ct) throws Exception {
		// Access is checked against the survey that owns the response, looked up from the response
		// header.
		SurveySql.checkSurveyAccess(usr,ResponsesSql.getResponseHeaderByResponseId(responseId,ct.getSqlServer(),ct).getSurveyId(),ct.getSqlServer(),ct);
	}
	
    public String getDescription() {
        return "WC command: delete response(s)";
    }
}
