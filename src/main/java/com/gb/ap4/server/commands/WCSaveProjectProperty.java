/*
 * Saves project properties parsed from a required attribute, either as a client's defaults or for
 * one project identified by its uin. Success adds an acknowledgement element, and a failure
 * becomes an error element.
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

public class WCSaveProjectProperty extends _WCCommandProcessor {

	@Override
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
		try {
			int clientId = cmds.getCommandAttrAsInt(cmdIdx, 135, getStrConversionEnv(), false);
			String uin = cmds.getCommandAttrAsString(cmdIdx, 278, getStrConversionEnv(), false);
			BxmlElement el = (BxmlElement)cmds.getCommandAttr(cmdIdx, 971, true);
			ProjectProperties pp = new ProjectProperties(el, getStrConversionEnv());
			// A client id other than -1 takes precedence, and the uin is then ignored.
			if (clientId != -1)
				ProjectsSql.saveDefaulProjectPropertyForClient(clientId, pp, ct.getSqlServer(), ct);
			else {
				// Without a client id, a non-empty uin is required, so clientId -1 with no uin
				// raises an error naming the uin tag.
				if (uin==null || uin.length()<=0)
					throw new InvalidIncomingParametersException(BxmlC.getTag(278));
				// The uin is stored in the properties object, which is then inserted or updated.
				pp.setUin(uin);
				ProjectsSql.insertOrUpdateProjectProperty(pp, ct.getSqlServer(), ct);
			}
			rspRoot.addChild(862);
		}catch(Exception ex){
			// Errors are logged and reported in the reply instead of being rethrown, so the caller
			// still receives a response element.
			String msg = _T(1)+" : "+ex;
			ct.error(msg, ex); 
			rspRoot.addChild(
				CommandsUtil.createProcessingErrorBxml(220,msg,ex, ct, getStrConversionEnv()));
		}
	}

	@Override
	public int getCommandId() {
		return 1001;
	}

	@Override
	public String getDescription() {
		return "WC command: save project properties";
	}

}
