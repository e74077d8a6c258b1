/*
 * Represents one log file entry read from a 591 element: its full name, time and size, plus text
 * data set later through setData. The tree label depends on the item type: default items show the
 * file name without path and extension, and extended items show connectivity or general.
 * getShortName applies the same path and extension stripping for grouping.
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.GuiUtil;

import java.util.Iterator;

public class MOServerLogsItem extends MOServerAttribute {
	//========================================
	//	public members
	//========================================
	
	public static final int LOGS_ITEM_TYPE_DEFAULT  = 0;
	public static final int LOGS_ITEM_TYPE_EXTENDED = 1;
	//========================================
	//	private members
	//========================================
	
	private long   x_time;
	private long   x_size;
	private String x_data;
	private String x_fullName;
	
	//========================================
	//	public methods
	//========================================
    
    public MOServerLogsItem(BxmlElement log, MOServer server){
        super(server);        
        buildFromBxml(log, LOGS_ITEM_TYPE_DEFAULT);
    }
    
    public MOServerLogsItem(BxmlElement log, MOServer server, int type){
        super(server);
        buildFromBxml(log, type);
    }
        
	
	protected void init(){
		x_rightPanelId = "LogData";
		x_panelIcon = GuiUtil.loadImage("pic48x48/scroll.png");
        x_treeIcon = GuiUtil.loadImage("pic24x24/scroll.png");
	}
	
    private void buildFromBxml(BxmlElement log, int type){
        // An element with any other tag leaves the name null, and time and size at 0.
        if(log.getTagId() == 591){
            Iterator itch = log.getChildIterator();
            while(itch.hasNext()){
                BxmlElement ech = (BxmlElement)itch.next();
                if(ech.getTagId() == 85){
                    x_fullName = ech.getDataAsString(StrConversionEnv.SCE_CLIENT);                    
                    if(type == LOGS_ITEM_TYPE_EXTENDED){
                        // The test matches _connectivity anywhere in the full name, including the
                        // directory part.
                        if(x_fullName.indexOf("_connectivity") != -1){
                            x_treeText = "connectivity";
                        }
                        else{
                            x_treeText = "general";
                        }
                    }
                    else{
                        // Strips the path up to the last backslash, then the extension. A name
                        // with no '.' keeps its whole text after the path.
                        x_treeText = x_fullName.substring(x_fullName.lastIndexOf('\\') + 1);
                        // Example: C:\logs\srv.2.log gives srv.2, since only the last dot starts
                        // the extension.
                        if(x_treeText.lastIndexOf('.') != -1) x_treeText = x_treeText.substring(0, x_treeText.lastIndexOf('.'));   
                    }
                }
                else if(ech.getTagId() == 682){
                    x_time = ech.getDataAsLong(StrConversionEnv.SCE_CLIENT);                    
                }
                else if(ech.getTagId() == 125){
                    x_size = ech.getDataAsLong(StrConversionEnv.SCE_CLIENT);
                }
            }
        }        
    }

	public String getFullName(){
		return x_fullName;
	}
	
	/**
	 * Returns the tree label, not the full name, so an extended item gives connectivity or
	 * general.
	 */
	public String getName(){
		return getTreeText();
	}
	public long getTime(){
		return x_time;
	}
	public long getSize(){
		return x_size;
	}
	/**
	 * Null until setData is called; nothing in this class fills it.
	 */
	public String getData() {
        return x_data;
    }

    public void setData(String data) {
        x_data = data;
    }

    /**
     * Given "C:\\logs\\srv_connectivity.log" with the flag set, this returns "srv". A name with
     * no '.' keeps its whole text after the path, and it throws on null.
     */
    public static String getShortName(String fullName,boolean removeConnectivityAttribute){
        // Only backslashes count as separators, so /var/log/srv.log becomes /var/log/srv.
        String shortName = fullName.substring(fullName.lastIndexOf('\\') + 1);
        if(shortName.lastIndexOf('.') != -1) shortName = shortName.substring(0, shortName.lastIndexOf('.'));
        if(removeConnectivityAttribute){
            // Cuts from the last occurrence onward, after the extension is gone:
            // a_connectivity_b.log becomes a_connectivity_b, then a.
            int idx = shortName.lastIndexOf("_connectivity");
            if(idx != -1) shortName = shortName.substring(0,idx);
        }
        return shortName;
    }
    
}
