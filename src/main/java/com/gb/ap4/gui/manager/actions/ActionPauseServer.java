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
public class ActionPauseServer {
    //---------------------------------------------------
    //
    //          P A U S E
    //
    //---------------------------------------------------
    
    /**
     * Pause given server
     * 
     * @param server target server
     * @param config client configuration
     * @param postAction callback when request completes
     * @param pane container pane
     */
    public static void pauseServer(MOServer server, SMConfig config, PostAction postAction,
                                 java.awt.Container pane) {
        // On a null command the method returns silently without calling postAction.
        BxmlElement elem = SBActionUtil.createSMCommand(server, 738);
        if (elem == null) {
            return;
        }
        
        String serverip = server.getIp();
        String serverPort = Integer.toString(server.getPort());
        // Uses the same path and credentials as the other server actions; 27 differs per action
        // and must stay paired with command 738.
        GuiCommandSender gcs = new GuiCommandSender(postAction, 
                elem, pane, config.getSocketTimeout(), serverip, serverPort, 
                false, "/mc_bxmldata", config.getDeviceId(), 
                true, 27, 
                server.getUsername(), server.getPwd());
        // Returns immediately; completion is reported through postAction.
        gcs.start();
    }
}
