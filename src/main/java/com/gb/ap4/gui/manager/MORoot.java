/*
 * Root tree node labelled "Servers root" that shows the common panel, has no panel icon, and loads
 * its folder tree icon once into a static cache.
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.util.GuiUtil;

import javax.swing.ImageIcon;

public class MORoot extends ManagementObject {

	@Override
	public String getRightPanelId() {
		return "CommonPanel";
	}

	@Override
	public ImageIcon getTreeIcon() {
		if(xsTreeIcon == null){
			xsTreeIcon = GuiUtil.loadImage("pic24x24/folder.png");
		}
		return xsTreeIcon;
	}

	@Override
	public String getTreeText() {
		return "Servers root";
	}
	
	@Override 
	public ImageIcon getPanelIcon(){
		return null;
	}

	static ImageIcon xsTreeIcon = null;

}
