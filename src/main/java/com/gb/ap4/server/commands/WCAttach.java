/*
 * Handles command 606, which stores a new attachment under an existing response. It reads the
 * required response id, name, data and type plus an optional description from the packet, and
 * confirms the response exists. It then builds a ResponseAttach stamped with the caller and the
 * current time, inserts it, commits, and replies with a 614 element holding the attachment's id.
 * Any failure rolls back and adds a processing error element instead.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.ResponseAttach;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.ResponseNotFoundException;
import com.gb.ap4.server.sqlbase.SqlException;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.types.DateTime;

public class WCAttach extends _WCCommandProcessor {

    public int getCommandId() {
        return 606;
    }

    public void process(
            SBUser usr, BxmlElement rspRoot,
            HttpPacketCommand cmds, int cmdIdx,
            ClientThread ct,
            ActivityLog al) {
        try {
            // The trailing true marks the attribute as required; the description read below passes
            // false and may be absent.
            int responseId=cmds.getCommandAttrAsInt(cmdIdx, 208, getStrConversionEnv(), true);
            al.setObject(313, responseId);
            String name=cmds.getCommandAttrAsString(cmdIdx, 85, getStrConversionEnv(), true);
            byte[] data=(byte[])cmds.getCommandAttr(cmdIdx, 68, true);
            String type=cmds.getCommandAttrAsString(cmdIdx, 83, getStrConversionEnv(), true);
            String description=cmds.getCommandAttrAsString(cmdIdx, 203, getStrConversionEnv(), false);
            // The existence check runs before anything is built or written, so an unknown response
            // id ends in the error branch with nothing inserted.
            if (!ResponsesSql.isResponseExists(responseId, ct.getSqlServer(), ct))
                throw new ResponseNotFoundException(responseId);
            ResponseAttach ra=new ResponseAttach();
            ra.setResponseId(responseId);
            ra.setName(name);
            ra.setData(data);
            ra.setDataSize(data.length);
            ra.setCreatedBy(usr.getUserId());
            ra.setCreatedOn(new DateTime(System.currentTimeMillis()));
            ra.setType(type);
            ra.setDescription(description);
            ResponsesSql.createResponseAttach(ra, ct.getSqlServer(), ct);
            // Commit happens before the reply is built; the id put in the reply is whatever ra
            // holds after createResponseAttach returns.
            ct.getSqlServer().commit();
            BxmlElement el=rspRoot.addChild(614);
            el.addChild(84, ra.getId(), getStrConversionEnv());
        } catch (Exception ex) {
            // A failing rollback is swallowed so the original exception is still the one logged
            // and reported.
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
        return "WC command: get attached list";
    }
}
