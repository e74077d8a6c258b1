/*
 * Log node for the by-user section of server logs, grouping entries by short file name under the
 * label "By user".
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.util.GuiUtil;

public class MOServerLogsByUser extends MOServerLogsExt {
    public MOServerLogsByUser(MOServer server) {
        super(server);
    }

    protected void init() {
        x_rightPanelId = "CommonPanel";
        x_panelIcon = GuiUtil.loadImage("pic48x48/user1_monitor.png");
        x_treeIcon = GuiUtil.loadImage("pic24x24/user1_monitor.png");
        x_treeText = "By user";
    }
}
