/*
 * Restores deleted responses listed as children of a required attribute, one at a time, and
 * records each id in the activity log. A single acknowledgement element follows once the loop
 * ends.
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

import java.util.Iterator;

public class WCRestoreResponse extends _WCCommandProcessor {

	
	@Override
	public int getCommandId() {
		return (446);
	}

	@Override
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
		try {
			BxmlElement el = (BxmlElement)cmds.getCommandAttr(cmdIdx, 445, true);
			for (Iterator it=el.getChildIterator(); it.hasNext();){
				BxmlElement child = (BxmlElement)it.next(); 
				// Every child must carry the response-id tag and a value other than -1. The first
				// bad child aborts the loop and produces an error reply.
				if (child.getTagId() != 208)
					throw new InvalidIncomingParametersException("ResponseId");
				int responseId = child.getDataAsInteger(getStrConversionEnv());
				if (responseId == -1)
					throw new InvalidIncomingParametersException("ResponseId");
				al.setObject(313, responseId);
				RecycleBinSql.restoreResponse(usr.getUserId(),responseId, ct.getSqlServer(), ct, getStrConversionEnv());
				// Committing inside the loop means responses restored before a later failure stay
				// restored.
				ct.getSqlServer().commit();
			}
			// This is reached only when every child was restored.
			rspRoot.addChild(459);
		}catch(Exception ex){
			String msg = _T(1)+" : "+ex;
			ct.error(msg, ex); 
			rspRoot.addChild(
				CommandsUtil.createProcessingErrorBxml(220,msg,ex, ct, getStrConversionEnv()));
		}
	}
	@Override
	public String getDescription() {
		return ("WC command: restore deleted responses");
	}
}
