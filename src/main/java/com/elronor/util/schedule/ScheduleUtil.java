package com.elronor.util.schedule;

import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * <CODE>ScheduleUtil</CODE> is a static class containing helper
 * functions for parsing schedule keys and values.
 */
public abstract class ScheduleUtil {
    private static String [] messages = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
    };

	/**
	 * Returns a <code> Properties</CODE> object of a schedule's
	 * external form.
	 * @param externalForm A <code> String</code> representing
	 * a <code> Schedule</code>.
	 * @return A <code> Properties</CODE> instance representing this
	 * schedule.
	 */
	public static Properties parseExternalForm(String externalForm) {
        Properties props = new Properties();
    
        StringTokenizer st = new StringTokenizer(externalForm, ""); //$NON-NLS-1$
        while (st.hasMoreElements()) {
            addProperty(props, (String)st.nextElement());
        }
        return props;
    }

	private static void addProperty(Properties props, String propString) {
        StringTokenizer st2 = new StringTokenizer(propString, ""); //$NON-NLS-1$

        if (st2.countTokens() == 2) {
            String key = (String) st2.nextElement();
            String value = (String) st2.nextElement();
              props.put(key, value);
        }
    }

	/**
	 * Parse a date from a <code> long</code> in string form.
	 * @param dateStr <code> long</code> representing a <code> Date</code> in
	 * milliseconds since the epoch.
	 * @param key The context in which this parse is done.
	 * @return A <code> Calendar</code> instance initialized to the given <code> Date</code>.
	 * @exception NumberFormatException Thrown if a parse operation is unsuccessful.
	 */
	public static Calendar parseCalendar(String dateStr, String key) {
        try {
            Calendar tmpCal = Calendar.getInstance();
            tmpCal.setTime(new Date(Long.parseLong(dateStr)));
            return tmpCal;
        } catch (NumberFormatException nfe) {
            throw new NumberFormatException(messages[1]
                    + key + messages[3] + dateStr
                    + messages[2]);
        }
    }

	/**
	 * Parse a value from a <code> long</code> in string form.
	 * @param longStr <code> long</code> in string form.
	 * @param key The context in which this parse is done.
	 * @return A <code> long</code> from the given string.
	 * @exception NumberFormatException Thrown if a parse operation is unsuccessful.
	 */
	public static long parseLong(String longStr, String key) {
        try {
            return Long.parseLong(longStr);
        } catch (NumberFormatException nfe) {
            throw new NumberFormatException(messages[1]
                    + key + messages[3] + longStr
                    + messages[2]);
        }
    }

	/**
	 * Parse a value from a <code> int</code> in string form.
	 * @param intStr <code> int</code> in string form.
	 * @param key The context in which this parse is done.
	 * @return A <code> int</code> from the given string.
	 * @exception NumberFormatException Thrown if a parse operation is unsuccessful.
	 */
	public static int parseInt(String intStr, String key) {
        try {
            return Integer.parseInt(intStr);
        } catch (NumberFormatException nfe) {
            throw new NumberFormatException(messages[1]
                    + key + messages[3] + intStr
                    + messages[2]);
        }
    }

	/**
	 * Parse a value from an <code> boolean</code> in string form.
	 * @param boolStr <code> boolean</code> in string form ("true", "false").
	 * @param key The context in which this parse is done.
	 * @return A <code> boolean</code> from the given string.
	 * @exception IllegalArgumentException Thrown if the given string is null.
	 */
	public static boolean parseBoolean(String boolStr, String key) {
        if (boolStr != null) {
            return (Boolean.valueOf(boolStr).booleanValue());
        }
        throw new IllegalArgumentException(messages[1]
                + key + messages[0]);

    }

    // Undoes the scrambling of the stored message strings.
    private static char[] toChars( String s) {
        char [] buf = s.toCharArray();
        if (buf.length == 1)
            buf[0] ^= 0x7b;
        return buf;
    }

    private static String decode( final char[] buf ) {
        for (int i=0; i<buf.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 123;
                    break;
            }
            buf[i] = (char) (buf[i]^key);
        }
    
        return new String( buf ).intern();
    }
}
