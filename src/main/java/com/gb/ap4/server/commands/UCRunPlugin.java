/*
 * Runs a server plugin chosen by name in the request, command id 632. The name comes from
 * attribute 633 and attribute 68 is passed as the plugin's input. The plugin writes into a fresh
 * element 636, which is attached to the reply only after run and endWork both return. Any failure,
 * including a name that cannot be resolved, makes the reply an error element with code 220
 * instead.
 */
package com.gb.ap4.server.commands;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;
import com.gb.ap4.server.plugins.ServerPlugin;

public class UCRunPlugin extends _UCCommandProcessor
{
//-----------------------------------------------------------------------------
    public int getCommandId(){ return 632; }
//-----------------------------------------------------------------------------
    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al)
    {
        // Built before the plugin runs. If the plugin throws partway through, whatever it wrote
        // here is discarded.
        BxmlElement rsp = new BxmlElement(636);
        StrConversionEnv env = usr.getUsedStrConversion();
        try{
            String pluginname = cmds.getCommandAttrAsString(cmdIdx, 633, env, true);
            al.setActivityAttribute("PLUGINNAME="+pluginname);
            ServerPlugin plugin = ct.getConfig().findPlugin(pluginname);
            plugin.run(cmds.getCommandAttr(cmdIdx, 68, false), rsp, usr, ct);
            // Runs only after run() returns, so a failing plugin never reaches endWork.
            plugin.endWork();
            rspRoot.addChild(rsp);
        }catch(Exception ex){
            String msg = _T(1)+" : "+ex;
            ct.error(msg, ex);
            rspRoot.addChild(CommandsUtil.createProcessingErrorBxml(220, msg, ex, ct, env));
        }
    }
//-----------------------------------------------------------------------------
    public String getDescription(){
        return "UC command: run plugin";
    }
}
