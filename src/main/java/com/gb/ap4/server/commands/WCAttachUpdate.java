/*
 * Handles command 607, which changes an attachment's name fields, its content, or both. It reads
 * the existing header, stamps it with the caller and the current time, and applies the optional
 * changes. When new data came in it replaces the stored data, then writes the header back and
 * commits, replying with an empty 615 element. Errors roll back and become a processing error
 * element.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.ResponseAttach;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.exceptions.AttachNotFoundException;
import com.gb.ap4.server.exceptions.InvalidIncomingParametersException;
import com.gb.ap4.server.sqlbase.SqlException;
import com.gb.ap4.server.sqls.ResponsesSql;
import com.gb.ap4.types.DateTime;

public class WCAttachUpdate extends _WCCommandProcessor {

    public int getCommandId() {
        return 607;
    }

    public void process(
            SBUser usr, BxmlElement rspRoot,
            HttpPacketCommand cmds, int cmdIdx,
            ClientThread ct,
            ActivityLog al) {
        try {
            int id=cmds.getCommandAttrAsInt(cmdIdx, 84, getStrConversionEnv(), true);
            String name=cmds.getCommandAttrAsString(cmdIdx, 85, getStrConversionEnv(), false);
            byte[] data=(byte[])cmds.getCommandAttr(cmdIdx, 68, false);
            // At least one of a name or non-empty data must be supplied; a request with neither is
            // rejected before any database access.
            if (name==null&&(data==null||data.length==0))
                throw new InvalidIncomingParametersException("Name/Data");
            al.setObject(613, id);
            ResponseAttach ra=ResponsesSql.readAttachHeader(id, ct.getSqlServer(), ct);
            if (ra==null)
                throw new AttachNotFoundException(id);
            ra.setModifiedBy(usr.getUserId());
            ra.setModifiedOn(new DateTime(System.currentTimeMillis()));
            // Description and type are only rewritten alongside a non-empty name. For example,
            // name="" with no data passes the check above, but only the modification stamps
            // change.
            if (name!=null&&name.length()!=0) {
                ra.setName(name);
                ra.setDescription(cmds.getCommandAttrAsString(cmdIdx, 203, getStrConversionEnv(), false));
                ra.setType(cmds.getCommandAttrAsString(cmdIdx, 83, getStrConversionEnv(), false));
                // The name check runs after the new name is set on ra, so it sees the updated
                // value.
                ResponsesSql.checkAttachName(ra, ct.getSqlServer(), ct);
            }
            if (data!=null) {
                ra.setData(data);
                ra.setDataSize(data.length);
                // Old data is removed before the new data is inserted, inside the same transaction
                // as the header update that follows.
                ResponsesSql.removeAttachData(ra, ct.getSqlServer(), ct);
                ResponsesSql.insertAttachData(ra, ct.getSqlServer(), ct);
            }
            ResponsesSql.updateAttachHeader(ra, ct.getSqlServer(), ct);
            ct.getSqlServer().commit();
            rspRoot.addChild(615);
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
        return "WC command: update attach data";
    }
}
