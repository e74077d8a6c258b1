package com.gb.ap4.server.commands;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.server.ActivityLog;
import com.gb.ap4.server.ClientThread;
import com.gb.ap4.server.Security;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.common.CommandsUtil;
import com.gb.ap4.server.common.HttpPacketCommand;
import com.gb.ap4.server.common.SBUser;

/**
 * Command passes the security command and optional arguments to security manager.
 */

public class OCSecurityRequest extends _OCCommandProcessor {

    /**
     * Shared by all instances and threads. It is set only after Security.initSecurity returns, so
     * a failed init is tried again on the next request.
     */
    private static boolean xs_securityInited = false;

    public OCSecurityRequest() {
    }

    @Override
    public int getCommandId() {
        return 461;
    }


    @Override
    public void process(SBUser usr, BxmlElement rspRoot, HttpPacketCommand cmds, int cmdIdx, ClientThread ct, ActivityLog al) {
        BxmlElement res = null;
        int command;
        try {

            // GET COMMAND ATTRIBUTES

            command = cmds.getCommandAttrAsInt(cmdIdx, 462, getStrConversionEnv(), true);
            // Fetched with the required flag false, unlike the command code above, so a request
            // may omit it.
            BxmlElement attr = (BxmlElement)cmds.getCommandAttr(cmdIdx, 140, false);

            // INITIALIZE SECURITY FIRST IF IT IS NECESSARY

            initSecurityManagement(ct.getServer().getConfig(), ct);

            // RUN REMOTE SECURITY REQUEST. RECEIVE RESULT

            res = Security.runSecurityRequest(command, attr);

            // STORE UP RESULT

            BxmlElement el = rspRoot.addChild(466);
            // The security result is nested under a 466 element rather than added to rspRoot
            // directly.
            el.addChild(res);
        }
        catch(Exception ex) {
            // Any failure, including one during security initialization, is logged and sent back
            // as processing error 220; nothing is rethrown.
            String msg = _T(1) + " : " + ex;
            ct.error(msg, ex);
            rspRoot.addChild( CommandsUtil.createProcessingErrorBxml(
                        220, msg, ex, ct, getStrConversionEnv()) );
        }
    }

    /**
    	Will initialize security manager if this is the first time we are asked.
    */

    void initSecurityManagement(ServerConfig cfg, LogClient lc) {
        // Once initialized, later calls return here without taking the lock.
        if (xs_securityInited)
            return;
        // Locks on the server config object that all callers pass in.
        synchronized (cfg) {
            lc.log(1, "Initializing security manager.");
            Security.initSecurity(cfg);
            xs_securityInited = true;
        }
    }

    /**
    	Command description as text.
    */

    @Override
    public String getDescription() {
        return "OC command: Security request";
    }
}
