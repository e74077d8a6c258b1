/*
 * Builds Scheduler objects from BXML elements in binary form and checks the next run times of
 * interval, daily, weekly and monthly schedules. It also checks that checkIntegrity refuses bad
 * settings and that a schedule passed through getBxml and read back gives the same next run. Times
 * are built with at in the default time zone.
 */
package com.gb.ap4.plugins.externaldbi;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

class SchedulerTest {
    static final StrConversionEnv ENV = StrConversionEnv.SCE_CLIENT;

    static long at(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        // clear zeroes every field, milliseconds included, so each value falls exactly on the
        // minute. Months are the 0-based Calendar constants.
        c.clear();
        c.set(y, m, d, h, min, 0);
        return c.getTimeInMillis();
    }

    /** A schedule as DataBaseIntegrationDescriptor reads it from a profile: a 675 element. */
    static Scheduler schedule(int type, int interval, int time, int weekDay, int dayOfMonth) throws Exception {
        BxmlElement el = new BxmlElement(675);
        el.addChild(83, type, ENV);
        el.addChild(681, interval, ENV);
        el.addChild(682, time, ENV);
        el.addChild(683, weekDay, ENV);
        el.addChild(684, dayOfMonth, ENV);
        return read(el);
    }

    static Scheduler read(BxmlElement el) throws Exception {
        // Serializing and parsing back makes the Scheduler constructor read a parsed element, not
        // the one just built in memory.
        byte[] bin = el.getBinary(null).getRealData();
        return new Scheduler(BxmlElement.parseBinary(bin, 0, bin.length), ENV);
    }

    @Test
    void intervalRunsAtOnceThenEveryInterval() throws Exception {
        Scheduler s = schedule(Scheduler.TYPE_EVERYINTERVAL, 5, 0, Calendar.MONDAY, 1);
        long t = at(2026, Calendar.MARCH, 2, 10, 0);
        assertTrue(s.canRun(t));
        // Interval 5 with a run at t gives a next run at t + 300000 ms. Four minutes in is still
        // too early, and five minutes in is allowed.
        assertEquals(t + 5 * 60000L, s.getNextRuntime(t));
        assertFalse(s.canRun(t + 4 * 60000L));
        assertTrue(s.canRun(t + 5 * 60000L));
    }

    @Test
    void timeOfDaySchedulesWaitForTheirDay() throws Exception {
        // time counts minutes after midnight: 8 * 60 + 30 is 08:30.
        Scheduler s = schedule(Scheduler.TYPE_DAILY, 60, 8 * 60 + 30, Calendar.MONDAY, 1);
        long t = at(2026, Calendar.MARCH, 2, 9, 0);
        assertFalse(s.canRun(t), "started after today's time: waits for tomorrow");
        assertEquals(at(2026, Calendar.MARCH, 3, 8, 30), s.getNextRunTime());

        s = schedule(Scheduler.TYPE_WEEKLY, 60, 8 * 60 + 30, Calendar.SUNDAY, 1);
        // From a Monday at 09:00, weekly on Sunday gives the Sunday six days later at 08:30.
        assertEquals(at(2026, Calendar.MARCH, 8, 8, 30), s.getNextRuntime(t));

        s = schedule(Scheduler.TYPE_MONTHLY, 60, 8 * 60 + 30, Calendar.SUNDAY, 31);
        assertEquals(at(2026, Calendar.FEBRUARY, 28, 8, 30), s.getNextRuntime(at(2026, Calendar.FEBRUARY, 2, 9, 0)),
                "day 31 runs on the last day of a short month");
    }

    @Test
    void integrityAndBxmlRoundTrip() throws Exception {
        // Each of these must be refused: interval 0 for the interval type, time 24 * 60 (one past
        // the last minute of a day), and the unknown type 4711.
        assertThrows(ExternalDbiException.class, schedule(Scheduler.TYPE_EVERYINTERVAL, 0, 0, Calendar.MONDAY, 1)::checkIntegrity);
        assertThrows(ExternalDbiException.class, schedule(Scheduler.TYPE_DAILY, 0, 24 * 60, Calendar.MONDAY, 1)::checkIntegrity);
        assertThrows(ExternalDbiException.class, schedule(4711, 0, 24 * 60, Calendar.MONDAY, 1)::checkIntegrity);

        Scheduler s = schedule(Scheduler.TYPE_WEEKLY, 0, 17 * 60 + 5, Calendar.FRIDAY, 1);
        s.checkIntegrity();
        Scheduler back = read(s.getBxml(ENV));
        long t = at(2026, Calendar.MARCH, 2, 9, 0);
        assertEquals(s.getNextRuntime(t), back.getNextRuntime(t));
        // From a Monday at 09:00, Friday 17:05 falls four days later.
        assertEquals(at(2026, Calendar.MARCH, 6, 17, 5), back.getNextRunTime());
    }
}
