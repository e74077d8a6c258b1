/*
 * Purges recycle-bin responses for one survey or for a list of ids, then adds an acknowledgement
 * element to the reply. Any failure is logged on the client thread and turned into an error
 * element rather than thrown.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.InvalidIncomingParametersException;
import com.gb.ap4.server.sqls.RecycleBinSql;

public class WCPurgeDeletedResponses extends _WCCommandProcessor {

	@Override
	public int getCommandId() {
		return (457);
	}

	@Override
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds,
			int cmdIdx, ClientThread ct, ActivityLog al) {
		try {
			
			int surveyId = cmds.getCommandAttrAsInt(cmdIdx, 72, getStrConversionEnv(), false);
			String ids = cmds.getCommandAttrAsString(cmdIdx, 445, getStrConversionEnv(), false);
			// Both attributes are optional, so the request is rejected only when neither arrived,
			// e.g. surveyId -1 with ids null.
			if (surveyId<0 && ids==null)
				throw new InvalidIncomingParametersException("SurveyId or Ids");
			al.setSurveyId(surveyId);
			RecycleBinSql.purgeResponses(surveyId, ids,true, ct.getSqlServer(), ct);
			rspRoot.addChild(458);
		}catch(Exception ex){
			// The message pairs a localized text with the exception's string form.
			String msg = _T(1)+" : "+ex;
			ct.error(msg, ex); 
			rspRoot.addChild(
				CommandsUtil.createProcessingErrorBxml(220,msg,ex, ct, getStrConversionEnv()));
		}
	}
	@Override
	public String getDescription() {
		return ("WC command: purge deleted responses");
	}
}
