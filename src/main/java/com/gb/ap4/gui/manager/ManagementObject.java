/*
 * Base tree node for the manager view: subclasses supply the label, icons and right panel id, and
 * toString returns the label so a JTree shows it.
 */
package com.gb.ap4.gui.manager;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class ManagementObject extends DefaultMutableTreeNode {
	
	public abstract String getTreeText();
	
	public abstract ImageIcon getTreeIcon();
	
	public abstract ImageIcon getPanelIcon();
	
	public abstract String getRightPanelId();
	
	public String toString(){
		return getTreeText();
	}
	
	public boolean isEnabled(){
		return x_enabled;
	}

	public void setEnabled(boolean enabled){
		x_enabled = enabled;
	}
	
	public boolean isRefreshed() {
        return x_refreshed;
    }

    public void setRefreshed(boolean b) {
        x_refreshed = b;
    }

	/**
	 * A disabled node reports no children, hiding its subtree from callers that count through this
	 * method.
	 */
	public int getChildCount(){
		return x_enabled ? super.getChildCount() : 0;
	}
	
	
	private boolean x_refreshed = false;
	private boolean x_enabled = true; //for enabling/disabling tree node
	
}
