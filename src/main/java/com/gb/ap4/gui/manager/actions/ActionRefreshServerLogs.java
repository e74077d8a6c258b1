package com.gb.ap4.gui.manager.actions;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.gui.common.GuiCommandSender;
import com.gb.ap4.gui.common.PostAction;
import com.gb.ap4.gui.common.SBActionUtil;
import com.gb.ap4.gui.manager.MOServer;
import com.gb.ap4.gui.manager.MOServerLogsItem;
import com.gb.ap4.gui.manager.SMConfig;

import java.awt.Container;

/**
 * Class defining actions related to monitoring server activity
 */
public class ActionRefreshServerLogs {
    //---------------------------------------------------
    //
    //          S E R V E R   L O G   L I S T
    //
    //---------------------------------------------------

    /**
     * Fetch refreshed server log list from server
     * 
     * @param server target server
     * @param config client configuration
     * @param postAction callback when request completes
     * @param pane container pane
     */
    public static void refreshServerLogsList(MOServer server, SMConfig config, PostAction postAction,
                               java.awt.Container pane) {
        // A null command ends the call without contacting the server or calling postAction.
        BxmlElement elem = SBActionUtil.createSMCommand(server, 780);
        if (elem == null) {
            return;
        }
        
        String serverip = server.getIp();
        String serverPort  = Integer.toString(server.getPort());
        // The 29 passed here is distinct from the 30 used when fetching a single log's data.
        GuiCommandSender gcs = new GuiCommandSender(postAction, elem, pane,
                config.getSocketTimeout(), serverip, serverPort, false, "/mc_bxmldata", 
                config.getDeviceId(), true, 29,
                server.getUsername(), server.getPwd());
        // Returns before the list arrives; postAction receives the result.
        gcs.start();
    }

    /**
     * Fetch server log data from server
     * 
     * @param logItem log item to fetch
     * @param config client configuration
     * @param postAction callback when request completes
     * @param pane container pane
     */
    public static void refreshServerLogData(MOServerLogsItem logItem, SMConfig config, 
                                             PostAction postAction, java.awt.Container pane) {
        // The target server comes from the log item, so the item must already be bound to a
        // server.
        MOServer server = logItem.getServer();
        BxmlElement elem = SBActionUtil.createSMCommand(server, 785);
        if (elem == null) {
            return;
        }
        
        // The log is identified by its full name, not a short name, so the server can locate the
        // exact file.
        BxmlUtil.addCommandAttribute(elem, 591,
                logItem.getFullName(), StrConversionEnv.SCE_CLIENT);
        
        String serverip = server.getIp();
        String serverPort = Integer.toString(server.getPort());
        // Same endpoint and credentials as the list request, but 30 instead of 29.
        GuiCommandSender gcs = new GuiCommandSender(postAction, elem, pane,
                config.getSocketTimeout(), serverip, serverPort, false, "/mc_bxmldata", 
                config.getDeviceId(), true, 30,
                server.getUsername(), server.getPwd());
        // Asynchronous; log contents reach the caller only via postAction.
        gcs.start();
    }
}
