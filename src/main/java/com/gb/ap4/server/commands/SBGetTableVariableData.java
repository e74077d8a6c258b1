/*
 * Serves the "get table variable data" command (869): it reads a table variable id, a maximum
 * timestamp and a maximum data size from the request, and caps the size. It then loads the project
 * header and the user's filter field, and fills a 861 rows element through
 * TableVariableSql.readData. Clients configured for MPOS mode skip all of this; processMposMode
 * hands the raw command to MposUCGetTableVariableData instead. Any failure becomes a 220
 * processing-error element added to the response, not a thrown exception. Subclasses can change
 * getCommandId and isSkipRemoved to alter the flow.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.sqls.ProjectsSql;
import com.gb.ap4.server.sqls.TableVariableSql;
import com.gb.ap4.types.FilterField;
import com.gb.ap4.types.Project;
import com.gb.framework.base.GBException;
import com.gb.framework.db.HibernateHelper;
import com.gb.framework.syncserver.CommandInfo;
import com.gb.modules.mpos.syncserver.handlers.MposUCGetTableVariableData;

/**
 * 
 * Server side: get table variable data.
 * 
 */
public class SBGetTableVariableData extends _SBCommandProcessor
{
    /**
     * Upper bound for the maximum data size requested by the client.
     */
    private static final int MAX_MAXDATASIZE = 128* 1024 * 1024;

    @Override
    public int getCommandId()
    {
        return 869;
    }

    public void processMposMode(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
    {
        try {
            // The MPOS handler works on a CommandInfo built from the command's own BXML element
            // and writes its answer into that CommandInfo, whose response is then attached to the
            // reply.
            CommandInfo ci = new CommandInfo(cmds.getCommand(cmdIdx).getCommandBxmlElement());
            MposUCGetTableVariableData webcmd = new MposUCGetTableVariableData();
            webcmd.processBefore(ci, getRequestContext(usr, ct.getDeviceId()));
            rspRoot.addChild(ci.getResponseBxml());
        }
        catch (GBException ex) {
            String msg = "" + _T(1) + " : " + ex;
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
        }
        finally {
            HibernateHelper.closeSession();
        }
        
    }
    @Override
    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
    {
        // MPOS clients return right after delegation, so none of the attribute parsing below runs
        // for them.
        if ( ServerConfig.getInstance().isMposModeClient(usr.getClientId()) ) {
            ct.debug("ClientId="+usr.getClientId() + " :::  MPOS mode is on");
            processMposMode(usr, rspRoot, cmds, cmdIdx, ct, al);
            return;
        }
        
        CommandsUtil.getClientVersion(usr);
        BxmlElement el;
        FilterField ff = null;
        try {
            int tvarId = cmds.getCommandAttrAsInt(cmdIdx, 84, getStrConversionEnv(), true);
            long maxTimestamp = cmds.getCommandAttrAsLong(cmdIdx, 870, getStrConversionEnv(), true);
            int maxDataSize = cmds.getCommandAttrAsInt(cmdIdx, 871, getStrConversionEnv(), true);
            String dstr = "tvarId=" + tvarId + " maxTimestamp=" + maxTimestamp + " maxDataSize=" + maxDataSize;
            al.setActivityAttribute(dstr);
            ct.log(3, dstr);
            
            // Cap the requested data size to the maximum value.
            if ( maxDataSize > MAX_MAXDATASIZE ) {
                ct.log(3, "MaxDataSize = " + maxDataSize + " > " + MAX_MAXDATASIZE);
                maxDataSize = MAX_MAXDATASIZE;
            }
    
            Project p = ProjectsSql.readProjectHeader(tvarId, ct.getSqlServer());

            ff = ProjectsSql.getFilterField(usr, p, ct.getSqlServer(), ct);

            el = new BxmlElement(861);
            // The rows element is attached to the response before the data is read, so an early
            // return below still sends an empty 861 element.
            final BxmlElement elRows = rspRoot.addChild(el);

            // This branch runs only in subclasses that override getCommandId, so command 869
            // itself always reads the data.
            if (getCommandId() != 869) {
                
                // derived commands honour the "Do not load data" flag
                if (!p.isLoadData()) {
                    ct.log(4, "Skip loading TV data with id=" + p.getId() + " - flag \"Do not load data\" is set.");
                    return;
                }
            }
            
            // readData writes the rows straight into elRows, limited by maxTimestamp and the
            // capped maxDataSize, with ff applied as the filter.
            TableVariableSql.readData(tvarId, maxTimestamp, maxDataSize, true, isSkipRemoved(), 
                    elRows, ff, 
                            getStrConversionEnv(), ct.getSqlServer(), ct);
        }
        catch (Throwable ex) {
            String msg = "" + _T(1) + " : " + ex;
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, getStrConversionEnv()));
        }

    }

    /**
     * Subclasses can specify their custom logic
     */
    boolean isSkipRemoved()
    {
        return true;
    }

    void checkSecurity(SBUser usr, int surveyId) throws Exception
    {
        // do nothing here
    }

    @Override
    public String getDescription()
    {
        return "SB command: get table variable data";
    }
    
    public boolean enforceMaximumDataSize() {
        return false;
    }
}
