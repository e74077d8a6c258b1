/*
 * Handles command 1027, which removes a project and its related records in one transaction.
 * process reads the project header and fails with a localized message if it is missing. When the
 * project type is 819 it first deletes table variable images and rows. It then deletes the
 * project's property, data, headers, record and user associations in that order, commits, and
 * replies with an empty 388 element. Each delete step logs its returned count at level 4.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.server.sqls.TableVariableSql;
import com.gb.ap4.types.Project;

public class WCDeleteProject extends _WCCommandProcessor {

    public int getCommandId() {
        return 1027;
    }

    public String getDescription() {
        return "WC command: delete project";
    }

    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
        try {
            int projectId=cmds.getCommandAttrAsInt(cmdIdx, 84, getStrConversionEnv(), true);
            Project p=ProjectsSql.readProjectHeader(projectId, ct.getSqlServer());
            if (p==null)
                throw new Exception(_T(11));
            if (p.getType()==819)
                deleteTableVariableData(projectId, ct.getSqlServer(), ct);
            // Nothing is committed until both helpers have finished.
            deleteProjectsData(p, ct.getSqlServer(), ct);
            ct.getSqlServer().commit();
            rspRoot.addChild(388);
        } catch (Throwable ex) {
            try {
                ct.getSqlServer().rollback();
            } catch (Exception exrb) {
            }
            String msg=_T(1)+" : "+ex;
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
        }
    }

    /**
     * Images are hard-deleted before the table variable rows are cleared; the log client only
     * receives progress messages, as neither call is given it.
     */
    void deleteTableVariableData(int projectId, SqlServer serv, LogClient lc) throws Exception {
        lc.log(4, "Delete TV related data.");
        lc.log(4, "\tImage(s) data");
        int rc=TableVariableSql.hardDeleteAllImages(projectId, serv);
        lc.log(4, "\tDone. RC="+rc);
        lc.log(4, "\tTV rows");
        rc=TableVariableSql.clearTableVariableData(projectId, serv);
        lc.log(4, "\tDone. RC="+rc);
    }

    void deleteProjectsData(Project p, SqlServer serv, LogClient lc) throws Exception {
        lc.log(4, "Delete Project headers.");
        lc.log(4, "\tProject property.");
        // The property delete is keyed by the project's uin, while every later step uses its id.
        int rc=ProjectsSql.deleteProjectProperty(p.getUin(), serv, lc);
        lc.log(4, "\tDone. RC="+rc);
        lc.log(4, "\tProject definition.");
        rc=ProjectsSql.removeProjectDataByProjectId(p.getId(), serv, lc);
        lc.log(4, "\tDone. RC="+rc);
        lc.log(4, "\tProject header(s).");
        rc=ProjectsSql.deleteHeaderRecordByProjectId(p.getId(), serv, lc);
        lc.log(4, "\tDone. RC="+rc);
        lc.log(4, "\tProject record.");
        rc=ProjectsSql.deleteRecordByProjectId(p.getId(), serv, lc);
        lc.log(4, "\tDone. RC="+rc);
        lc.log(4, "\tProject to user(s) association.");
        rc=ProjectsSql.removeProjectAssociation(p.getId(), serv, lc);
        lc.log(4, "\tDone. RC="+rc);
    }
}
