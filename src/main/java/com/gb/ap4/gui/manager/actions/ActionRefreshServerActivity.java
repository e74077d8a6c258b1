package com.gb.ap4.gui.manager.actions;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.gui.common.GuiCommandSender;
import com.gb.ap4.gui.common.PostAction;
import com.gb.ap4.gui.common.SBActionUtil;
import com.gb.ap4.gui.manager.MOServer;
import com.gb.ap4.gui.manager.SMConfig;

import java.awt.Container;

/**
 * Class defining actions related to monitoring server activity
 */
public class ActionRefreshServerActivity {
    //---------------------------------------------------
    //
    //          S E R V E R   A C T I V I T Y
    //
    //---------------------------------------------------
    
    /**
     * Fetch refreshed server activity from server
     * 
     * @param server target server
     * @param config client configuration
     * @param postAction callback when request completes
     * @param pane container pane
     */
    public static void refreshServerActivity(MOServer server, SMConfig config, PostAction postAction,
                               java.awt.Container pane) {
        // A null command ends the call quietly with no callback.
        BxmlElement elem = SBActionUtil.createSMCommand(server, 742);
        if (elem == null) {
            return;
        }
        
        String serverip = server.getIp();
        String serverPort  = Integer.toString(server.getPort());
        // Shares the endpoint and credential handling of the other actions; 28 is specific to this
        // request and pairs with command 742.
        GuiCommandSender gcs = new GuiCommandSender(postAction, elem, pane,
                config.getSocketTimeout(), serverip, serverPort, false, "/mc_bxmldata", 
                config.getDeviceId(), true, 28,
                server.getUsername(), server.getPwd());
        // Asynchronous send: the caller must not expect fresh data on return.
        gcs.start();
    }
}
