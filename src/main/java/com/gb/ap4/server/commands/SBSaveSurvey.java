/*
 * Handles command 147, which saves a survey and replies with its status and modification details.
 * It rejects MPOS-mode clients and parses the survey from attribute 100. It records the survey id
 * in the activity log and calls checkSecurity. It then passes the overwrite and data-model-only
 * flags to SurveySql.saveSurvey. The returned status picks the reply element: 153 carries id and
 * reference id, and 154 carries no identifiers. Both then get the modifier and modification time.
 * Any exception becomes error element 220.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.SurveySql;
import com.gb.ap4.types.Survey;

public class SBSaveSurvey extends _SBCommandProcessor {

    public SBSaveSurvey() {
        super();
    }

    @Override
    public int getCommandId() {
        return 147;
    }

    @Override
    public void process(
            final SBUser usr,
            final BxmlElement rspRoot,
            final HttpPacketCommand cmds,
            final int cmdIdx,
            final ClientThread ct,
            final ActivityLog al
    ) {
        BxmlElement elRsp = null;
        boolean overwrite = false;
        boolean datamodelonly = false;
        try {
        	if (ServerConfig.getInstance().isMposModeClient(usr.getClientId()))
        		throw new Exception("Server in MPOS mode for this client. Command not supported");

            // The third argument is true here, unlike the presence-only flags read below with
            // false.
            BxmlElement surv2saveBxml = (BxmlElement) cmds.getCommandAttr(cmdIdx, 100, true);

            /**
             * SBCommand: SaveSurvey
             *
             * Saves new survey to a database or updates existing one
             *
             * Params: Optional overwrite, optional data model only
             *
             * Reply: survey id, reference id, modified by, DateTime modifiedOn.
             */
            overwrite = cmds.getCommandAttr(cmdIdx, 148, false) != null;
            // As with overwrite, only the presence of the attribute matters.
            datamodelonly = cmds.getCommandAttr(cmdIdx, 728, false) != null;

            Survey survey2save = new Survey(surv2saveBxml, 0, getStrConversionEnv());

            /**
             * Fill activity log
             */
            al.setSurveyId(survey2save.getId());

            /**
             * Check user privileges
             */
            checkSecurity(usr, survey2save);

            /**
             * Make sql request
             */
            int status = SurveySql.saveSurvey(usr, survey2save, overwrite, datamodelonly, ct.getSqlServer(), ct);

            // Status 153 is the only case that returns the survey id (72) and reference id (73).
            if (status == 153) {
                elRsp = rspRoot.addChild(new BxmlElement(153));
                elRsp.addChild(72, survey2save.getId(), getStrConversionEnv());
                elRsp.addChild(73, survey2save.getReferenceId(), getStrConversionEnv());

            }
            if (status == 154)
            {
                elRsp = rspRoot.addChild(new BxmlElement(154));
            }
            /**
             * Send request status
             */
            elRsp.addChild(77, survey2save.getModifiedBy(), getStrConversionEnv());
            // These two children go under whichever status element was created above.
            elRsp.addChild(new BxmlElement(76, survey2save.getModifiedOn().getBytesData()));

        } catch (Exception ex) {
            String msg = _T(1) + " : " + ex;
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
        }
    }

    @Override
    public String getDescription() {
        return "SB command: save survey";
    }

    void checkSecurity(SBUser usr, Survey s) throws Exception {
        // An id of -1 marks a survey not yet in the database.
        if (s.getId() == -1) {
            return;
        }
    }

}
