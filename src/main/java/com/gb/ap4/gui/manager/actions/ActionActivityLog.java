package com.gb.ap4.gui.manager.actions;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.gui.common.GuiCommandSender;
import com.gb.ap4.gui.common.PostAction;
import com.gb.ap4.gui.common.SBActionUtil;
import com.gb.ap4.gui.manager.MOServer;
import com.gb.ap4.gui.manager.SMConfig;

import java.awt.Container;

/**
 * Class defining actions related to monitoring server activity
 */
public class ActionActivityLog {
    //---------------------------------------------------
    //
    //          R E F R E S H
    //
    //---------------------------------------------------
    
    /**
     * Fetch refreshed activity log data from server
     * 
     * @param sql sql search
     * @param server target server
     * @param config client configuration
     * @param postAction callback when request completes
     * @param pane container pane
     */
    public static void refresh(String sql, MOServer server, SMConfig config, PostAction postAction,
                               java.awt.Container pane) {
        // A null command means nothing is sent and the callback is never invoked, so callers must
        // not wait on it.
        BxmlElement elem = SBActionUtil.createSMCommand(server, 843);
        if (elem != null) {
            // attach sql select
            BxmlUtil.addCommandAttribute(elem, 346, sql,
                    StrConversionEnv.SCE_CLIENT);
        
            // The port is passed as text; every action here targets the same "/mc_bxmldata" path
            // with the server's stored credentials.
            String serverip = server.getIp();
            String serverPort  = Integer.toString(server.getPort());
            GuiCommandSender gcs = new GuiCommandSender(postAction, elem, pane,
                    config.getSocketTimeout(), serverip, serverPort, false, "/mc_bxmldata", 
                    config.getDeviceId(), true, 39,
                    server.getUsername(), server.getPwd());
            // The request is sent asynchronously; the method returns before any reply, and results
            // arrive only through postAction.
            gcs.start();
        }
    }
}
