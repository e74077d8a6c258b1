/*
 * Holds one session, parsed from a timestamp plus a CSV record, together with the commands run
 * during it, and renders it as a table row for the headers from getTableFields. Commands are
 * appended with add. The row's byte totals and the last command's end time are computed from that
 * list rather than taken from the record. The session end comes from the parsed session time when
 * it is positive, and otherwise from an end time given through setSessionEndTime.
 */
package com.gb.ap4.gui.manager.loganalyzer.model;

import com.Ostermiller.util.CSVParser;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.common.util.Util;
import com.gb.ap4.gui.manager.common.DateTimeRenderer;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.table.DefaultTableCellRenderer;

public class SessionItem extends LogItem
{
	public static String[] getTableFields() { return xs_tableFields; } 
		
	public static int getCellRendererCount() { return xs_cellRenderer.length; }

	public static DefaultTableCellRenderer getCellRenderer(int index)
	{
		return index < xs_cellRenderer.length? xs_cellRenderer[index]: null;
	}

	public SessionItem()
	{}
	
	public SessionItem(String []csvStr)
	{
		super(csvStr);
		
	}
	
	@Override
	protected void buildFromCsv(String csvStr)
	{
    	try
    	{
	    	CSVParser p = new CSVParser(new StringReader(csvStr));
	        String v[] = p.getLine();
	        // Device id, command count and session time come from fixed columns, and the user name
	        // column is optional: it is empty when the record has fewer than eleven fields. Fields
	        // set here must stay without initializers, because those run after the LogItem
	        // constructor has called this method.
	        x_deviceId = v[COL_DEVICE_ID];
	        x_sessionTime = StrUtil.getLong(v[COL_SESSION_TIME]);
	        x_numberOfCommands = StrUtil.getInt(v[COL_NUMBER_OF_COMMANDS]);
	        x_userName = v.length > COL_USER_NAME? v[COL_USER_NAME]: "";
    	}
    	catch (IOException ex)
    	{
    		ex.printStackTrace();
    	}
	}
	
	public void add(CommandItem cmd) { x_commands.add(cmd); }

	
	public Vector toVector()
	{
		Vector result = new Vector();
		
		result.add(x_date);
		result.add(StrUtil.getValidString(x_deviceId));
		result.add(StrUtil.getValidString(x_userName));
		result.add(x_numberOfCommands);
		result.add(getIncomingDataSize());
		result.add(getOutgoingDataSize());
		// Session time takes priority over an explicit end time. With a start of 1000 and an end
		// time of 4000, the row shows that end as a date and the duration as the string "3000".
		if (x_sessionTime > 0)
		{
			result.add(new Date(x_date.getTime() + x_sessionTime));
			result.add(x_sessionTime);
		}
		else if (x_sessionEndTime != -1)
		{
			result.add(new Date(x_sessionEndTime));
			result.add(Long.toString(x_sessionEndTime - x_date.getTime()));
		}
		else
		{
			result.add("");
			result.add("");
		}
		
		return result;	
	}

	public Date getDate() { return x_date; }
	public String getDeviceId() { return x_deviceId; }
	public String getUserName() { return x_userName; }
	public void setUserName(String name) { x_userName = name; }
	public long getIncomingDataSize() 
	{
		long inBytes = 0;
		Iterator<CommandItem> iterator = x_commands.iterator();
		
		while (iterator.hasNext())
		{
			CommandItem cmd = iterator.next();
			// Sizes of zero or less add nothing to the total.
			inBytes += cmd.getIncomingDataSize() > 0? cmd.getIncomingDataSize(): 0;
		}
		return inBytes;
	}
	
	public long getOutgoingDataSize() 
	{
		long outBytes = 0;
		
		Iterator<CommandItem> iterator = x_commands.iterator();
		while (iterator.hasNext())
		{
			CommandItem cmd = iterator.next();
			outBytes += cmd.getOutgoingDataSize() > 0? cmd.getOutgoingDataSize(): 0;
		}
		return outBytes;
	}
	
	public List<CommandItem> getCommands()
	{
		// Returns the list itself, so changes made through it affect this session's totals and
		// lookups.
		return x_commands;
	}

	public long getSessionStartTime() { return x_date.getTime(); }

	public boolean isSessionSupported() 
	{
		int deviceType = Util.getDeviceType(getDeviceId());
		return deviceType != 1018;
	}

	public CommandItem findCommandById(int cmdId)
	{
		// Returns the first command with this id in insertion order, or null if none has it.
		Iterator<CommandItem> iterator = x_commands.iterator();

		while (iterator.hasNext())
		{
			CommandItem item = iterator.next();
			if (item.getCommandId() == cmdId)
				return item;
		}
		return null;
	}

	public void setNumberOfCommands(int val) { x_numberOfCommands = val; }

	public void setSessionEndTime(long val) { x_sessionEndTime = val; }
	
	public long getLastCommandEndTime()
	{
		if (x_commands.size() == 0)
			return x_date.getTime();
		
		// The command added last stands for the session's end; an empty list falls back to the
		// session start.
		CommandItem item = x_commands.get(x_commands.size() - 1);
		
		return item.getCommandEndTime();
	}

	protected String x_deviceId;
	protected int x_numberOfCommands;
	protected long x_sessionTime;
	/**
	 * A value of -1 means no end time was set.
	 */
	protected long x_sessionEndTime = -1;
	protected String x_userName;

	private List<CommandItem> x_commands = new ArrayList<CommandItem>();
	
	private static final String [] xs_tableFields = { "Session Started", "Device Id", "User Name", "Number of Commands", "InBytes", "OutBytes", "Session Ended", "Session Duration" };
	/**
	 * The array is sized to the header count but filled only at indexes 0 and 6, the start and end
	 * dates; the rest stay null.
	 */
	private static final DefaultTableCellRenderer[] xs_cellRenderer = new DefaultTableCellRenderer [xs_tableFields.length];
	
	static
	{
		xs_cellRenderer[0] = new DateTimeRenderer();
		xs_cellRenderer[6] = new DateTimeRenderer();
	}
}
