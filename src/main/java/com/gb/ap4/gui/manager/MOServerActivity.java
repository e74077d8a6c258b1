/*
 * Keeps the latest activity snapshot of one server, decoded from a response element by
 * setCurrentActivity and read back for display. getCurrentActivity formats memory, time and uptime
 * as text only after a response has been accepted, while the command rows and request lines are
 * exposed as vectors.
 */
package com.gb.ap4.gui.manager;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.bxml.BxmlElement;
import com.gb.ap4.common.util.GuiUtil;
import com.gb.ap4.common.util.TimeUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class MOServerActivity extends MOServerAttribute {
	
	//=========================================================================
	//	Private members
	//=========================================================================
	
	private boolean x_activitySet;
	private long    x_freeMemory;
	private long    x_totalMemory;
	private long    x_upTime;
	private long    x_time;
	
	private Vector  x_commandLog; //log of executed commands
	private Vector  x_requestsLog; //log of requests
	
	//=========================================================================
	//	Public methods
	//=========================================================================
	
	public MOServerActivity(MOServer server){
		super(server);
	}
	
	protected void init(){
		x_rightPanelId = "ServerActivity";
		x_panelIcon = GuiUtil.loadImage("pic48x48/data_information.png");
		x_treeIcon  = GuiUtil.loadImage("pic24x24/data_information.png");
		x_treeText = "Current activity";
	}
	

	/**
	 * Returns an empty string until a response with tag 743 has been processed; x_time is read as
	 * epoch milliseconds by Date.
	 */
	public String getCurrentActivity(){
		if(!x_activitySet) return "";
		StringBuffer buf = new StringBuffer();
		buf.append("Free memory: ").append(x_freeMemory).append(" bytes\n");
		buf.append("Total memory: ").append(x_totalMemory).append(" bytes\n");
		buf.append("Server Time: ").append(new Date(x_time).toString()).append("\n");
		buf.append("Up Time: ").append(TimeUtil.getUptimeString(x_upTime));
		return buf.toString();
	}
	
	
	public void setCurrentActivity(BxmlElement respond){
		// Any other tag is ignored and leaves every earlier value, including the activity flag, as
		// it was.
		if(respond.getTagId() != 743) return;
		// The command log is replaced on each accepted response, while the requests log below is
		// created once and appended to, so its lines accumulate across responses.
		x_commandLog = new Vector();
		Iterator it = respond.getChildIterator();
		while(it.hasNext()){
			BxmlElement el = (BxmlElement)it.next();
			if(el.getTagId() == 747){
				setTime(el.getDataAsLong(StrConversionEnv.SCE_CLIENT));
				continue;
			}
			if(el.getTagId() == 712){
				setUpTime(el.getDataAsLong(StrConversionEnv.SCE_CLIENT));
				continue;
			}
			if(el.getTagId() == 748){
				setTotalMemory(el.getDataAsLong(StrConversionEnv.SCE_CLIENT));
				continue;
			}
			if(el.getTagId() == 749){
				setFreeMemory(el.getDataAsLong(StrConversionEnv.SCE_CLIENT));
				continue;
			}
			if(el.getTagId() == 751){
				Iterator csit = el.getChildIterator();
				while(csit.hasNext()){
					BxmlElement csel = (BxmlElement)csit.next();
					if(csel.getTagId() == 138){
						Vector rowData = new Vector();
						int id = csel.getElementDataAsInteger(84,0,StrConversionEnv.SCE_CLIENT);
						String name = csel.getElementDataAsString(85,0,StrConversionEnv.SCE_CLIENT);
						int counter = csel.getElementDataAsInteger(753,0,StrConversionEnv.SCE_CLIENT);
						long totalTime = csel.getElementDataAsLong(754,0,StrConversionEnv.SCE_CLIENT);
						// Double division does not throw: a counter of 0 gives Infinity or NaN
						// here. Example: counter 4 and totalTime 200 give averageTime 50.0 and
						// averageSpeed 1000*4/200 = 20.0.
						double averageTime = (double)totalTime/(double)counter;
						double averageSpeed = 1000d*(double)counter/(double)totalTime;
						// Each row holds six cells in this order: tag text for ids below 1000 or
						// an empty string, name, counter, total time, average time and average
						// speed.
						rowData.add(id<1000 ? BxmlC.getTag(id) : "");
						rowData.add(name);
						rowData.add(new Integer(counter));
						rowData.add(new Long(totalTime));
						rowData.add(new Double(averageTime));
						rowData.add(new Double(averageSpeed));
						x_commandLog.add(rowData);
					}
				}
				continue;
			}
			if(el.getTagId() == 755){
				Iterator rit = el.getChildIterator();
				while(rit.hasNext()){				
					BxmlElement rel = (BxmlElement)rit.next();
					// Created only when a 755 element has a child, so getRequestsLog stays null
					// otherwise.
					if(x_requestsLog == null) x_requestsLog = new Vector();
					x_requestsLog.add(rel.getDataAsString(StrConversionEnv.SCE_CLIENT));
				}
			}
		}		
		// Set even when the response had no recognised children, so memory and time fields may
		// still hold 0.
		x_activitySet = true;
	}
	
	/**
	 * Null until the first accepted response.
	 */
	public Vector getCommandsLog(){
		return x_commandLog;
	}
	public Vector getRequestsLog(){
		return x_requestsLog;
	}

	private void setFreeMemory(long freeMemory){
		x_freeMemory = freeMemory;
	}

	private void setTotalMemory(long totalMemory){
		x_totalMemory = totalMemory;
	}

	private void setUpTime(long upTime) {
		x_upTime = upTime;
	}
	
	private void setTime(long time){
		x_time = time;
	}

}
