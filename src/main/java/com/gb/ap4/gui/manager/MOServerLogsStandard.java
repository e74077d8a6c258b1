/*
 * Log node for the standard section of server logs, listing each log as its own item under the
 * label "Standard".
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.util.GuiUtil;

public class MOServerLogsStandard extends MOServerLogsBase {
    public MOServerLogsStandard(MOServer server){
        super(server);
    }
    
    protected void init(){
        x_rightPanelId = "ServerLogsStandard";
        x_panelIcon = GuiUtil.loadImage("pic48x48/notebook.png");
        x_treeIcon = GuiUtil.loadImage("pic24x24/notebook.png");
        x_treeText = "Standard";
    }
}
