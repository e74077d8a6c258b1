/*
 * Answers a request for a survey's structure by reading the survey id from command attribute 72,
 * checking the user's access, recording the id in the activity log, then loading the survey. It
 * appends element 502 holding the id, the modified and created times in seconds, and a brief form
 * of the survey's data model. Any exception instead appends a processing error element and reports
 * it through the client thread.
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

public class ESGetSurveyStructure extends _ESCommandProcessor
{
    //***************************************************************
    public ESGetSurveyStructure()
    {
    }

    //***************************************************************
    public int getCommandId()
    {
        return 501;
    }

    //***************************************************************
    public void process(SBUser usr, BxmlElement rspRoot,
                        HttpPacketCommand cmds, int cmdIdx,
                        ClientThread ct, ActivityLog al)
    {
        try
        {
            // Read inputs
            int surveyId = cmds.getCommandAttrAsInt(cmdIdx, 72, getStrConversionEnv(), true);
            // The access check runs before logging and loading, so a check that throws stops the
            // survey from being read.
            checkSecurity(usr, surveyId, ct);
            al.setSurveyId(surveyId);

            Survey s = SurveySql.readSurvey(surveyId, 4, ct.getSqlServer(), ct);
            BxmlElement el = s.getDataModel().getBriefBxml(null, null);
            BxmlElement ss = rspRoot.addChild(new BxmlElement(502));
            ss.addChild(72, s.getId(), getStrConversionEnv());
            // Times are divided by 1000, so 1,500 ms becomes 1 second; a missing date still adds
            // an empty child 498, so element 502 always carries it.
            if (s.getModifiedOn().isNoDateTime())
                ss.addChild(498);
            else
                ss.addChild(498, s.getModifiedOn().getTime() / 1000L, getStrConversionEnv());
            if (s.getCreatedOn().isNoDateTime())
                ss.addChild(74);
            else
                ss.addChild(74, s.getCreatedOn().getTime() / 1000L, getStrConversionEnv());
            ss.addChild(el);
        }
        catch (Exception ex)
        {
            String msg = _T(1) + " : " + ex;
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
        }
    }

    //***************************************************************
    void checkSecurity(SBUser usr, int surveyId, ClientThread ct) throws Exception
    {
        // This returns nothing, so a denial can only reach process as an exception, which process
        // turns into an error element.
        SurveySql.checkSurveyAccess(usr, surveyId, ct.getSqlServer(), ct);
    }

    //***************************************************************
    public String getDescription()
    {
        return "ExternalSync command: get survey structure";
    }
}
