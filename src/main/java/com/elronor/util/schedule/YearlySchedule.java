package com.elronor.util.schedule;

import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class YearlySchedule extends Schedule {

    private static final Logger logger = Logger.getLogger(YearlySchedule.class);

    public static final String MONTH = xorDecode(xorChars(""));

    public static final String DAY = xorDecode(xorChars(""));

    public static final int JANUARY   = 1;

    public static final int FEBRUARY  = 2;

    public static final int MARCH     = 3;

    public static final int APRIL     = 4;

    public static final int MAY       = 5;

    public static final int JUNE      = 6;

    public static final int JULY      = 7;

    public static final int AUGUST    = 8;

    public static final int SEPTEMBER = 9;

    public static final int OCTOBER   = 10;

    public static final int NOVEMBER  = 11;

    public static final int DECEMBER  = 12;

    private static String[] decodedStrings = new String[]{
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars(""))
    };

    private int month;

    private int day;

    public YearlySchedule() {
        super();
    }

    public YearlySchedule(TimeZone zone) {
        super(zone);
    }

    public YearlySchedule(Properties properties) {
        super(properties);

        String monthStr = properties.getProperty(MONTH);
        String dayStr   = properties.getProperty(DAY);

        if ( monthStr != null ) {
            setMonth( ScheduleUtil.parseInt(monthStr, MONTH) );
        }

        if ( dayStr != null ) {
            setDay( ScheduleUtil.parseInt(dayStr, DAY));
        }

    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {

        if ( month < 1  || month > 12 ) {
            throw new IllegalArgumentException(decodedStrings[2]);
        }

        this.month = month;
    }

    public int getDay() {
        return day;
    }


    public void setDay(int day) {
        if ( day < 0 || day > 31 ) {
            throw new IllegalArgumentException(decodedStrings[3]);
        }
        this.day = day;
    }

    public String paramString() {

        StringBuffer buffer = new StringBuffer(100);

        buffer.append(super.paramString());
        buffer.append(
            decodedStrings[1] +
            getMonth() + "");
        buffer.append(
            decodedStrings[0] + getDay() + "");

        return buffer.toString();

    }

    /**
     * Rolls the calendar forward by the interval in years, then marks it.
     *
     * @param calendar
     */
    protected void roll(Calendar calendar) {

        if (logger.isDebugEnabled()){
            logger.debug(decodedStrings[5] + new java.util.Date(calendar.getTimeInMillis())
                    .toString());
        }
        calendar.roll(Calendar.YEAR, getInterval());

        if (logger.isDebugEnabled()){
            logger.debug(decodedStrings[4] +
                    new java.util.Date(calendar.getTimeInMillis()).toString());
        }
        mark(calendar);
        if (logger.isDebugEnabled()){
            logger.debug(decodedStrings[6] + new java.util.Date(calendar.getTimeInMillis())
                    .toString());
        }
    }

    public boolean isActiveOnDayOfMonth(int day) {

        // A yearly schedule is considered active on every day of the month.
        return true;
    }


    /**
     * Sets the month + day in the calendar.
     *
     * @param calendar The calendar to mark.
     */
    protected void mark(Calendar calendar) {

        // If the month or the day has not been set,
        // we will "assume" that we are operating
        // only on a single calendar month.
        // Therefore, we can just set the month/day
        // to the month/day in the calendar.

        // Below, in the case that we (now) know our
        // month and/or day, we will set the month/day
        // to our recorded value.



	if ( getMonth() == 0 ) {
	    setMonth(calendar.get(Calendar.MONTH)+1);
	}

	if ( getDay() == 0 ) {
	    setDay(calendar.get(Calendar.DAY_OF_MONTH));
	}

        // Clamp the day to the number of days in the
        // calendar's current month.
	Calendar tmp = (Calendar)calendar.clone();

	tmp.set(Calendar.DAY_OF_MONTH,1);
	int max = tmp.getActualMaximum(Calendar.DAY_OF_MONTH);

	calendar.set(Calendar.DAY_OF_MONTH, Math.min(getDay(), max));
	calendar.set(Calendar.MONTH, getMonth()-1);

    }

    private static char [] xorChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 120;

        }

        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, _p = chars.length; i < _p; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 2 : ((i % 5) == 1 ? 55 : ((i % 5) == 2 ? 17 : ((i % 5) == 3 ? 80 : 120)))));
        }

        return new String(chars).intern();
    }

}
