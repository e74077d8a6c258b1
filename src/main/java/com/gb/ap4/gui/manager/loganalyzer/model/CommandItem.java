/*
 * Holds one command run within a session and turns it into a table row whose columns follow the
 * headers from getTableFields. The inherited array constructor takes the start time from the first
 * string and then calls buildFromCsv with the second, which reads the numeric fields from fixed
 * column positions defined in LogItem. The end time is the start time plus a positive duration,
 * here and in SessionItem.getLastCommandEndTime.
 */
package com.gb.ap4.gui.manager.loganalyzer.model;

import com.Ostermiller.util.CSVParser;
import com.gb.ap4.common.bxml.BxmlC;
import com.gb.ap4.common.util.StrUtil;
import com.gb.ap4.gui.manager.common.DateTimeRenderer;

import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.Vector;

import javax.swing.table.DefaultTableCellRenderer;

public class CommandItem extends LogItem
{
	public static String[] getTableFields() { return xs_tableFields; } 
		
	public static int getCellRendererCount() { return xs_cellRenderer.length; }

	public static DefaultTableCellRenderer getCellRenderer(int index)
	{
		// Only the Start and End columns have a renderer, so any index from 2 upward gets null.
		return index < xs_cellRenderer.length? xs_cellRenderer[index]: null;
	}

	public CommandItem()
	{}
	
	public CommandItem(String []csvStr)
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
	        
	        // Each field comes from a fixed position in one CSV line, and the thread id column is
	        // optional: it is left empty when the line has fewer than ten fields. Fields set here
	        // must not get initializers in this class, because initializers run after the LogItem
	        // constructor has called this method and would overwrite the parsed values.
	        x_commandIdx = StrUtil.getInt(v[COL_COMMAND_IDX]);
	        x_incomingDataSize = StrUtil.getInt(v[COL_INCOMING_DATA_SIZE]);
	        x_outgoingDataSize = StrUtil.getInt(v[COL_OUTGOING_DATA_SIZE]);
	        x_commandId = StrUtil.getInt(v[COL_COMMAND_ID]);
	        x_resultId = StrUtil.getInt(v[COL_RESULT_ID]);
	        x_duration = StrUtil.getLong(v[COL_PROCESSING_TIME]);
	        x_threadId = v.length > COL_THREAD_ID? v[COL_THREAD_ID]: "";
    	}
    	catch (IOException ex)
    	{
    		ex.printStackTrace();
    	}
	}
	
	public long getCommandDuration()
	{
		return x_duration;
	}
	
	public long getCommandEndTime()
	{
		// A duration of zero or less counts as unknown, so the end equals the start; with a start
		// of 5000 ms and a duration of 250, the end is 5250.
		if (x_duration > 0)
			return x_date.getTime() + x_duration;

		return x_date.getTime();
	}

	public Vector toVector()
	{
		Vector result = new Vector();
		
		result.add(x_date);
		// Values follow the order of xs_tableFields, and End and Duration stay empty strings
		// unless a positive duration was parsed.
		if (x_duration > 0)
		{
			result.add(new Date(x_date.getTime() + x_duration));
			result.add(x_duration);
		}
		else
		{
			result.add("");
			result.add("");
		}
		
		result.add(x_commandIdx);
		result.add(x_commandId > 0? BxmlC.getTag(x_commandId): "");
		result.add(x_resultId > 0? BxmlC.getTag(x_resultId): "");
		// Sizes of zero or less show as 0, so the InBytes and OutBytes columns always hold
		// numbers.
		result.add(x_incomingDataSize > 0? x_incomingDataSize: new Integer(0));
		result.add(x_outgoingDataSize > 0? x_outgoingDataSize: new Integer(0));
		result.add(StrUtil.getValidString(x_threadId));
		
		return result;	
	}
	
	public int getCommandIdx() { return x_commandIdx; }
	public void setCommandIdx(int idx) { x_commandIdx = idx;  }
	public int getCommandId() { return x_commandId; }	
	public int getIncomingDataSize() {return x_incomingDataSize; }
	public int getOutgoingDataSize() {return x_outgoingDataSize; }
	public String getThreadId() { return x_threadId; }
	
	public String getIncomingTransactionName() { return x_incomingTransactionName; }
	public void setIncomingTransactionName(String val) { x_incomingTransactionName = val; }
	
	public String getOutgoingTransactionName() { return x_outgoingTransactionName; }
	public void setOutgoingTransactionName(String val) { x_outgoingTransactionName = val; }
	
	protected int x_commandIdx;
	protected int x_incomingDataSize;
	protected int x_outgoingDataSize;
	protected int x_commandId;
	protected int x_resultId;
	protected long x_duration;
	protected String x_incomingTransactionName = null; 
	protected String x_outgoingTransactionName = null;
	protected String x_threadId;
	
	private static final String [] xs_tableFields = { "Start", "End", "Duration", "CommandIdx", "Name", "Result", "InBytes", "OutBytes", "Client Thread Id" };
	/**
	 * Date renderers for the Start and End columns only.
	 */
	private static final DefaultTableCellRenderer[] xs_cellRenderer = { new DateTimeRenderer(), new DateTimeRenderer() };
}
