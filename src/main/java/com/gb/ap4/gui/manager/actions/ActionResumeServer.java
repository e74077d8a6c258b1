package com.gb.ap4.gui.manager.actions;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.gui.common.GuiCommandSender;
import com.gb.ap4.gui.common.PostAction;
import com.gb.ap4.gui.common.SBActionUtil;
import com.gb.ap4.gui.manager.MOServer;
import com.gb.ap4.gui.manager.SMConfig;

import java.awt.Container;

/**
 * Class defining a set of actions related to pausing and restarting servers
 */
public class ActionResumeServer {
    //---------------------------------------------------
    //
    //          R E S U M E
    //
    //---------------------------------------------------
    
    /**
     * Resume given server
     * 
     * @param server target server
     * @param config client configuration
     * @param postAction callback when request completes
     * @param pane container pane
     */
    public static void resumeServer(MOServer server, SMConfig config, PostAction postAction,
                                 java.awt.Container pane) {
        // A null command means no request and no callback.
        BxmlElement elem = SBActionUtil.createSMCommand(server, 739);
        if (elem == null) {
            return;
        }
        
        String serverip = server.getIp();
        String serverPort = Integer.toString(server.getPort());
        // Mirrors the pause action but with command 739 and 26 instead of 738 and 27.
        GuiCommandSender gcs = new GuiCommandSender(postAction, 
                elem, pane, config.getSocketTimeout(), serverip, serverPort, 
                false, "/mc_bxmldata", config.getDeviceId(), 
                true, 26, 
                server.getUsername(), server.getPwd());
        // Returns immediately; postAction receives the result.
        gcs.start();
    }

}
