package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.types.Survey;

/**
 * This command will load survey for management for DBI module.
 */

public class SBGetSurveyForDbi extends _SBCommandProcessor {

    public SBGetSurveyForDbi() {
    }

    @Override
    public int getCommandId() {
        return 656;
    }

    @Override
    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
        try {

            // GET CURRENT SURVEY ID AND CHECK SECURITY FOR ACCESS

            int surveyId = cmds.getCommandAttrAsInt(cmdIdx, 72, getStrConversionEnv(), true);
            al.setSurveyId(surveyId);
            checkSecurity(usr, surveyId, ct);

            // OPEN SURVEY WITH DBI DATA LEVEL

            Survey s = SurveySql.readSurvey(surveyId, 5, ct.getSqlServer(), ct);

            // WRITE RESPONSE

            rspRoot.addChild(s.getBxml(null, null));
        }
        catch(Exception ex) {
            String msg = _T(1) + " : " + ex;
            ct.error(msg, ex);
            rspRoot.addChild( CommandsUtil.createProcessingErrorBxml(
                        220, msg, ex, ct, getStrConversionEnv()) );
        };
    }

    /**
    	Will throw ServerException if current user has no security access for the survey with requested ID.
    */

    void checkSecurity(SBUser usr, int surveyId, ClientThread ct) throws Exception {
        SurveySql.checkSurveyAccess(usr, surveyId, ct.getSqlServer(), ct);
    }

    /**
	Command description as text.
    */

    @Override
    public String getDescription() {
        return "SB command: load survey for DBI";
    }


}
