/*
 * Turns the one filter type chosen in the inherited FilterBasePanel into a SQL condition string.
 * getSupportedFilterTypes lists the offered types, and getSql switches on getFilterType to read
 * the matching inherited control. Text values go through quote, while command and result codes are
 * taken from the inherited Commands and Results tables and appended without quotes. The result is
 * either empty or a single parenthesised condition.
 */
package com.gb.ap4.gui.manager.panels;

import java.sql.Timestamp;
import java.util.Date;

public class SQLFilterPanel extends FilterBasePanel
{
	public SQLFilterPanel(FilterContainer cont)
	{
		super(cont);
	}

	/**
	 * getSql has a case for each listed type; a type added here without a matching case there
	 * yields the empty string.
	 */
	protected int[] getSupportedFilterTypes()
	{
		return new int[]
		{
			TYPE_ACTIVITY_DATE,
			TYPE_SOURCE_IP,
			TYPE_SERVER_IP,
			TYPE_DEVICE_ID,
			TYPE_CLIENT_VERSION,
			TYPE_USER,
			TYPE_CLIENT,
			TYPE_SURVEY,
			TYPE_COMMAND,
			TYPE_RESULT,
		};
	}

	/* doubles single quotes so the value stays inside its SQL string literal */
	static String quote(String s)
	{
		// Null is returned as null. Otherwise each quote is doubled, e.g. O'Brien becomes
		// O''Brien.
		return s == null ? null : s.replace("'", "''");
	}

	public String getSql()
	{
		StringBuffer sqlBuf = new StringBuffer();
		int idx = getFilterType();
		switch(idx)
		{
			case TYPE_ACTIVITY_DATE:
				{
					// Each bound adds the time field's millisecond value to the date picker's.
					// Timestamp.toString then gives yyyy-mm-dd hh:mm:ss.fffffffff text, and both
					// bounds are exclusive.
					long sd = x_activityDateFrom.getDate().getTime()+((Date)x_activityTimeFrom.getValue()).getTime();
					long ed = x_activityDateTo.getDate().getTime()+((Date)x_activityTimeTo.getValue()).getTime();
					sqlBuf.append("ActivityDate > '").append(new Timestamp(sd).toString()).append("' and ActivityDate < '");
					sqlBuf.append(new Timestamp(ed).toString()).append("'");
				}
				break;
			case TYPE_SOURCE_IP:
				sqlBuf.append("SourceIp = '").append(quote(getComboText(x_sourceIP))).append("'");
				break;
			case TYPE_SERVER_IP:
				sqlBuf.append("ServerIp = '").append(quote(getComboText(x_serverIP))).append("'");
				break;
			case TYPE_DEVICE_ID:
				sqlBuf.append("DeviceId = '").append(quote(getComboText(x_deviceId))).append("'");
				break;
			case TYPE_CLIENT_VERSION:
				sqlBuf.append("ClientVersion = '").append(quote(getComboText(x_clientVersion))).append("'");
				break;
			case TYPE_USER:
				sqlBuf.append("UserId = '").append(quote(getComboText(x_userId))).append("'");
				break;
			case TYPE_CLIENT:
				sqlBuf.append("ClientId = '").append(quote(getComboText(x_clientId))).append("'");
				break;
			case TYPE_SURVEY:
				sqlBuf.append("SurveyId = '").append(quote(getComboText(x_surveyId))).append("'");
				break;
			case TYPE_COMMAND:
			{
				// An index of -1 (nothing selected) or one past the end of the table leaves the
				// buffer empty, so no condition is returned.
				int cmd = x_command.getSelectedIndex();
				if(cmd>-1 && cmd<Commands.length)
				{
					sqlBuf.append("ActionCode = ").append(Commands[cmd]);
				}
				break;
			}
			case TYPE_RESULT:
			{
				int res = x_result.getSelectedIndex();
				if(res>-1 && res<Results.length)
				{
					sqlBuf.append("ResultCode = ").append(Results[res]);
				}
				break;
			}
		}
		// A non-empty condition is wrapped in parentheses so it can be joined with others by
		// and/or without changing precedence; an empty one stays "".
		if(sqlBuf.length()>0)
		{
			sqlBuf.insert(0,"(").append(")");
		}
		return sqlBuf.toString();
	}
}
