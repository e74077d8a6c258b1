/*
 * Base class for the tasks CommonServerThread runs on each scan pass. Subclasses give an in-memory
 * run interval, a start-day delay flag, a master-only flag and the work itself in action(). Log
 * calls go to the shared Log and also into the owning thread's history. Tasks that need a
 * persisted schedule can call runNow() before working and updatePrevRuntime() afterwards: the last
 * run is stored as a system property, and calculateNextRuntime() turns an interval string such as
 * "2D" into the next allowed time.
 */
package com.gb.ap4.server.commonthread;

import com.gb.ap4.common.LogClient;
import com.gb.ap4.common.log.Log;
import com.gb.ap4.common.util.ClassesUtil;
import com.gb.ap4.common.util.TimeUtil;
import com.gb.ap4.server.Server;
import com.gb.ap4.server.ServerConfig;
import com.gb.ap4.server.sqlbase.SqlServer;
import com.gb.ap4.server.sqls.PropertiesSql;

import java.sql.Timestamp;
import java.util.GregorianCalendar;

public abstract class CommonThreadTask implements LogClient {

	public CommonServerThread x_cst;
	
	public CommonThreadTask(CommonServerThread cst) {
		x_cst = cst;
	}
	
	public abstract long getRunInterval();

	public abstract boolean delayRunUntillNextDay();

	public abstract void action(ServerConfig cfg, Server server);
	
	/**
	 * Strips the package so the short class name is used in log prefixes and messages.
	 */
	public String getName() {
		String ret = getClass().getName();
		int idx = ret.lastIndexOf('.');
		if (idx != -1)
			ret = ret.substring(idx+1);
		return ret;
	}
	
	/**
	 * The full class name keeps each task class's entry in CommonServerThread's last-run table
	 * separate.
	 */
	public String getKey() {
		return getClass().getName();
	}
	
	public String getLogPreffix()
	{
		return x_cst.getLogPreffix()+getName()+"-"+ x_cst.getMyId()+": ";
	}

	public String debug(String msg)
	{
		return log(4, msg);
	}
	
	/**
	 * Each message is also added to the owning thread's log history.
	 */
	public String log(int level, String msg)
	{
		String hm = Log.log(level, msg);
		x_cst.addLogToHistory(hm);
		return hm;
	}
	
	public String error(String msg)
	{
		String hm = Log.error(msg);
		x_cst.addLogToHistory(hm);
		return hm;
	}
	
	public String error(String msg, Throwable ex)
	{
		String hm = Log.error(msg, ex);
		x_cst.addLogToHistory(hm);
		return hm;
	}
	
	/**
	 * Accepts a count followed by a unit letter: D for days, W for weeks, any other letter for
	 * months. A count of zero returns -1, which runNow() reads as disabled. Input that cannot be
	 * parsed, including an empty or null string, falls back to one week.
	 */
	public static long calculateNextRuntime(long prevRuntime, String strInterval) {
		int diffCount;
		int datePartToAdd;
		final int DATEPART_MINUTE = GregorianCalendar.MINUTE;
		final int DATEPART_HOUR = GregorianCalendar.HOUR_OF_DAY;
		final int DATEPART_DAY = GregorianCalendar.DAY_OF_MONTH;
		final int DATEPART_WEEKDAY = GregorianCalendar.DAY_OF_WEEK;
		final int DATEPART_WEEK = GregorianCalendar.WEEK_OF_YEAR;
		final int DATEPART_MONTH = GregorianCalendar.MONTH;
		final int DATEPART_DEFAULT = DATEPART_MONTH;
		
		GregorianCalendar calendar = new GregorianCalendar();
		
		try {
			diffCount = Integer.parseInt(strInterval.substring(0, strInterval.length() - 1));
			if (diffCount == 0) {
				return -1;
			}
			char datePartChar = strInterval.substring(strInterval.length() - 1).toUpperCase().charAt(0);
			switch (datePartChar) {
				case 'D' :
					datePartToAdd = DATEPART_DAY;
					break;
				case 'W':
					datePartToAdd = DATEPART_WEEK;
					break;
				default: 
					datePartToAdd = DATEPART_DEFAULT;
			}
		} catch (Throwable ex) {
		    diffCount = 1;
		    datePartToAdd = DATEPART_WEEK;
		}
		
		calendar.setTimeInMillis(prevRuntime);
		
		// move to the end of the day
		calendar.set(DATEPART_HOUR, calendar.getLeastMaximum(DATEPART_HOUR));
		calendar.set(DATEPART_MINUTE, calendar.getLeastMaximum(DATEPART_MINUTE));
		calendar.set(GregorianCalendar.SECOND, calendar.getLeastMaximum(GregorianCalendar.SECOND));
		calendar.set(GregorianCalendar.MILLISECOND, calendar.getLeastMaximum(GregorianCalendar.MILLISECOND));
		
		// The time has already been set to the last millisecond of the day (23:59:59.999). Months
		// also snap to the last day of the month, and weeks snap to DAY_OF_WEEK's maximum, the
		// last weekday, before the count is added.
		switch(datePartToAdd) {
			case DATEPART_MONTH:
				calendar.set(DATEPART_DAY, calendar.getActualMaximum(DATEPART_DAY));
				break;
			case DATEPART_WEEK: 
				calendar.set(DATEPART_WEEKDAY, calendar.getActualMaximum(DATEPART_WEEKDAY));
				break;
			default:
		}
		
		// For example, with "2D" and a previous run at 10:00 on some day, the result is
		// 23:59:59.999 two days later. The calendar uses the JVM's default time zone.
		calendar.add(datePartToAdd, diffCount);
		
		return calendar.getTimeInMillis();
	}


	/**
	 * Checks for a task could be run or not
	 *
	 * @param s SQL server to use
	 * @param runInterval Differense between execution
	 * @return true if possible to run
	 * */
	public boolean runNow(SqlServer s, String runInterval)
	{
		long nextRuntime;
		long prevRunTime;
		try {
			prevRunTime = getPrevRuntime(s);
		} catch (Exception ex) {
			prevRunTime = -1;
		}
		// A missing, unreadable or unparseable stored time counts as a first run, so the task is
		// allowed at once.
		if (prevRunTime == -1) {
			// This is a first run. allow to run now
			debug("First run");
			return true;
		}

		nextRuntime = calculateNextRuntime(prevRunTime, runInterval);
		if (nextRuntime == -1) {
			debug(ClassesUtil.getClassShortName(this)+" disabled");
			return false;
		}
		log(3, "Next runtime="+ TimeUtil.getDateTimeString(nextRuntime));
		// The task runs only once the current time is strictly past the computed end-of-period
		// moment.
		if (nextRuntime < System.currentTimeMillis())
			return true;
		return false;
	}
	
	String getPropertyName() {
		return "PrevRuntime_"+ClassesUtil.getClassShortName(this);
	}

	/**
	 * The stored value is read with Timestamp.valueOf, so it must be in JDBC timestamp format; any
	 * other text yields -1.
	 */
	long getPrevRuntime(SqlServer s) throws Exception
	{
		String dt = PropertiesSql.readSystemProperty(getPropertyName(), s, this);
		if (dt== null)
			return -1;
		try {
			return Timestamp.valueOf(dt).getTime();
		} catch (Exception ex) {}
		return -1;
	}

	/**
	 * Stores time of execution (should be called after run)
	 * */
	public void updatePrevRuntime(SqlServer serv)
	{
		try {
			// Timestamp.toString writes the same format getPrevRuntime() parses. The commit makes
			// the value persist, and failures are only logged, so the caller carries on.
			PropertiesSql.insertOrUpdateSystemProperty(getPropertyName(),
					new Timestamp(System.currentTimeMillis()).toString(), serv, this);
			serv.commit();
		} catch (Exception ex) {
			error("Exception in update system properties LASTOLDRESPONSEREMOVED : "+ex.getMessage(), ex);
		}
	}
	
	/**
	 * CommonServerThread logs a start and an end line around action() when this returns true.
	 */
	public boolean reportTaskStartEnd()
	{
		return true;
	}
	
	/**
	 * return true if this task designed to run on master server
	 * */
	public abstract boolean requiredMasterModeToExecute();
}
