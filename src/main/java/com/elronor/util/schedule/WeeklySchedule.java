package com.elronor.util.schedule;

import java.util.BitSet;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

public class WeeklySchedule extends Schedule {

    public static final int SUNDAY    = 1;

    public static final int MONDAY    = SUNDAY + 1;

    public static final int TUESDAY   = MONDAY + 1;

    public static final int WEDNESDAY = TUESDAY + 1;

    public static final int THURSDAY  = WEDNESDAY + 1;

    public static final int FRIDAY    = THURSDAY + 1;

    public static final int SATURDAY  = FRIDAY + 1;

    private static final int DAYS_IN_WEEK = 7;

    private static String dayPropertyPrefix = xorDecode(xorChars(""));

    private BitSet activeDays = new BitSet(DAYS_IN_WEEK);

    public WeeklySchedule() {
        super();
        initDefaults();
    }

    public WeeklySchedule(TimeZone zone) {
        super(zone);
        initDefaults();
    }

    public WeeklySchedule(Properties properties) {
        super(properties);

        for (int i = 1; i <= DAYS_IN_WEEK; i++ ) {
            setActiveOnDay(i, ScheduleUtil.parseBoolean(
                    properties.getProperty(String.valueOf(i)),
                    dayPropertyPrefix + i + ""
                )
            );
        }

    }

    private void initDefaults() {
        setActiveOnAllDays(true);
    }

    /**
     * Sets whether or not this schedule is active on the specified day.
     *
     * @param dayIndex The day of the week, 1 = SUNDAY through 7 = SATURDAY.
     * @param active   When <code>true</code>, this object is considered active
     *                 on the specified date; When <code>false</code>, this
     *                 object is considered inactive on the specified date.
     */
    public void setActiveOnDay(int dayIndex, boolean active) {
        activeDays.set(dayIndex - 1, active);
    }


    /**
     * Get's whether or not this schedule is active on a specified day.
     *
     * @param dayIndex The day of the week, 1 = SUNDAY through 7 = SATURDAY.
     * @return When <code>true</code>, this object is considered active
     *         on the specified date; When <code>false</code>, this
     *         object is considered inactive on the specified date.
     */
    public boolean isActiveOnDay(int dayIndex) {
        return activeDays.get(dayIndex - 1);
    }

    /**
     * Marks the schedule as active/inactive on all days.
     *
     * @param active When <code>true</code>, this schedule is on.
     */
    public void setActiveOnAllDays(boolean active) {
        activeDays.set(0, DAYS_IN_WEEK, active);
    }

    public String paramString() {
        StringBuffer buffer = new StringBuffer(100);

        buffer.append(super.paramString());
        for (int i = 1 ; i <= DAYS_IN_WEEK; i++ ) {
            buffer.append(
                String.valueOf(i) + "" + isActiveOnDay(i) + ""
            );
        }

        return buffer.toString();
    }

    protected void roll(Calendar calendar) {
        if ( activeDays.isEmpty() ) return;

        int nextDay = getNextActiveDay(calendar);
        calendar.set(Calendar.DAY_OF_YEAR, nextDay);
    }

    protected void mark(Calendar calendar) {
        if ( activeDays.isEmpty() ) return;
        if ( !isActiveOnDay(calendar.get(Calendar.DAY_OF_WEEK))) roll(calendar);
    }

    protected int getNextActiveDay(Calendar calendar) {

	int currentDay = calendar.get(Calendar.DAY_OF_YEAR);

        // quick case
        if ( activeDays.isEmpty() ) return currentDay;

        int currentDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int nextDay = currentDay;
        int nextDayOfWeek = getNextDayOfWeek(currentDayOfWeek);

	for ( int i=0; i < DAYS_IN_WEEK; i++ ) {

            nextDay++;
            if ( isActiveOnDay( nextDayOfWeek )) {
		break;
            } else {
		nextDayOfWeek = getNextDayOfWeek(nextDayOfWeek);
            }
	}

	if ( nextDayOfWeek <= currentDayOfWeek ) {

            nextDay = nextDay + ((getInterval() - 1) * DAYS_IN_WEEK);
	}

	return nextDay;

    }

    protected int getNextDayOfWeek(int currentDayOfWeek) {

        int nextDay = currentDayOfWeek + 1;

        if ( nextDay > DAYS_IN_WEEK ) {
            nextDay = 1;
        }

        return nextDay;
    }

    private static char [] xorChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 78;

        }

        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, _p = chars.length; i < _p; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 18 : ((i % 5) == 1 ? 89 : ((i % 5) == 2 ? 69 : ((i % 5) == 3 ? 65 : 78)))));
        }

        return new String(chars).intern();
    }

}
