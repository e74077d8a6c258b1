package com.gb.ap4.gui.manager.actions;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.gui.common.GuiCommandSender;
import com.gb.ap4.gui.common.PostAction;
import com.gb.ap4.gui.common.SBActionUtil;
import com.gb.ap4.gui.manager.MOServer;
import com.gb.ap4.gui.manager.SMConfig;

import java.awt.Container;

/**
 * Class defining ping server actions
 */
public class ActionPingServer {
    
    //---------------------------------------------------
    //
    //          P I N G
    //
    //---------------------------------------------------
    
    /**
     * Ping given server
     * 
     * @param server target server
     * @param config client configuration
     * @param postAction callback when request completes
     * @param pane container pane
     */
    public static void pingServer(MOServer server, SMConfig config, PostAction postAction,
                                 java.awt.Container pane) {
        // If no command can be built, nothing is sent and postAction is not called.
        BxmlElement elem = SBActionUtil.createSMCommand(server, 709);
        if (elem == null) {
            return;
        }
        
        String serverip = server.getIp();
        String serverPort = Integer.toString(server.getPort());
        // Unlike the other actions, no username or password is passed here, so ping is sent
        // without the server's credentials.
        GuiCommandSender gcs = new GuiCommandSender(postAction, 
                elem, pane, config.getSocketTimeout(), serverip, serverPort, 
                false, "/mc_bxmldata", config.getDeviceId(), 
                true, 25, null, null);
        // Returns at once; the reply is delivered through postAction.
        gcs.start();
    }
}
