/*
 * Resets one project: it clears its table variable data, soft-deletes all its images, records the
 * caller as the last modifier in the project header, commits, and then confirms with element 928.
 * Failures are logged and answered with error 220.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.server.sqls.TableVariableSql;

/**
 *  Command clears project table variable data
 */
public class SBClearTableVariableData extends _SBCommandProcessor {
    public SBClearTableVariableData() {
    }

    @Override
    public int getCommandId() {
        return 926;
    }

    @Override
    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
        int projectId;
        try {
            // Attribute 84 is read as required; if reading it fails, the error response follows
            // before any SQL runs.
            projectId = cmds.getCommandAttrAsInt(cmdIdx, 84, getStrConversionEnv(), true);

            TableVariableSql.clearTableVariableData(projectId, ct.getSqlServer());
            TableVariableSql.softDeleteAllImages(projectId, ct.getSqlServer());

            ProjectsSql.updateProjectHeaderModificationTime(projectId, usr.getUserId(), ct.getSqlServer(), ct);
            // One commit covers all three updates. If any step throws first, no commit is made
            // here and element 928 is never added.
            ct.getSqlServer().commit();

            rspRoot.addChild( new BxmlElement(928) );

        }
        // ERROR. LOT IT AND RETURN
        catch(Exception ex) {
            String msg = _T(1) + " : " + ex;
            ct.error(msg, ex);
            rspRoot.addChild( CommandsUtil.createProcessingErrorBxml(
                        220, msg, ex, ct, getStrConversionEnv()) );
        };

    }

    @Override
    public String getDescription() {
		return "SB command: clear table variable data";
    }
}
