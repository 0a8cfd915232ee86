package com.elronor.util;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 *  Simple extension to the {@linkplain java.util.Date java.util.Date} class
 * that prints the date with a pattern chosen by how recent it is: the
 * current day, the day before, the current week, the current year, or
 * otherwise.
 * 
 *  The goal is that these display formats are easy to read and quickly
 * evaluate against "now".
 */
public class SmartDate extends Date {

    // The default format if the date isn't "recent"
    private final static String longFormat;

    // The format used by toLongStringSecs
    private final static String longSecsFormat;

    private static final Logger log;

    static final long serialVersionUID = -6008624713299270934L;

    /**
     *  Optionally include the time zone in the printed output.
     */
    private boolean includeTz;

    // Helpers that decode the obfuscated string constants of the class.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'P';
        }
        return chars;
    }

    private static String xorDecode(char[] xored) {
        for (int i = 0, l = xored.length; i < l; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 80;
                    break;
            }
            xored[i] ^= key;
        }
        return new String(xored).intern();
    }

    private static String[] strings = new String[] {
            xorDecode(toXorChars("")), // 0
            xorDecode(toXorChars("")), // 1
            xorDecode(toXorChars("")), // 2
            xorDecode(toXorChars("")), // 3
            xorDecode(toXorChars("")), // 4
            xorDecode(toXorChars("")), // 5
            xorDecode(toXorChars("")), // 6
            xorDecode(toXorChars("")), // 7
    };
    static {
        longSecsFormat = xorDecode(toXorChars(""));
        longFormat = xorDecode(toXorChars(""));
        log = Logger.getLogger(xorDecode(toXorChars("")));
    }

    public SmartDate() {
        super();
    }

    /**
     * Creates a date for the current time, optionally including the time
     * zone in the printed output.
     * 
     * @param includeTz
     *            true see {@linkplain #includeTz}
     */
    public SmartDate(boolean includeTz) {
        this();
        this.includeTz = includeTz;
    }

    /**
     * Class constructor with the time to be represented by this object
     * 
     * @see Date#Date(long)
     */
    public SmartDate(long date) {
        super(date);
    }

    /**
     * Creates a date for the given time, optionally including the time zone
     * in the printed output.
     * 
     * @param date
     *            the time to render
     * @param includeTz
     *            true see {@linkplain #includeTz}
     */
    public SmartDate(long date, boolean includeTz) {
        this(date);
        this.includeTz = includeTz;
    }

    /**
     * Returns this formatted for a human-readable representation. The pattern
     * depends on how recent the date is.
     * 
     * @see Date#toString()
     */
    @Override
    public String toString() {
        return formatPattern(pickPattern());
    }

    /**
     * @return this date in the default format used if the date isn't
     *         "recent".
     * 
     * @see #longFormat
     */
    public String toLongString() {
        return formatPattern(longFormat);
    }

    /**
     * Like {@linkplain #toLongString} but with its own format.
     * 
     * @return this date displayed in the long format with seconds
     * 
     * @see #longSecsFormat
     */
    public String toLongStringSecs() {
        return formatPattern(longSecsFormat);
    }

    /**
     * @return whether the time zone is included in the output
     * 
     * @see #includeTz
     */
    public boolean isIncludeTz() {
        return includeTz;
    }

    /**
     * Creates a SimpleDateFormat for the given pattern with empty am/pm
     * strings and formats this date with it.
     * 
     * @param pattern
     *            description of how to create the output
     * 
     * @return the rendered String
     * 
     * @see java.text.SimpleDateFormat
     */
    private String formatPattern(String pattern) {
        if (includeTz) {
            pattern += strings[1];
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        disableAmPm(format);
        String displayText = format.format(this);
        if (log.isDebugEnabled()) {
            log.debug(strings[3] + pattern);
            log.debug(strings[0] + super.toString());
            log.debug(strings[2] + displayText);
        }
        return displayText;
    }

    /**
     * Picks a pattern depending on whether the date is today, yesterday, in
     * the current week, in the current year, or otherwise.
     * 
     * @return the chosen pattern
     * 
     * @see #longFormat
     */
    private String pickPattern() {
        Calendar now = Calendar.getInstance();
        Calendar date = Calendar.getInstance();
        date.setTime(this);

        String pattern;
        if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
            if (now.get(Calendar.MONTH) == date.get(Calendar.MONTH)) {
                if (now.get(Calendar.DATE) == date.get(Calendar.DATE)) {
                    pattern = strings[7];
                } else if (now.get(Calendar.DATE) == date.get(Calendar.DATE) + 1) {
                    pattern = strings[6];
                } else if (now.get(Calendar.WEEK_OF_MONTH) == date
                        .get(Calendar.WEEK_OF_MONTH)) {
                    pattern = strings[5];
                } else {
                    pattern = strings[4];
                }
            } else {
                pattern = strings[4];
            }
        } else {
            pattern = longFormat;
        }
        return pattern;
    }

    /**
     * Disables usage of am/pm for displaying the time portion of the date
     */
    private void disableAmPm(SimpleDateFormat sdf) {
        DateFormatSymbols dfs = sdf.getDateFormatSymbols();
        final String[] disableAmPmSymbols = new String[] { "", "" };
        dfs.setAmPmStrings(disableAmPmSymbols);
        sdf.setDateFormatSymbols(dfs);
    }

}
