/*
 * Converts between DateTime values and JDBC timestamps and wraps common ResultSet reads. The
 * index-based methods let exceptions propagate, while the column-name getters catch every
 * exception and return a sentinel instead.
 */
package com.gb.ap4.common;

import com.gb.ap4.server.sqlbase.DBPreparedStatement;
import com.gb.ap4.types.DateTime;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;

public class CommonSql
{
	public static DateTime getDateTime(int idx, ResultSet rs) throws Exception
	{
		Timestamp ts = rs.getTimestamp(idx);
		// SQL NULL maps to DateTime.NO_DATETIME rather than null.
		if (ts == null)
		{
			return DateTime.NO_DATETIME;
		}
		return new DateTime(ts.getTime());
	}

	public static void setDatetime(DateTime dt, int idx, DBPreparedStatement ps) throws Exception
	{
		// A null value or any of the no-datetime, no-date or no-time markers is stored as SQL
		// NULL.
		if (dt == null || dt.isNoDateTime() || dt.isNoDate() || dt.isNoTime()) 
		{
			ps.setNull(idx, Types.TIMESTAMP);
		}
		else
		{
			ps.setTimestamp(idx, dt.getTime());
		}		
	}

	public static void setDatetime(DateTime dt, int idx, PreparedStatement ps) throws Exception
	{
		if (dt == null || dt.isNoDateTime() || dt.isNoDate() || dt.isNoTime()) 
		{
			ps.setNull(idx, Types.TIMESTAMP);
		}
		else
		{
			ps.setTimestamp(idx, new Timestamp(dt.getTime()));
		}		
	}

	/**
	 * Sets a string parameter, truncated to maxLen characters.
	 */
	public static void setString(DBPreparedStatement ps, int idx, String data,
			 					int maxLen) throws Exception
	{
		if (data == null)
		{
			ps.setNull(idx, Types.VARCHAR);
		}
		else if (data.length() > maxLen)
		{
			ps.setString(idx, data.substring(0, maxLen));
		}
		else
		{
			ps.setString(idx, data);
		}
	}

	public static int getInt(ResultSet rs, String colName)
	{
		try
		{
			return rs.getInt(colName);
		}
		catch (Exception ex)
		{
			// -1 signals any failure; JDBC returns 0 for SQL NULL, so a null column reads the same
			// as a stored 0.
			return -1;
		}
	}

	public static String getString(ResultSet rs, String colName)
	{
		try
		{
			return rs.getString(colName);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public static byte[] getBytes(ResultSet rs, String colName)
	{
		try
		{
			return rs.getBytes(colName);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public static DateTime getDateTime(ResultSet rs, String colName)
	{
		try
		{
			Timestamp ts = rs.getTimestamp(colName);
			if ( ts == null )
			{
				return DateTime.NO_DATETIME;
			}
			return new DateTime(ts.getTime());
		}
		catch (Exception ex)
		{
			return DateTime.NO_DATETIME;
		}
	}
	public static long getDateTimeAsLong(ResultSet rs, String colName)
	{
		try
		{
			// A SQL NULL makes getTimestamp return null, and the resulting NullPointerException is
			// caught, so both NULL and errors give -1.
			return rs.getTimestamp(colName).getTime();
		}
		catch (Exception ex)
		{
			return -1;
		}
	}
}
