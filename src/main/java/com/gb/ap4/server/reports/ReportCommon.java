/*
 * Converts a stored report value into a DateTime according to its data type code. Code 44 parses
 * the string as an integer date, 46 as an integer time, and 47 decodes its bytes as a full
 * DateTime. A null or empty string gives the matching NO_ constant, and any other code gives
 * NO_DATETIME. A non-numeric string for 44 or 46 throws NumberFormatException from
 * Integer.parseInt.
 */
package com.gb.ap4.server.reports;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.types.DateTime;

public class ReportCommon {
	/**
	 * Decodes the bytes to a string with env, then applies the string overload.
	 */
	public static DateTime getDateTime(byte[] data, StrConversionEnv env,
			int type) {
		return getDateTime(env.getString(data), type, env);
	}

	public static DateTime getDateTime(String str, int type,
			StrConversionEnv env) {
		switch (type) {
		case 44:
			return ((str == null || str.length() == 0) ? DateTime.NO_DATE
					: DateTime.fromDateInteger(Integer.parseInt(str)));

		case 46:
			return ((str == null || str.length() == 0) ? DateTime.NO_TIME
					: DateTime.fromTimeInteger(Integer.parseInt(str)));

		case 47:
			return ((str == null || str.length() == 0) ? DateTime.NO_DATETIME
					: new DateTime(env.getBytes(str)));
		}

		return DateTime.NO_DATETIME;
	}
}
