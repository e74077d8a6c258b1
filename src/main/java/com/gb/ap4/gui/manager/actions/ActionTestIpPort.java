package com.gb.ap4.gui.manager.actions;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.bxml.BxmlUtil;
import com.gb.ap4.gui.common.GuiCommandSender;
import com.gb.ap4.gui.common.PostAction;
import com.gb.ap4.gui.common.SBActionUtil;
import com.gb.ap4.gui.manager.IpPortBind;
import com.gb.ap4.gui.manager.MOServer;
import com.gb.ap4.gui.manager.SMConfig;

import java.awt.Container;

/**
 * Class defining test ip/port actions
 */
public class ActionTestIpPort {
    //---------------------------------------------------
    //
    //          I P   P O R T   T E S T
    //
    //---------------------------------------------------
    
    /**
     * Test connection between given server and given ip/port tuple
     * 
     * @param binding ip/port binding
     * @param server target server
     * @param config client configuration
     * @param postAction callback when request completes
     * @param pane container pane
     */
    public static void testIpPort(IpPortBind binding, MOServer server, SMConfig config, 
                                  PostAction postAction, java.awt.Container pane) {
        // A null command ends the test without sending or calling postAction.
        BxmlElement elem = SBActionUtil.createSMCommand(server, 805);
        if (elem == null) {
            return;
        }
        
        // The IP and port under test go in attributes 7 and 8; they are separate from the target
        // server's own address used below.
        BxmlUtil.addCommandAttribute(elem, 7, 
                binding.getIp(), StrConversionEnv.SCE_CLIENT);
        
        // The port travels as a string taken from the binding.
        BxmlUtil.addCommandAttribute(elem, 8, 
                binding.getPortString(), StrConversionEnv.SCE_CLIENT);
        
        String serverip = server.getIp();
        String serverPort = Integer.toString(server.getPort());
        // The request goes to the managed server, which performs the test against the binding, not
        // the client.
        GuiCommandSender gcs = new GuiCommandSender(postAction, elem, pane, 
                config.getSocketTimeout(), serverip, serverPort, 
                false, "/mc_bxmldata", config.getDeviceId(),
                true, 34,
                server.getUsername(), server.getPwd());
        // Returns immediately; the test result arrives through postAction.
        gcs.start();
    }
}
