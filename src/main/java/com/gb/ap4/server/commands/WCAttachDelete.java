/*
 * Handles command 608, which deletes either a single attachment by its id or every attachment of a
 * response. It then commits and replies with an empty 388 element; on failure it rolls back and
 * replies with a processing error.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.InvalidIncomingParametersException;
import com.gb.ap4.server.sqlbase.SqlException;
import com.gb.ap4.server.sqls.ResponsesSql;

public class WCAttachDelete extends _WCCommandProcessor {

    public int getCommandId() {
        return 608;
    }

    public void process(
            SBUser usr, BxmlElement rspRoot,
            HttpPacketCommand cmds, int cmdIdx,
            ClientThread ct,
            ActivityLog al) {
        try {
            // Both attributes are optional here, and a negative value is treated as not supplied;
            // if both are negative the request is rejected.
            int id=cmds.getCommandAttrAsInt(cmdIdx, 84, getStrConversionEnv(),false);
            int responseId=cmds.getCommandAttrAsInt(cmdIdx, 208, getStrConversionEnv(),false);
            if (id<0&&responseId<0)
                throw new InvalidIncomingParametersException("Id or ResponseId");
            // The attachment id wins when both are given: with id=5 and responseId=12 only
            // attachment 5 is removed, while id=-1 and responseId=12 removes all of response 12's
            // attachments.
            if (id<0) {
                // The activity log records whichever key drove the delete, under a different slot
                // for each case.
                al.setObject(313, responseId);
                ResponsesSql.deleteAttachByResponseId(""+responseId, ct.getSqlServer(), ct);
            } else {
                al.setObject(613, id);
                ResponsesSql.deleteAttachByAttachId(id, ct.getSqlServer(), ct);
            }
            ct.getSqlServer().commit();
            rspRoot.addChild(388);
        } catch (Exception ex) {
            try {
                ct.getSqlServer().rollback();
            } catch (SqlException exrb) {
            }
            String msg=_T(1)+" : "+ex;
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
        }
    }

    public String getDescription() {
        return "WC command: delete attach";
    }
}
