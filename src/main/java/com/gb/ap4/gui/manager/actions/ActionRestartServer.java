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
public class ActionRestartServer {
    //---------------------------------------------------
    //
    //          R E S T A R T
    //
    //---------------------------------------------------
    
    /**
     * Restart given server
     * 
     * @param server target server
     * @param config client configuration
     * @param postAction callback when request completes
     * @param pane container pane
     */
    public static void restartServer(MOServer server, SMConfig config, PostAction postAction,
                                 java.awt.Container pane) {
        // If the command cannot be built the method does nothing and no callback fires.
        BxmlElement elem = SBActionUtil.createSMCommand(server, 802);
        if (elem != null) {
            String serverip = server.getIp();
            String serverPort = Integer.toString(server.getPort());
            // Same endpoint and credentials as the other server actions; 33 belongs with command
            // 802.
            GuiCommandSender gcs = new GuiCommandSender(postAction, 
                    elem, pane, config.getSocketTimeout(), serverip, serverPort, 
                    false, "/mc_bxmldata", config.getDeviceId(), 
                    true, 33, 
                    server.getUsername(), server.getPwd());
            // Starts the send and returns at once; outcome is reported through postAction.
            gcs.start();
        }
    }

}
