/*
 * Defines the fixed set of script event handlers as constants, each with a name and the argument
 * names its handler takes, and turns them into handler source text. Each constructor call
 * registers the new instance in a static map keyed by name, which getByName reads. OnClose,
 * OnLoad, OnTimer and OnActivate are each declared twice with different arguments; because later
 * registrations replace earlier ones, getByName returns ONCLOSE1, ONLOAD1, ONTIMER1 and
 * ONACTIVATE1, and the other four are reachable only through their fields.
 */
package com.gb.ap4.types;

import java.util.HashMap;
import java.util.Map;

public class EventDescriptor
{
	String x_name;
	String [] x_funcArg;
	private EventDescriptor(String name, String[] funcArg)
	{
		x_name = name;
		x_funcArg = funcArg;
		// Registration happens during static initialization, in declaration order.
		xs_events.put(name, this);
	}
	
	public String toString(){return x_name;}
	public String getName(){return x_name;}
	public String[] getFuncArg(){return x_funcArg;}	
	
	/**
	 * For ONACTIVATE this yields "handler OnActivate(form, ctrl, tabId)"; an empty argument list,
	 * as for ONINTERRUPT, yields "handler OnInterrupt()".
	 */
	public String getFunctionHeader()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("handler").append(' ').append(x_name).append("(");
		for(int i = 0; i < x_funcArg.length; i++)
		{
			if(i > 0)
				buffer.append(", ");
			buffer.append(x_funcArg[i]);
		}
		buffer.append(")");
		return buffer.toString();
	}
	
	public String getFunctionPrototype()
	{
		// Adds a default body; for ONWAKEUP the result is "handler OnWakeUp(){" then a line
		// "\treturn WVM_NOT_HANDLED;", then "}" and a trailing newline.
		return getFunctionHeader()+"{"+"\n\treturn WVM_NOT_HANDLED;\n}\n";
	}
	
	/**
	 * Returns null for an unknown name, and the last-declared descriptor for a name declared
	 * twice.
	 */
	public static EventDescriptor getByName(String name)
	{
		return (EventDescriptor)xs_events.get(name);
	}
	
	
	// must be initialized before the descriptors below, which register themselves here
	private static Map xs_events = new HashMap();
	
	public static final EventDescriptor ONCLOSEUP = new EventDescriptor("OnCloseUp",new String[]{"form", "ctrl"});
	public static final EventDescriptor ONDROPDOWN = new EventDescriptor("OnDropDown",new String[]{"form", "ctrl"});
	public static final EventDescriptor ONEDITCHANGE = new EventDescriptor("OnEditChange",new String[]{"form", "ctrl"});
	public static final EventDescriptor ONACTIVATE = new EventDescriptor("OnActivate",new String[]{"form", "ctrl","tabId"});
	public static final EventDescriptor ONCHANGE = new EventDescriptor("OnChange",new String[]{"form", "ctrl"});
	public static final EventDescriptor ONCLICK = new EventDescriptor("OnClick",new String[]{"form", "ctrl"});
	public static final EventDescriptor ONCLOSE0 = new EventDescriptor("OnClose",new String[]{});
	public static final EventDescriptor ONCLOSE1 = new EventDescriptor("OnClose",new String[]{"form"});
	public static final EventDescriptor ONHSCROLL = new EventDescriptor("OnHScroll",new String[]{"form", "ctrl"});
	public static final EventDescriptor ONINTERRUPT = new EventDescriptor("OnInterrupt",new String[]{});
	public static final EventDescriptor ONKILLFOCUS = new EventDescriptor("OnKillFocus",new String[]{"form", "ctrl"});
	public static final EventDescriptor ONLOAD0= new EventDescriptor("OnLoad",new String[]{});
	public static final EventDescriptor ONLOAD1= new EventDescriptor("OnLoad",new String[]{"form"});
	public static final EventDescriptor ONNOTIFY = new EventDescriptor("OnNotify",new String[]{"form", "ctrl","nCode"});
	public static final EventDescriptor ONTIMER0 = new EventDescriptor("OnTimer",new String[]{"form", "timerID"});
	public static final EventDescriptor ONUPDATE = new EventDescriptor("OnUpdate",new String[]{"form", "retCode"});
	public static final EventDescriptor ONUSERMESSAGE = new EventDescriptor("OnUserMessage",new String[]{"form", "msgID","args"});
	public static final EventDescriptor ONVSCROLL = new EventDescriptor("OnVScroll",new String[]{"form", "ctrl"});
	public static final EventDescriptor ONSELCHANGE = new EventDescriptor("OnSelChange",new String[]{"form", "ctrl"});
	public static final EventDescriptor ONSETFOCUS = new EventDescriptor("OnSetFocus",new String[]{"form", "ctrl"});
	public static final EventDescriptor ONSTATECHANGE = new EventDescriptor("OnStateChange",new String[]{"form", "ctrl"});
	
	public static final EventDescriptor ONBARCODESCAN = new EventDescriptor("OnBarcodeScan",new String[]{"oForm", "strBarcode"});
	public static final EventDescriptor ONACTIVERECORDCHANGE = new EventDescriptor("OnActiveRecordChange",new String[]{"oRecord"});
	public static final EventDescriptor ONCRADLE = new EventDescriptor("OnCradle",new String[]{"bOnOff"});
	public static final EventDescriptor ONWAKEUP = new EventDescriptor("OnWakeUp",new String[]{});
	public static final EventDescriptor ONMENUSELECT = new EventDescriptor("OnMenuSelect",new String[]{"iSelectedID"});
	/**
	 * Replaces ONTIMER0 in the name map.
	 */
	public static final EventDescriptor ONTIMER1 = new EventDescriptor("OnTimer",new String[]{"iTimerID"});
	public static final EventDescriptor ONIMAGECAPTURE = new EventDescriptor("OnImageCapture",new String[]{"oForm", "oImage"});
	/**
	 * Replaces ONACTIVATE in the name map.
	 */
	public static final EventDescriptor ONACTIVATE1 = new EventDescriptor("OnActivate",new String[]{"oForm", "iNewTabID", "iPrevTabID"});
	
	public static final EventDescriptor ONKEYDOWN = new EventDescriptor("OnKeyDown",new String[]{"oForm", "iChr", "iShiftStatus"});
	public static final EventDescriptor ONKEYUP = new EventDescriptor("OnKeyUp",new String[]{"oForm", "iChr", "iShiftStatus"});
	public static final EventDescriptor ONHTTPEVENT = new EventDescriptor("OnHttpEvent",new String[]{"oForm", "iErrCode"});
	
}
