/*
 * Builds a session from plain-text log lines. Each line passed to update either sets one session
 * field or, from the first command-start line onward, is forwarded to the command created most
 * recently.
 */
package com.gb.ap4.gui.manager.loganalyzer.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SessionLegacyItem extends SessionItem
{
	public SessionLegacyItem(String text)
	{
		x_date = getDateFrom(text);
	}

	public void update(String line, String time, String threadId)
	{
	    // Lines with the device id, command count, work time or user name return here and are not
	    // forwarded to the current command.
	    Matcher m = DeviceIDPattern.matcher(line);
		if (m.matches())
		{
			x_deviceId = m.group(1);
			return;
		}
	    m = NumberOfCommandsPattern.matcher(line);
		if (m.matches())
		{
			x_numberOfCommands = Integer.parseInt(m.group(1));
			return;
		}
	    m = SessionTimePattern.matcher(line);
		if (m.matches())
		{
			x_sessionTime = Integer.parseInt(m.group(1));
			return;
		}
	    m = UserNamePattern.matcher(line);
		if (m.matches())
		{
			x_userName = m.group(1);
			return;
		}
	    m = CommandIdxPattern.matcher(line);
		if (m.matches())
		{
			// A command-start line opens a new command stamped with the given time text and thread
			// id, and that same line is then passed to it. Lines that arrive before the first
			// command go nowhere.
			x_cmd = new CommandLegacyItem(time, threadId);
			add(x_cmd);
		}
		if (x_cmd != null)
			x_cmd.update(line);
	}

   	/**
   	 * Captures 16 characters, three then a hyphen then twelve, quoted in a line that must hold
   	 * nothing else.
   	 */
   	static Pattern DeviceIDPattern = Pattern.compile("DeviceID\\sis\\s\\'(.{3}-.{12})\\'");
   	static Pattern NumberOfCommandsPattern = Pattern.compile(".*Number\\sof\\scommands:\\s*(\\d*).*");
   	static Pattern SessionTimePattern = Pattern.compile(".*Work\\stime=(\\d*).*");
   	static Pattern CommandIdxPattern = Pattern.compile(".*processing\\scommand\\s#(\\d*).*CommandID=[^\\(]*\\((\\d*)\\).*");
   	static Pattern UserNamePattern = Pattern.compile(".*UserName=([^\\s]*).*");

	private CommandLegacyItem x_cmd = null;
}
