/*
 * Holds one managed server's connection details, refresh settings and status as a tree node whose
 * parent is a group. The first constructor fills it from a Bxml element, and getBxml writes the
 * same fields back, so the tag ids read there and written there must stay paired. The no-argument
 * constructor keeps only the defaults from init, which also creates four attribute objects kept in
 * a separate vector. Status picks the panel and tree icons.
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.GuiUtil;

import java.util.Vector;

import javax.swing.ImageIcon;

public class MOServer extends ManagementObject {
//=============================================================================
//	private members
//=============================================================================
	
	private String x_name;
	private String x_ip;
	private int x_port;
	private String x_username;
	private String x_pwd;
	/**
	 * Stays -1 when the refresh element is absent or has none of the four known children; types 0
	 * to 2 carry no time.
	 */
	private int x_dataRefreshType;  //data refresh type, 3 uses x_dataAutorefreshTime
	private int x_dataAutorefreshTime;
	private int x_status;  //running, paused, unknown
	private Vector x_attributes; //vector of MOServerAttribute objects
	
//=============================================================================
//	public static members
//=============================================================================	

	public static final int SERVER_STATUS_UNKNOWN = 0;
	public static final int SERVER_STATUS_RUNNING = 1;
	public static final int SERVER_STATUS_PAUSED = 2;
	
//=============================================================================
//	static members
//=============================================================================	

	static ImageIcon[] xsPanelIcon = {
		GuiUtil.loadImage("pic48x48/server_unknown.png"),
		GuiUtil.loadImage("pic48x48/server_ok.png"),
		GuiUtil.loadImage("pic48x48/server_forbidden.png")
	};
	
	/**
	 * Both icon arrays are indexed by status value, so their order must match the SERVER_STATUS
	 * constants 0, 1 and 2.
	 */
	static ImageIcon[] xsTreeIcon = {
		GuiUtil.loadImage("pic24x24/server_unknown.png"),
		GuiUtil.loadImage("pic24x24/server_ok.png"),
		GuiUtil.loadImage("pic24x24/server_forbidden.png")
	};

//=============================================================================
//	public methods
//=============================================================================
		public MOServer(BxmlElement el,StrConversionEnv env)
		{
			// Defaults come first, so any field the element does not set keeps its init value.
			init();
			setName(el.getElementDataAsString(85,0,env));
			setIp(el.getElementDataAsString(7,0,env));
			setPort(el.getElementDataAsInteger(8,0,env));
			setUsername(el.getElementDataAsString(9,0,env));
			setPwd(el.getElementDataAsString(10,0,env));
			BxmlElement dre = el.getElement(825,0);
			if(dre != null)
			{
				// The first known child present wins, checked in this order; if none is present
				// the type stays -1 from init.
				if(dre.getElementsCount(826) > 0)
					setDataRefreshType(0);
				else if(dre.getElementsCount(827) > 0)
					setDataRefreshType(1);
				else if(dre.getElementsCount(828) > 0)
					setDataRefreshType(2);
				else if(dre.getElementsCount(829) > 0)
				{
					setDataRefreshType(3);
					setDataAutorefreshTime(dre.getElementDataAsInteger(
						829,0,env));
				}
			}
		}
		
		public MOServer()
		{
			init();			
		}
		
		/**
		 * The cast throws ClassCastException if the parent is any other node type; a node with no
		 * parent gives null.
		 */
		public MOGroup getGroup(){
			return (MOGroup)getParent();
		}
		public void setGroup(MOGroup group){
			setParent(group);
		}
		
		public BxmlElement getBxml(StrConversionEnv env)
		{
			BxmlElement ret = new BxmlElement(6);
			ret.addChild(85,getName(), env);
			ret.addChild(7, getIp(), env);
			ret.addChild(8, getPort(), env);
			ret.addChild(9, getUsername(), env);
			ret.addChild(10, getPwd(), env);
			BxmlElement e = ret.addChild(825);
			// No default branch: for -1 or any other value the 825 element is written empty, which
			// the constructor reads back as -1 again.
			switch(getDataRefreshType())
			{
				case 0:
					e.addChild(826);
				break;
				case 1:
					e.addChild(827);
				break;
				case 2:
					e.addChild(828);
				break;
				case 3:
					e.addChild(829, getDataAutorefreshTime(), env);
				break;
			}
			return ret;
		}

public String getName(){return x_name;}
public void setName(String val){x_name = val;}

public String getIp(){return x_ip;}
public void setIp(String val){x_ip = val;}

public int getPort(){return x_port;}
public void setPort(int val){x_port = val;}

public String getUsername(){return x_username;}
public void setUsername(String val){x_username = val;}

public String getPwd(){return x_pwd;}
public void setPwd(String val){x_pwd = val;}

public int getDataRefreshType(){return x_dataRefreshType;}
public void setDataRefreshType(int i){x_dataRefreshType = i;}

public int getDataAutorefreshTime(){return x_dataAutorefreshTime;}
/**
 * Maps the stored time to an index: 30, 60, 120, 300 and 600 give 0 to 4, and any other value,
 * such as 45, gives 3, the index of 300.
 */
public int getDataAutorefreshTimeIdx(){
	switch(x_dataAutorefreshTime){
		case 30:
			return 0;
		case 60:
			return 1;
		case 120:
			return 2;
		case 300:
			return 3;
		case 600:
			return 4;
		default:
			return 3;
	}
}
public void setDataAutorefreshTime(int i){x_dataAutorefreshTime = i;}
/**
 * Inverse of the index mapping; an index outside 0 to 4 stores 300, so
 * setDataAutorefreshTimeIdx(7) followed by the index getter gives 3.
 */
public void setDataAutorefreshTimeIdx(int i){
	switch(i){
		case 0:
			x_dataAutorefreshTime = 30;
			break;
		case 1:
			x_dataAutorefreshTime = 60;
			break;
		case 2:
			x_dataAutorefreshTime = 120;
			break;
		case 3:
			x_dataAutorefreshTime = 300;
			break;
		case 4:
			x_dataAutorefreshTime = 600;
			break;
		default:
			x_dataAutorefreshTime = 300;
			break;
	}
	
}

public synchronized void setStatus(int newStatus){
	x_status = newStatus;
}
public synchronized int getStatus(){
	return x_status;
}


/**
 * Only 1 and 2 index the array directly; 0, negative or larger values such as 5 fall back to the
 * unknown icon.
 */
public ImageIcon getPanelIcon(){
	if(SERVER_STATUS_UNKNOWN<x_status && x_status<=SERVER_STATUS_PAUSED)
		return xsPanelIcon[x_status];
	else
		return xsPanelIcon[SERVER_STATUS_UNKNOWN];
}

public String getRightPanelId(){
	return "CommonPanel";
}

public ImageIcon getTreeIcon(){
	if(SERVER_STATUS_UNKNOWN<x_status && x_status<=SERVER_STATUS_PAUSED)
		return xsTreeIcon[x_status];
	else
		return xsTreeIcon[SERVER_STATUS_UNKNOWN];
}

public String getTreeText(){
	return getName();
}
		
/**
 * Called by both constructors; calling it again resets every field and replaces the attribute
 * vector with four fresh attributes.
 */
public void init(){
	x_name = "";
	x_ip = "";
	x_port = -1;
	x_username = "";
	x_pwd = "";
	x_status = SERVER_STATUS_UNKNOWN;
	x_attributes = new Vector();
	x_dataRefreshType = -1;
	x_dataAutorefreshTime = 300;
	addAttribute(new MOServerActivity(this));
	addAttribute(new MOServerLogs(this));
	addAttribute(new MOServerSettings(this));
	addAttribute(new MOActivityLog(this));
}

/**
 * Adds to the vector only; no tree child is added here.
 */
private void addAttribute(MOServerAttribute attribute){
	x_attributes.add(attribute);
}

public Vector getAttributes(){
	return x_attributes;
}


}
