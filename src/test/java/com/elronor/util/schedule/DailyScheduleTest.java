/*
 * Checks the next due time of a daily schedule with one time of day, before and after an interval
 * of two.
 */
package com.elronor.util.schedule;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

/** When a daily task is due (TaskScheduler itself stops in its constructor: its MBean name is cut from blanked words). */
public class DailyScheduleTest {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static Date utc(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(UTC);
        // Clearing first zeroes the seconds and milliseconds, which set() leaves at the current
        // instant's values, so equal calls give equal dates.
        c.clear();
        c.set(2024, Calendar.JANUARY, day, hour, minute);
        return c.getTime();
    }

    @Test
    public void nextOccurrenceIsTheNextTimeOfDayOnAnActiveDay() {
        DailySchedule schedule = new DailySchedule(UTC);
        schedule.setBeginDate(utc(1, 0, 0));
        schedule.addTimeOfDay(9, 30, 0, 0);
        assertEquals(utc(5, 9, 30), schedule.getNextOccurrence(utc(5, 8, 0)));
        assertEquals(utc(6, 9, 30), schedule.getNextOccurrence(utc(5, 10, 0)));
        schedule.setInterval(2);
        // With interval 2 counted from day 1, days 1, 3, 5 and 7 are active; 9:30 on day 5 has
        // passed at 10:00, so day 7 follows.
        assertEquals(utc(7, 9, 30), schedule.getNextOccurrence(utc(5, 10, 0)));
    }
}
