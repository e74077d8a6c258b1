/*
 * Handles the "lock survey" command (145): it reads the survey id and a byte array attribute,
 * records the survey in the activity log, and runs the checkSecurity hook. The bytes are turned
 * into a DateTime that SurveySql.lockSurvey receives with the survey id. Success adds an empty 157
 * element. Any exception is logged and added as a 220 processing-error element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.types.DateTime;

public class SBLockSurvey extends _SBCommandProcessor
{
    @Override
    public int getCommandId()
    {
        return 145;
    }

    @Override
    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
    {
        try {
            int surveyId = cmds.getCommandAttrAsInt(cmdIdx, 72, getStrConversionEnv(), true);
            // The attribute must hold a byte[]; any other type throws ClassCastException, which
            // the catch below reports as an error.
            byte[] data = (byte[]) cmds.getCommandAttr(cmdIdx, 76, true);
            // The survey id reaches the activity log before the security check and the DateTime
            // conversion, so it is recorded even when those steps fail.
            al.setSurveyId(surveyId);
            checkSecurity(usr, surveyId);
            // The DateTime is built only after the security check has passed.
            final DateTime modon = new DateTime(data);
            SurveySql.lockSurvey(usr, surveyId, modon, ct.getSqlServer(), ct);

            BxmlElement el = new BxmlElement(157);
            rspRoot.addChild(el);
        }
        catch (Exception ex) {
            String msg = "" + _T(1) + " : " + ex;
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
        }
    }

    void checkSecurity(SBUser usr, int surveyId) throws Exception
    {
        // do nothing here
    }

    @Override
    public String getDescription()
    {
        return "SB command: lock survey";
    }
}
