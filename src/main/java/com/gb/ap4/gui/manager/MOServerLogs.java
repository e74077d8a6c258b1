/*
 * Groups a server's log views under one node with three children: standard, by device and by user.
 * updateLogs takes a response and hands each matching section to the child it belongs to.
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.GuiUtil;

import java.util.Iterator;

public class MOServerLogs extends MOServerAttribute {

    /**
     * These constants index x_logs, so they must follow the array order built in the constructor.
     */
    private static int SERVER_LOGS_STANDARD = 0;
    private static int SERVER_LOGS_BY_DEVICE= 1;
    private static int SERVER_LOGS_BY_USER  = 2;

    public MOServerLogs(MOServer server) {
        super(server);
        x_logs = new MOServerLogsBase[]{
            new MOServerLogsStandard(server),
            new MOServerLogsByDevice(server),
            new MOServerLogsByUser(server)
        };
        for (int i = 0; i < x_logs.length; i++) {
            add(x_logs[i]);
        }
    }    
            
    protected void init() {
        x_rightPanelId = "CommonPanel";
        x_panelIcon = GuiUtil.loadImage("pic48x48/notebook_edit.png");
        x_treeIcon = GuiUtil.loadImage("pic24x24/notebook_edit.png");
        x_treeText = "Server logs";
    }
        
    /**
     * Elements other than tag 781 are ignored whole; inside, unknown child tags are skipped.
     */
    public void updateLogs(BxmlElement respond){
        if (respond.getTagId() == 781) {
            Iterator it = respond.getChildIterator();
            while (it.hasNext()) {
                BxmlElement e = (BxmlElement) it.next();
                if (e.getTagId() == 782) {
                    x_logs[SERVER_LOGS_STANDARD].updateLogs(e);
                }
                else if(e.getTagId() == 783){
                    x_logs[SERVER_LOGS_BY_USER].updateLogs(e);
                }
                else if(e.getTagId() == 784){
                    x_logs[SERVER_LOGS_BY_DEVICE].updateLogs(e);
                }
            }
        }                
    }
    
    /**
     * The null initializer runs right after the super call, before the constructor body assigns
     * the array, so it does not wipe it.
     */
    private MOServerLogsBase[] x_logs = null;
    
}
