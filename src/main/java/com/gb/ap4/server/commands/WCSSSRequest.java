/*
 * Builds an SSS export for a survey from a configuration read out of the request. It optionally
 * loads per-user info, reads the survey and its data model, converts the structure, and sizes and
 * positions each entry. It then writes the structure and data files and returns their names with
 * forward slashes. Each step works on the same SSSConfig built at the start.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.server.sss.SSSConfig;
import com.gb.ap4.server.sss.SSSConstants;
import com.gb.ap4.server.sss.SSSConverter;
import com.gb.ap4.server.sss.SSSObject;
import com.gb.ap4.server.sss.SSSOutput;
import com.gb.ap4.types.Survey;

import java.util.Hashtable;
import java.util.Iterator;

public class WCSSSRequest extends _WCCommandProcessor {

	@Override
	public int getCommandId() {
		return (626);
	}

	@Override
	public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
		Hashtable usersList = new Hashtable();
		try {
			SSSConfig scfg = new SSSConfig(usr.getClientId(), cmds, cmdIdx, this);
			// User info is read only when system fields are included; otherwise no users list is
			// set on the config here.
			if (!scfg.isSkipSystemFields()){
				usersList = ResponsesSql.readUserInfoForResponse(scfg.getSurveyId(),scfg, ct.getSqlServer(), ct);
				scfg.setUsersList(usersList);
			}

			al.setSurveyId(scfg.getSurveyId());
			Survey s = SurveySql.readSurvey(scfg.getSurveyId(), 3, ct.getSqlServer(), ct);
			scfg.setDm(s.getDataModel());
			scfg.setSurvey(s);
			SSSConverter.convertSurveyStructure(scfg);
			prepareObjectSizes(scfg, ct);
			scfg.generateFilenamePrefix(ct.getConfig());
			String filenameStdStructure = SSSOutput.outputStdStructure(scfg);
			String filenameXmlCsv = SSSOutput.outputXmlStructure(scfg, false);
			String filenameXmlAsc = SSSOutput.outputXmlStructure(scfg, true);
			
			SSSOutput.outputData(scfg, ct);
			
			// The CSV and ASC data file names are read from the config after outputData has run.
			BxmlElement sssrsp = rspRoot.addChild(477);
			sssrsp.addChild(736, correctWebFilename(filenameStdStructure), getStrConversionEnv());
			sssrsp.addChild(479, correctWebFilename(filenameXmlCsv), getStrConversionEnv());
			sssrsp.addChild(487, correctWebFilename(scfg.getCsvFileName()), getStrConversionEnv());
			sssrsp.addChild(629, correctWebFilename(filenameXmlAsc), getStrConversionEnv());
			sssrsp.addChild(630, correctWebFilename(scfg.getAscFileName()), getStrConversionEnv());
		}catch(Exception ex){
			String msg = _T(1)+" : "+ex;
			ct.error(msg, ex); 
			rspRoot.addChild(
				CommandsUtil.createProcessingErrorBxml(220,msg,ex, ct, getStrConversionEnv()));
		}
	}
	
	@Override
	public String getDescription() {
		return ("OC command: SSS request");
	}
	
	/**
	 * Gives each entry its length and a running offset, so lengths 4, 10 and 2 give positions 0, 4
	 * and 14.
	 */
	void prepareObjectSizes(SSSConfig scfg, ClientThread ct) throws Exception{
		Iterator it = scfg.getEntriesVector().iterator();
		int pos = 0;
		// A text field length of -1 triggers a lookup over the survey's responses before any entry
		// length is set.
		if (scfg.getTextFieldLength()==-1){
			// determine text field size
			ResponsesSql.getResponsesLength(scfg.getSurveyId(), scfg, ct.getSqlServer(), ct);
		}
		while (it.hasNext()){
			SSSObject obj = (SSSObject)it.next();
			SSSConstants.setObjectLen(scfg, obj);
			obj.setDataPos(pos);
			pos+=obj.getLen();
		}
	}
	
	/**
	 * Swaps backslashes for slashes, so out\a.csv becomes out/a.csv.
	 */
	String correctWebFilename(String filename){
		return (filename.replace('\\', '/'));
	}
	
}
