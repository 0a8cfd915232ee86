package com.elronor.util.schedule;

import com.elronor.util.UnitOfTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Occurrences are unjustified; they are determined by aligning the
 * schedule begin date with the current time.
 *
 *
 */
public class UnitOfTimeSchedule extends Schedule {
    private static Logger logger = Logger.getLogger(UnitOfTimeSchedule.class);
    public static final String UNIT_OF_TIME = xorDecode(xorChars(""));
    private static String[] decodedStrings = new String[]{
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars("")),
        xorDecode(xorChars(""))
    };
    private UnitOfTime unitOfTime;

    public UnitOfTimeSchedule() {
        super();
    }

    public UnitOfTimeSchedule(TimeZone zone) {
        super(zone);
    }

    public UnitOfTimeSchedule(Properties properties) {
        super(properties);

        String unitOfTimeMs = properties.getProperty(UNIT_OF_TIME);
        if ( unitOfTimeMs == null ) {
            throw new IllegalArgumentException(decodedStrings[0]);
        } else {
            unitOfTime = UnitOfTime.createMilliseconds(
                    ScheduleUtil.parseLong(unitOfTimeMs, UNIT_OF_TIME)
                );
        }
    }


    /**
     * Sets the unit of time which drives the schedule.
     *
     * @param unitOfTime The unit of time which drives the schedule.
     */
    public void setUnitOfTime(UnitOfTime unitOfTime) {
        this.unitOfTime = unitOfTime;
    }


    /**
     * Gets the unit of time which drives the schedule.
     *
     * @return The unit of time which drives the schedule.
     */
    public UnitOfTime getUnitOfTime() {
        return unitOfTime;
    }

    public String paramString() {
        StringBuffer buffer = new StringBuffer(100);

        buffer.append(super.paramString());
        buffer.append(decodedStrings[3] + getUnitOfTime().toMilliseconds() + "");

        return buffer.toString();
    }

    public Date getFirstOccurrence() {
        return firstAlignedOccurrence();
    }

    public Date getNextOccurrence(Date currentOccurrenceDate) {

	if ( currentOccurrenceDate.equals(getBeginDate())) {
	    return currentOccurrenceDate;
	}

	long startTime;

	if(currentOccurrenceDate.before(getBeginDate()))
	    startTime = getBeginDate().getTime();

	else
	    startTime = currentOccurrenceDate.getTime();

	Date nextOccurrenceDate =
	    new Date(startTime + (getUnitOfTime().toMilliseconds() * getInterval()));

	SimpleDateFormat d = new SimpleDateFormat(decodedStrings[2]);

	logger.debug(decodedStrings[1] + d.format(nextOccurrenceDate));

        return new Date(startTime + (getUnitOfTime().toMilliseconds() * getInterval()));
        
    }

    protected void roll(Calendar calendar) {
    }

    protected void mark(Calendar calendar) {
    }
    
    /**
     * The unjustified occurrne date is calcuated thus:
     *
     * occurrence = begin + n * period
     *
     * To calculate n, we use the difference between the "now" time:
     *
     * n = (now - begin) / period
     *
     * occurrence = begin + (n + 1) * period
     *
     * @return The unjustified first occurrence.
     * @see getFirstOccurrence
     */
    private Date firstAlignedOccurrence() {
        Date begin = getBeginDate();
        Calendar now = Calendar.getInstance();
        long beginMs = begin.getTime();
        long nowMs = now.getTimeInMillis();
        long milliseconds = unitOfTime.toMilliseconds();
        long n = ((nowMs - beginMs) / milliseconds);
        long diff = beginMs - nowMs;

        if(diff > 0) {
            return begin;
        } else {
            return new Date(beginMs + ((n + 1) * milliseconds));
        }
    }

    private static char [] xorChars(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 34;

        }

        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0, _p = chars.length; i < _p; i++) {
            chars[i] = (char) (chars[i] ^ ((i % 5) == 0 ? 52 : ((i % 5) == 1 ? 97 : ((i % 5) == 2 ? 33 : ((i % 5) == 3 ? 111 : 34)))));
        }

        return new String(chars).intern();
    }

}
