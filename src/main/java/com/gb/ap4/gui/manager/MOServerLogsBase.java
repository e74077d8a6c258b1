/*
 * Base for log list nodes: updateLogs rebuilds the children from a response, one log item per 591
 * element, and counts them for the tree label.
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.bxml.BxmlElement;

import java.util.Iterator;

public abstract class MOServerLogsBase extends MOServerAttribute {
    
    protected int x_logsCount = 0;
    
    public MOServerLogsBase(MOServer server){
        super(server);
       
    }
    
    /**
     * Clears children and count first, so each call shows only the latest list.
     */
    public void updateLogs(BxmlElement logs){
        removeAllChildren();
        x_logsCount = 0;
        Iterator it = logs.getChildIterator();
        while(it.hasNext()){
            BxmlElement e = (BxmlElement)it.next();
            if(e.getTagId() == 591){
                add(new MOServerLogsItem(e,getServer()));    
                x_logsCount++;
            }            
        }
    }
    
    public MOServerLogsItem getLogItem(int idx){
        return (MOServerLogsItem)getChildAt(idx);
    }

    public String getTreeText(){
        if(isRefreshed()){
            StringBuffer buf = new StringBuffer(x_treeText);
            
            // Example: 3 items give "Standard - 3 nodes", while 1 or 0 give the singular "node".
            buf.append(" - ").append(x_logsCount).append(" node").append(x_logsCount > 1 ? "s" : "");
            return buf.toString();
        }
            
        return x_treeText;
    }
}
