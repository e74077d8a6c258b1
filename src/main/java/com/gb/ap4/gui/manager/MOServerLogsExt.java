/*
 * Builds a two-level log list: entries are grouped by short file name with any _connectivity
 * suffix removed, and each group node holds the extended items for that name.
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.GuiUtil;

import java.util.HashMap;
import java.util.Iterator;

public class MOServerLogsExt extends MOServerLogsBase {
    
    private HashMap x_logItems;
    
    public MOServerLogsExt(MOServer server){
        super(server);
    }
    
    protected void init(){
        x_rightPanelId = "CommonPanel";
        x_panelIcon = GuiUtil.loadImage("pic48x48/scroll.png");
        x_treeIcon = GuiUtil.loadImage("pic24x24/scroll.png");
    }
    
    public void updateLogs(BxmlElement logs){
        removeAllChildren();
        x_logsCount = 0;
        // The name map is rebuilt along with the children, so groups never carry over between
        // updates.
        x_logItems = new HashMap();
        Iterator it = logs.getChildIterator();
        while(it.hasNext()){
            BxmlElement e = (BxmlElement)it.next();
            if(e.getTagId() == 591){
                String name = e.getElementDataAsString(85,0,StrConversionEnv.SCE_CLIENT);
                // Example: C:\logs\srv.log and C:\logs\srv_connectivity.log both map to group srv,
                // holding items labelled general and connectivity.
                name = MOServerLogsItem.getShortName(name, true);
                MOServerLogsDual logItem = null;
                if(x_logItems.containsKey(name)){
                    logItem = (MOServerLogsDual)x_logItems.get(name);                    
                }
                else{
                    logItem = new MOServerLogsDual(getServer(),name);
                    x_logItems.put(name, logItem);
                    add(logItem);
                }
                if(logItem != null) {
                    logItem.add(new MOServerLogsItem(e,getServer(),MOServerLogsItem.LOGS_ITEM_TYPE_EXTENDED));
                    // Counts items, not groups, so two files in one group add 2 to the label
                    // count.
                    x_logsCount++;
                }
            }            
        }
    }
}
