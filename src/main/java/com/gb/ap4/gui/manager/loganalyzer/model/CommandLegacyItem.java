/*
 * Builds a command from plain-text log lines rather than a CSV record. The constructor takes the
 * start time from the timestamp text along with a thread id, and each later line passed to update
 * fills in the index and id, the response size or the work time.
 */
package com.gb.ap4.gui.manager.loganalyzer.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandLegacyItem extends CommandItem
{
	public CommandLegacyItem(String text, String threadId)
	{
		x_date = getDateFrom(text);
		x_threadId = threadId;
	}

	public void update(String line)
	{
	    // The patterns are tried in order and the first full-line match sets its fields; a line
	    // that matches none changes nothing.
	    Matcher m = CommandIdxPattern.matcher(line);
		if (m.matches())
		{
			x_commandIdx = Integer.parseInt(m.group(1));
			x_commandId = Integer.parseInt(m.group(2));
			return;
		}
	    m = ResponsePattern.matcher(line);
		if (m.matches())
		{
			x_outgoingDataSize = Integer.parseInt(m.group(1));
			return;
		}
	    m = ProcessingTimePattern.matcher(line);
		if (m.matches())
		{
			x_duration = Integer.parseInt(m.group(1));
			return;
		}
	}

   	/**
   	 * The line must end right after the parenthesised numeric command id.
   	 */
   	static Pattern CommandIdxPattern = Pattern.compile(".*processing\\scommand\\s#(\\d*).*CommandID=[^\\(]*\\((\\d*)\\)");
   	static Pattern ResponsePattern = Pattern.compile("Sending\\sresponse:.+Datasize=(\\d*).*");
   	static Pattern ProcessingTimePattern = Pattern.compile(".*Work\\stime=(\\d*).*");
}
