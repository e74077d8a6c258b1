/*
 * Handles command 146, which unlocks a survey for the requesting user. It reads the survey id from
 * attribute 72 and records it in the activity log. It calls checkSecurity and then
 * SurveySql.unlockSurvey. It answers with element 158 on success or error element 220 when any
 * step throws.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.SurveySql;

public class SBUnlockSurvey extends _SBCommandProcessor
{
    public SBUnlockSurvey()
    {
        super();
    }

    @Override
    public int getCommandId()
    {
        return 146;
    }

    @Override
    public void process( final SBUser usr,
                         BxmlElement rspRoot,
                         final HttpPacketCommand cmds, final int cmdIdx,
                         final ClientThread ct,
            final ActivityLog al )
    {
        try
        {
            /**
             * Bxml element SBUnlockSurvey: survey id
             *
             * Positive reply: survey unlocked element
             *
             * Errors: errors from checkSecurity or Database Exception
             */

            /**
             * Get survey id parameter
             */
            int surveyId = cmds.getCommandAttrAsInt(cmdIdx, 72, getStrConversionEnv(), true);

            /**
             * Fill activity log
             */
            al.setSurveyId(surveyId);

            /**
             * Check security for user.
             */
            checkSecurity(usr, surveyId);
            // This is reached only if reading the id and checkSecurity both succeeded.
            SurveySql.unlockSurvey(usr, surveyId, ct.getSqlServer(), ct);
            // The confirmation carries no data; its tag alone signals success.
            rspRoot.addChild(new BxmlElement(158));
        } catch (Exception ex)
        {
            String msg = _T(1) + " : " + ex;
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
        }
    }

    /**
     * Runs before the unlock, so any exception thrown here prevents it and becomes the error
     * reply.
     */
    void checkSecurity( final SBUser usr, int surveyId ) throws Exception
    {
    }

    @Override
    public String getDescription()
    {
        return "SB command: unlock survey";
    }
}
