package com.gb.ap4.gui.manager.actions;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.gui.common.GuiCommandSender;
import com.gb.ap4.gui.common.PostAction;
import com.gb.ap4.gui.common.SBActionUtil;
import com.gb.ap4.gui.manager.MOServer;
import com.gb.ap4.gui.manager.MOServerSettings;
import com.gb.ap4.gui.manager.SMConfig;
import com.gb.ap4.gui.manager.SMServerConfig;

import java.awt.Container;

/**
 * Class defining set server settings actions
 */
public class ActionSetServerSettings {
    
    //---------------------------------------------------
    //
    //          S E T   S E R V E R   S E T T I N G S
    //
    //---------------------------------------------------
    
    /**
     * Set server settings
     * 
     * @param settings server settings
     * @param serverConfig server settings to set
     * @param config client configuration
     * @param postAction callback when request completes
     * @param pane container pane
     */
    public static void setServerSettings(MOServerSettings settings, SMServerConfig serverConfig,
            SMConfig config, PostAction postAction, java.awt.Container pane) {
        // The server to update is taken from the settings object, not from serverConfig.
        MOServer server = settings.getServer();
        BxmlElement elem = SBActionUtil.createSMCommand(server, 801);
        // On a null command nothing is sent, so the new settings are not applied and postAction is
        // not called.
        if (elem == null) {
            return;
        }
        // The whole configuration is attached as one encoded attribute built in the client string
        // environment.
        BxmlUtil.addCommandAttribute(elem, serverConfig.getBxml(StrConversionEnv.SCE_CLIENT));
        
        String serverip = server.getIp();
        String serverPort  = Integer.toString(server.getPort());
        // 32 is the value for writing settings; reading them uses 31.
        GuiCommandSender gcs = new GuiCommandSender(postAction, elem, pane,
                config.getSocketTimeout(), serverip, serverPort, false, "/mc_bxmldata", 
                config.getDeviceId(), true,
                32,
                server.getUsername(), server.getPwd());
        // Asynchronous; the caller learns whether settings were applied only through postAction.
        gcs.start();
    }
}
