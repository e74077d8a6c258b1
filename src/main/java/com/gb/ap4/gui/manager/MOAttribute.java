/*
 * Abstract tree-node base whose constructor calls the subclass's init to fill in the panel id,
 * tree text and icons that the getters return. The fields start as empty strings and nulls, so a
 * subclass only sets what it needs.
 */
package com.gb.ap4.gui.manager;

import javax.swing.ImageIcon;

public abstract class MOAttribute extends ManagementObject{

	/**
	 * init runs during superclass construction, after these fields are initialised but before any
	 * subclass field initialisers run. Anything init stores in a subclass field with an
	 * initialiser would therefore be overwritten.
	 */
	public MOAttribute(){
		init();
	}
	
	public ImageIcon getPanelIcon() {
		return x_panelIcon;
	}

	public String getRightPanelId() {
		return x_rightPanelId;
	}

	public ImageIcon getTreeIcon() {
		return x_treeIcon;
	}

	public String getTreeText() {
		return x_treeText;
	}

	
	protected abstract void init();

	protected String x_rightPanelId = "";
	protected ImageIcon x_panelIcon = null;
	protected ImageIcon x_treeIcon = null;
	protected String x_treeText = "";
}
