package com.gb.ap4.gui.manager.actions;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.gui.common.GuiCommandSender;
import com.gb.ap4.gui.common.PostAction;
import com.gb.ap4.gui.common.SBActionUtil;
import com.gb.ap4.gui.manager.MOServer;
import com.gb.ap4.gui.manager.MOServerSettings;
import com.gb.ap4.gui.manager.SMConfig;

import java.awt.Container;

/**
 * Class defining actions related to monitoring server activity
 */
public class ActionRefreshServerSettings {
    //---------------------------------------------------
    //
    //          S E R V E R   S E T T I N G S
    //
    //---------------------------------------------------

    /**
     * Fetch server settings from server
     * 
     * @param settings server settings
     * @param config client configuration
     * @param postAction callback when request completes
     * @param pane container panel
     */
    public static void refreshServerSettings(MOServerSettings settings, SMConfig config, PostAction postAction,
                               java.awt.Container pane) {
        // The server is taken from the settings object, which must therefore hold one.
        MOServer server = settings.getServer();
        BxmlElement elem = SBActionUtil.createSMCommand(server, 787);
        // Without a command nothing is sent and postAction is never invoked.
        if (elem == null) {
            return;
        }
        
        String serverip = server.getIp();
        String serverPort  = Integer.toString(server.getPort());
        // 31 is the value for reading settings; writing them uses 32.
        GuiCommandSender gcs = new GuiCommandSender(postAction, elem, pane,
                config.getSocketTimeout(), serverip, serverPort, false, "/mc_bxmldata", 
                config.getDeviceId(), true,
                31,
                server.getUsername(), server.getPwd());
        // Returns before the settings arrive; postAction handles the reply.
        gcs.start();
    }
}
