package com.gb.ap4.plugins.externaldbi;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.util.Calendar;

/**
 * When an integration runs: every N minutes (680), daily (677), weekly (678) or monthly (679) at a
 * time of day. Stored as 675 Schedule holding 83 Type, 681 Minute (interval), 682 Time (minutes
 * after midnight), 683 WeekDay (Calendar.SUNDAY..SATURDAY) and 684 DayOfMonth (1..31).
 * The next run time is kept in memory only; 0 means not computed yet.
 */
public class Scheduler {
    public static final int TYPE_DAILY          = 677;
    public static final int TYPE_WEEKLY         = 678;
    public static final int TYPE_MONTHLY        = 679;
    public static final int TYPE_EVERYINTERVAL  = 680;

    int x_type;
    int x_interval;     // minutes, for TYPE_EVERYINTERVAL
    int x_time;         // minutes after midnight
    int x_weekDay;
    int x_dayOfMonth;

    long x_lastRunTime;
    long x_nextRunTime;

    public Scheduler() {
        init();
    }

    public Scheduler(BxmlElement el, StrConversionEnv env) {
        init();
        int type = el.getElementDataAsInteger(83, 0, env);
        // A type of -1 keeps the default type. The other tags are read only when present, so
        // missing ones keep the defaults set by init.
        if (type != -1)
            x_type = type;
        if (el.getElement(681, 0) != null)
            x_interval = el.getElementDataAsInteger(681, 0, env);
        if (el.getElement(682, 0) != null)
            x_time = el.getElementDataAsInteger(682, 0, env);
        if (el.getElement(683, 0) != null)
            x_weekDay = el.getElementDataAsInteger(683, 0, env);
        if (el.getElement(684, 0) != null)
            x_dayOfMonth = el.getElementDataAsInteger(684, 0, env);
    }

    public BxmlElement getBxml(StrConversionEnv env) {
        BxmlElement ret = new BxmlElement(675);
        // All five fields are written whatever the type, so a reload restores the unused ones too.
        ret.addChild(83, x_type, env);
        ret.addChild(681, x_interval, env);
        ret.addChild(682, x_time, env);
        ret.addChild(683, x_weekDay, env);
        ret.addChild(684, x_dayOfMonth, env);
        return ret;
    }

    public void init() {
        x_type = TYPE_EVERYINTERVAL;
        x_interval = 60;
        x_time = 0;
        x_weekDay = Calendar.MONDAY;
        x_dayOfMonth = 1;
        x_lastRunTime = 0;
        x_nextRunTime = 0;
    }

    public void checkIntegrity() throws ExternalDbiException {
        switch (x_type) {
        case TYPE_EVERYINTERVAL:
            if (x_interval <= 0)
                throw new ExternalDbiException("Scheduler: interval must be at least one minute");
            // Interval schedules return here, because they do not use the time of day.
            return;
        case TYPE_WEEKLY:
            if (x_weekDay < Calendar.SUNDAY || x_weekDay > Calendar.SATURDAY)
                throw new ExternalDbiException("Scheduler: invalid week day " + x_weekDay);
            break;
        case TYPE_MONTHLY:
            if (x_dayOfMonth < 1 || x_dayOfMonth > 31)
                throw new ExternalDbiException("Scheduler: invalid day of month " + x_dayOfMonth);
            break;
        case TYPE_DAILY:
            break;
        default:
            throw new ExternalDbiException("Scheduler: unknown schedule type " + x_type);
        }
        // The valid range is 0..1439; for example, 1439 is 23:59.
        if (x_time < 0 || x_time >= 24 * 60)
            throw new ExternalDbiException("Scheduler: invalid time of day " + x_time);
    }

    /**
     * True when the next run time has come. The first call fixes the first run: at once for an
     * interval schedule, at the next matching time of day for the others.
     */
    public synchronized boolean canRun(long curTime) {
        if (x_nextRunTime == 0)
            x_nextRunTime = (x_type == TYPE_EVERYINTERVAL) ? curTime : computeNextRunTime(curTime);
        return curTime >= x_nextRunTime;
    }

    /**
     * Computes and keeps the first run time after fromTime.
     */
    public synchronized long getNextRuntime(long fromTime) {
        // For an interval schedule the next run is fromTime plus the interval.
        x_nextRunTime = computeNextRunTime(fromTime);
        return x_nextRunTime;
    }

    public synchronized long getNextRunTime() {
        return x_nextRunTime;
    }

    long computeNextRunTime(long fromTime) {
        if (x_type == TYPE_EVERYINTERVAL)
            return fromTime + x_interval * 60000L;

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(fromTime);
        // Setting the time on fromTime's own day may give a moment before fromTime. The loop then
        // moves on by a day.
        c.set(Calendar.HOUR_OF_DAY, x_time / 60);
        c.set(Calendar.MINUTE, x_time % 60);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // step a day at a time until the day matches and the moment lies after fromTime
        for (int i = 0; i < 400; i++) {
            if (c.getTimeInMillis() > fromTime && isMatchingDay(c))
                return c.getTimeInMillis();
            c.add(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, x_time / 60);
            c.set(Calendar.MINUTE, x_time % 60);
        }
        return c.getTimeInMillis();
    }

    /**
     * A monthly day past the end of a short month runs on that month's last day.
     */
    boolean isMatchingDay(Calendar c) {
        switch (x_type) {
        case TYPE_WEEKLY:
            return c.get(Calendar.DAY_OF_WEEK) == x_weekDay;
        case TYPE_MONTHLY:
            // For example, day 31 matches the 30th in a 30-day month, and the 28th or 29th in
            // February.
            int day = Math.min(x_dayOfMonth, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            return c.get(Calendar.DAY_OF_MONTH) == day;
        default:
            return true;
        }
    }

    public synchronized long getLastRunTime() {
        return x_lastRunTime;
    }

    public synchronized void setLastRunTime(long val) {
        x_lastRunTime = val;
    }
}
