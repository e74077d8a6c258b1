package com.gb.ap4.plugins.externaldbi;

import static org.junit.jupiter.api.Assertions.*;

import com.gb.ap4.common.StrConversionEnv;
import com.gb.ap4.common.bxml.BxmlElement;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

class SchedulerTest {

    static long at(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m, d, h, min, 0);
        return c.getTimeInMillis();
    }

    @Test
    void intervalRunsAtOnceThenEveryInterval() {
        Scheduler s = new Scheduler();
        s.setInterval(5);
        long t = at(2026, Calendar.MARCH, 2, 10, 0);
        assertTrue(s.canRun(t));
        assertEquals(t + 5 * 60000L, s.getNextRuntime(t));
        assertFalse(s.canRun(t + 4 * 60000L));
        assertTrue(s.canRun(t + 5 * 60000L));
    }

    @Test
    void timeOfDaySchedulesWaitForTheirDay() {
        Scheduler s = new Scheduler();
        s.setType(Scheduler.TYPE_DAILY);
        s.setTime(8 * 60 + 30);
        long t = at(2026, Calendar.MARCH, 2, 9, 0);
        assertFalse(s.canRun(t), "started after today's time: waits for tomorrow");
        assertEquals(at(2026, Calendar.MARCH, 3, 8, 30), s.getNextRunTime());

        s.setType(Scheduler.TYPE_WEEKLY);
        s.setWeekDay(Calendar.SUNDAY);
        assertEquals(at(2026, Calendar.MARCH, 8, 8, 30), s.getNextRuntime(t));

        s.setType(Scheduler.TYPE_MONTHLY);
        s.setDayOfMonth(31);
        assertEquals(at(2026, Calendar.FEBRUARY, 28, 8, 30), s.getNextRuntime(at(2026, Calendar.FEBRUARY, 2, 9, 0)),
                "day 31 runs on the last day of a short month");
    }

    @Test
    void integrityAndBxmlRoundTrip() throws Exception {
        Scheduler s = new Scheduler();
        s.setInterval(0);
        assertThrows(ExternalDbiException.class, s::checkIntegrity);
        s.setType(Scheduler.TYPE_DAILY);
        s.setTime(24 * 60);
        assertThrows(ExternalDbiException.class, s::checkIntegrity);
        s.setType(4711);
        assertThrows(ExternalDbiException.class, s::checkIntegrity);

        s.setType(Scheduler.TYPE_WEEKLY);
        s.setTime(17 * 60 + 5);
        s.setWeekDay(Calendar.FRIDAY);
        s.checkIntegrity();
        BxmlElement el = s.getBxml(StrConversionEnv.SCE_CLIENT);
        byte[] bin = el.getBinary(null).getRealData();
        Scheduler back = new Scheduler(BxmlElement.parseBinary(bin, 0, bin.length), StrConversionEnv.SCE_CLIENT);
        long t = at(2026, Calendar.MARCH, 2, 9, 0);
        assertEquals(s.getNextRuntime(t), back.getNextRuntime(t));
        assertEquals(at(2026, Calendar.MARCH, 6, 17, 5), back.getNextRunTime());
    }
}
