/*
 * Log node that groups the by-device section of server logs by short file name, labelled "By
 * device" in the tree.
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.util.GuiUtil;

public class MOServerLogsByDevice extends MOServerLogsExt {
    public MOServerLogsByDevice(MOServer server) {
        super(server);
    }

    protected void init() {
        x_rightPanelId = "CommonPanel";
        x_panelIcon = GuiUtil.loadImage("pic48x48/mda.png");
        x_treeIcon = GuiUtil.loadImage("pic24x24/mda.png");
        x_treeText = "By device";
    }
}
