/*
 * Group node under a by-device or by-user view that holds the log items sharing one short name,
 * which becomes its tree text.
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.util.GuiUtil;

public class MOServerLogsDual extends MOServerAttribute {

    public MOServerLogsDual(MOServer server, String name) {
        super(server);
        x_treeText = name;
    }

    
    protected void init() {
        x_rightPanelId = "CommonPanel";
        x_panelIcon = GuiUtil.loadImage("pic48x48/scroll2.png");
        x_treeIcon = GuiUtil.loadImage("pic24x24/scroll2.png");
    }
}
