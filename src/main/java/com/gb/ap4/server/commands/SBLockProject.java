/*
 * Handles the "lock project" command (835): it reads the project id attribute, runs the
 * checkSecurity hook, and locks the project through ProjectsSql. A success is answered with an
 * empty 837 element. Any exception, including one thrown by checkSecurity, is logged and answered
 * with a 220 processing-error element instead.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ProjectsSql;

public class SBLockProject extends _SBCommandProcessor
{
    @Override
    public int getCommandId()
    {
        return 835;
    }

    @Override
    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
    {
        try {
            int projectId = cmds.getCommandAttrAsInt(cmdIdx, 84, getStrConversionEnv(), true);
            // Security runs before the lock, so a subclass override that throws stops the lock
            // from happening.
            checkSecurity(usr, projectId);
            ProjectsSql.lockProject(usr, projectId, ct.getSqlServer(), ct);
            BxmlElement el = new BxmlElement(837);
            rspRoot.addChild(el);
        }
        catch (Exception ex) {
            String msg = "" + _T(1) + " : " + ex;
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
        }
    }

    /**
     * Performs no check in this class; package-private so same-package subclasses can override it.
     */
    void checkSecurity(SBUser usr, int surveyId) throws Exception
    {
        // do nothing here
    }

    @Override
    public String getDescription()
    {
        return "SB command: lock project";
    }
}
