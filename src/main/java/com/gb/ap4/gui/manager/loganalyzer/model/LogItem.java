/*
 * Common base for log rows: it holds the start date and the column layout of the CSV record that
 * subclasses parse. The array constructor expects the timestamp text at index 0 and the record at
 * index 1. It sets the date first and then hands the record to the subclass's buildFromCsv.
 */
package com.gb.ap4.gui.manager.loganalyzer.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LogItem 
{
	public LogItem()
	{}
	
	public LogItem(String []csvStr)
	{
		x_date = getDateFrom(csvStr[0]);
		buildFromCsv(csvStr[1]);
	}

	protected abstract void buildFromCsv(String csvStr);

	protected static Date getDateFrom(String text)
	{
		Date time = new Date();
		try
		{
			if (text != null)
			{
	    	   	// The format MM/dd/yyyy HH:mm:ss.SSS is exactly 23 characters long, so only the
	    	   	// first 23 are parsed. Null text, text shorter than 23 characters or an unparsable
	    	   	// prefix leaves the current time as the result.
	    	   	String regex = "(.{23}).*";
	    		Pattern pattern = Pattern.compile(regex);
	    	    Matcher matcher = pattern.matcher(text);
	    	    if (matcher.matches())
	    	    {
	    	    	String timeStr = matcher.group(1);
	    	    	SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss.SSS");
	    			time = dateFormat.parse(timeStr);
	    	    }
			}
		}
		catch (ParseException ex)
		{
			ex.printStackTrace();
		}
		
		return time;
	}

	protected static String getPositiveNumberStr(long value) 
	{
		if (value < 0)
			return "";
		
		return Long.toString(value);
	}

	public Date getDate() { return x_date; }
	public void setDate(Date dt) { x_date = dt; }
	public void setDate(long dt) { x_date = new Date(dt); }
	
	/**
	 * Column positions within one CSV record; session rows and command rows read different columns
	 * of the same layout.
	 */
	protected static final int COL_COMMAND_IDX = 0;
	protected static final int COL_NUMBER_OF_COMMANDS = 1;
	protected static final int COL_DEVICE_ID = 2;
	protected static final int COL_INCOMING_DATA_SIZE = 3;
	protected static final int COL_OUTGOING_DATA_SIZE = 4;
	protected static final int COL_COMMAND_ID = 5;
	protected static final int COL_RESULT_ID = 6;
	protected static final int COL_PROCESSING_TIME = 7;
	protected static final int COL_SESSION_TIME = 8;
	protected static final int COL_THREAD_ID = 9;
	protected static final int COL_USER_NAME = 10;

	protected Date x_date;
}
