/*
 * Tree node for a server's configuration, holding one SMServerConfig that setServerSettings fills
 * from a settings element using the client conversion environment.
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.GuiUtil;

public class MOServerSettings extends MOServerAttribute {
	
	//=========================================================================
	//	Private members
	//=========================================================================
	
	private SMServerConfig x_serverConfig = new SMServerConfig();
	
	
	//=========================================================================
	//	Public methods
	//=========================================================================
	
	public MOServerSettings(MOServer server){
		super(server);
	}
    
    protected void init(){
    	x_rightPanelId = "ServerConfig";
    	x_panelIcon = GuiUtil.loadImage("pic48x48/server_preferences.png");	
        x_treeIcon = GuiUtil.loadImage("pic24x24/server_preferences.png");
        x_treeText = "Server config";
    }

    public void setServerSettings(BxmlElement settings){
    	x_serverConfig.setBxml(settings, StrConversionEnv.SCE_CLIENT);
    }
    
    /**
     * Returns the same config object every time, since the field is never reassigned here, so
     * callers see later updates from setServerSettings.
     */
    public SMServerConfig getServerSettings(){
    	return x_serverConfig;
    }

}
