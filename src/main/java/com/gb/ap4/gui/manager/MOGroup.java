/*
 * Named group of MOServer nodes that can be built from a Bxml element and written back to one. The
 * name is stored under tag 85, and the servers sit as children of a tag-707 element, all inside a
 * tag-706 element. The group icons are loaded on first use and cached in static fields, so every
 * group shares them.
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.GuiUtil;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.tree.MutableTreeNode;

public class MOGroup extends ManagementObject {
	public MOGroup(BxmlElement el, StrConversionEnv env){
		// Creates the server vector before any server is added.
		init();
		setName(el.getElementDataAsString(85, 0, env));
		// Each child of the tag-707 element becomes one MOServer, in element order.
		Iterator it = el.getElement(707, 0).getChildIterator();
		while(it.hasNext()){
			BxmlElement servel = (BxmlElement) it.next();
			addServer(new MOServer(servel,env));
		}
	}

	public MOGroup(String name){
		init();
		x_name = name;
	}

	/**
	 * Mirrors the element constructor, so its output can be read back into an equal group.
	 */
	public BxmlElement getBxml(StrConversionEnv env){
		BxmlElement ret = new BxmlElement(706);
		ret.addChild(85,getName(),env);
		BxmlElement el = ret.addChild(707);
		
		for(Iterator it = getServersIterator(); it.hasNext();){
			el.addChild(((MOServer)it.next()).getBxml(env));
		}

		return ret;
	}

	public ImageIcon getPanelIcon() {
		if(xsPanelIcon == null){
			xsPanelIcon = GuiUtil.loadImage("pic48x48/server_earth.png");
		}
		return xsPanelIcon;
	}

	public String getRightPanelId() {
		return "CommonPanel";
	}

	public javax.swing.ImageIcon getTreeIcon() {
		if(xsTreeIcon == null){
			xsTreeIcon = GuiUtil.loadImage("pic24x24/server_earth.png");
		}
		return xsTreeIcon;
	}

	public String getTreeText() {
		return getName();
	}

	public String getName() {
		return x_name;
	}

	public void setName(String txt) {
		x_name = txt;
	}
	
	public void addServer(MOServer server){
		x_servers.add(server);
	}
	
	public void removeServer(MOServer server){
		x_servers.remove(server);
	}

	public Iterator getServersIterator() {
		return x_servers.iterator();
	}
	
	void init(){
		x_servers = new Vector();
		x_name = null;
	}
	
	/**
	 * Compares names ignoring case and skips originalServer by identity, so a server keeps its own
	 * name without conflict. For example, "Main" against another server named "main" returns true.
	 * name must not be null.
	 */
	public boolean isServerExists(MOServer originalServer, String name) {
		for(int i =0; i<x_servers.size(); i++){
			MOServer server = (MOServer)x_servers.elementAt(i);
			if(originalServer != server){
				if(name.equalsIgnoreCase(server.getName()))
					return true;
			}
		}
		return false;
	}
	
	public int getServersCount(){
		return x_servers.size();
	}
	
	public MutableTreeNode getServer(int i) {
		return (MutableTreeNode) x_servers.get(i);
	}
	
	
	/**
	 * Shared by all groups and loaded only once.
	 */
	static ImageIcon xsPanelIcon = null;
	static ImageIcon xsTreeIcon = null;

	String x_name;
	Vector x_servers;
}
