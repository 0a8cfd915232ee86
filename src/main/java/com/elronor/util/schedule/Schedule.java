package com.elronor.util.schedule;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * <code>Schedule</code> describes the criteria used to
 * schedule the execution of a SchedulerThread.  Specifically,
 * this class contains information to describe a begin date,
 * an optional end date, an interval, and optional time of
 * day execution times.
 * 
 * The Schedule class periodically provides the next time at
 * which an event with this schedule should occur.
 * 
 */
public abstract class Schedule {
	private static final Logger log = Logger.getLogger(Schedule.class);
	private TimeZone timeZone;

	/**
	 * Retrieve a Schedule instance given an external form (that is,
	 * one retrieved from <CODE>Schedule.toExternalForm()</CODE>).
	 * 
	 * @param externalForm The external form of the Schedule to instantiate.
	 * @throws ClassNotFoundException
	 * @throws NoSuchMethodException
	 * @throws IllegalAccessException
	 * @throws InstantiationException
	 * @throws InvocationTargetException
	 */
	public static Schedule getSchedule(String externalForm)
        throws ClassNotFoundException, NoSuchMethodException,
               IllegalAccessException, InstantiationException,
               InvocationTargetException {
        if (externalForm == null)
            return null;

        Properties props = ScheduleUtil.parseExternalForm(externalForm);
        String className = props.getProperty(CLASS);

        if (className == null) {
            throw new ClassNotFoundException(
                messages[1] +
                externalForm +
                messages[0]);
        } else {
            Class clazz = Class.forName(className);
            Class [] paramTypes = {Properties.class};
            Object [] paramValues = {props};

            Constructor constructor =
                clazz.getDeclaredConstructor(paramTypes);
            Object scheduleObj = constructor.newInstance(paramValues);
            return (Schedule) scheduleObj;
        }
    }

	/**
	 * Key value for class of schedule.
	 */
	public static final String CLASS;

	/**
	 * Key value for scheduled start date.
	 */
	public static final String BEGIN_DATE;

	/**
	 * Key value for scheduled end date.
	 */
	public static final String END_DATE;

	/**
	 * Key value for scheduled recurrence interval.
	 */
	public static final String INTERVAL;

	/**
	 * Key value for daily scheduled executions.
	 */
	public static final String TOD;

	private Calendar beginCalendar;

	private Calendar endCalendar;

	private int interval = 1;

	protected Set timeOfDay;
    private static String [] messages;

    static {
        INTERVAL = decode(toChars(""));
        CLASS = decode(toChars(""));
        END_DATE = decode(toChars(""));
        BEGIN_DATE = decode(toChars(""));
        TOD = decode(toChars(""));
        messages = new String[] {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
        };
    }

	/**
	 * Empty and default constructor. The beginning date is set to the
	 * current time.
	 */
	public Schedule() {
        this(TimeZone.getDefault());
    }

	/**
	 * Empty and default constructor. The beginning date is set to the
	 * current time in the specified time zone.
	 * 
	 * @param timeZone The timezone to be used for the schedule.
	 */
	public Schedule(TimeZone timeZone) {
        this.timeZone = timeZone;

        // initialize the time of day set to be a sorted set
        initTimeOfDay();

        // calendar to hold default current date and time
        Calendar currentCalendar = new GregorianCalendar(this.timeZone);
        setBeginDate(currentCalendar.getTime());
    }

	/**
	 * Create an instance of a <code> Schedule</code> using the given
	 * properties.
	 * 
	 * @param props Properties instance containing the schedule's begin date, end date,
	 * interval and times of day.
	 * @exception IllegalArgumentException Thrown if beginDate or interval is not defined in the properties list.
	 * @exception NumberFormatException Thrown if a parse operation is unsuccessful.
	 */
	public Schedule(Properties props) {
        initTimeOfDay();

        String beginString = props.getProperty(BEGIN_DATE);
        String endString = props.getProperty(END_DATE);
        String inString = props.getProperty(INTERVAL);
        String todString = props.getProperty(TOD);

        if (beginString == null)
            throw new IllegalArgumentException(messages[17]); 

        if (inString == null)
            throw new IllegalArgumentException(messages[18]);

        beginCalendar = ScheduleUtil.parseCalendar(beginString, BEGIN_DATE);

        if (endString != null) {
            if (endString.equals("")) //$NON-NLS-1$
                endCalendar = null;
            else
                endCalendar = ScheduleUtil.parseCalendar(endString, END_DATE);
        }

        interval = ScheduleUtil.parseInt(inString, INTERVAL);

        if (todString != null) {
            StringTokenizer st = new StringTokenizer(todString, ""); //$NON-NLS-1$
            while (st.hasMoreElements()) {
                Calendar tmpCal = ScheduleUtil.parseCalendar(
                    (String) st.nextElement(),
                    TOD);
                if (tmpCal != null)
                    timeOfDay.add(tmpCal);
            }
        }
    }

	/**
	 * Initialize the time of day set in a schedule.
	 *  
	 */
	private void initTimeOfDay() {
        timeOfDay =
            new TreeSet(new TimeOfDayComparator(this));
    }

	/**
	 * Get the execution starting date of the <code> Schedule</code>.
	 * 
	 * @return A <code> Date</code> representing the starting time of this schedule.
	 */
	public Date getBeginDate() {
        return beginCalendar.getTime();
    }

	/**
	 * Set the execution starting date of the <code> Schedule</code>.
	 * 
	 * @param beginDate A <code> Date</code> representing the starting time of this schedule.
	 */
	public void setBeginDate(Date beginDate) {
        if (beginDate == null)
            throw new IllegalArgumentException(
                messages[26]);
        beginCalendar = newCalendar();
        beginCalendar.setTime(beginDate);
    }

	/**
	 * Get the ending date to stop execution of a schedule.
	 * 
	 * @return A <code> Date</code> representing the ending time of this schedule.
	 */
	public Date getEndDate() {
        return endCalendar == null ? null : endCalendar.getTime();
    }

	/**
	 * Set the date to end executions of a schedule.
	 * 
	 * @param endDate A <code> Date</code> representing the ending time of this schedule.
	 */
	public void setEndDate(Date endDate) {
        if (endDate == null) {
            endCalendar = null;
        } else if (endDate.before(getBeginDate())) {
            throw new IllegalArgumentException(
                messages[2]);
        } else {
            endCalendar = newCalendar();
            endCalendar.setTime(endDate);
        }
    }

	/**
	 * Get the execution interval which occurs between successive start times for a schedule.
	 * @return The schedule interval as an <code> int</code>.
	 */
	public int getInterval() {
        return interval;
    }

	/**
	 * Set the execution interval which occurs between successive start times for a schedule.
	 * @param interval The schedule interval as an <code> int</code>.
	 * @exception IllegalArgumentException Thrown if the given interval is less than 1.
	 */
	public void setInterval(int interval) {
        if (interval <= 0)
            throw new IllegalArgumentException(
                messages[16]);
        this.interval = interval;
    }

	/**
	 * Get daily execution times for the schedule.
	 * @return The execution times for each day as a <code>Set</code> of 
	 * <code> Calendar</code> entries.
	 */
	public Set getTimeOfDays() {
        return timeOfDay;
    }

	/**
	 * Add a new time of day for executing the scheduler daily.
	 * @param hourOfDay The hour of the day as an <code> int</code>.
	 * @param minuteOfHour The minute of the hour as an <code> int</code>.
	 * @param secondOfMinute The second of the minute as an <code> int</code>.
	 * @param msOfSecond The millisecond of the second as an <code> int</code>.
     */
	public void addTimeOfDay(int hourOfDay, int minuteOfHour,
                             int secondOfMinute, int msOfSecond) {
        Calendar cal = newCalendar();
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minuteOfHour);
        cal.set(Calendar.SECOND, secondOfMinute);
        cal.set(Calendar.MILLISECOND, msOfSecond);
        timeOfDay.add(cal);
    }

	/**
	 * Retrieves the next daily execution time after the specified time.
	 * @param now The reference date.
	 * @return A <code> Calendar</code> instance representing the next execution time of the given day,
	 * null if no more exist.
	 */
	protected Calendar getNextTimeOfDay(Calendar now) {
        return getNextTimeOfDay(now, false);
    }

	/**
	 * Retrieves the next time of day for the specified calendar.
	 * @param now The reference date.
	 * @param forceIt Force an event to happen if an event happens exactly at this moment.
	 * @return A <code> Calendar</code> instance representing the next execution time of the given day,
	 * null if no more exist.
	 */
	protected Calendar getNextTimeOfDay(Calendar now, boolean forceIt) {
        if (timeOfDay.size() == 0)
            return null;

        Calendar retval = null;
        Iterator timeIter = timeOfDay.iterator();

        while (timeIter.hasNext() && retval == null) {
            Calendar nextScheduledTime = (Calendar) timeIter.next();

            // get time of day (as long, in milliseconds)
            long importantNow = getMillisecondsOfDay(now);
            long scheduledTime = getMillisecondsOfDay(nextScheduledTime);

            if (importantNow < scheduledTime || (forceIt && (importantNow == scheduledTime))) {
                retval = (Calendar) now.clone();
                retval.set(Calendar.HOUR_OF_DAY, nextScheduledTime.get(Calendar.HOUR_OF_DAY));
                retval.set(Calendar.MINUTE, nextScheduledTime.get(Calendar.MINUTE));
                retval.set(Calendar.SECOND, nextScheduledTime.get(Calendar.SECOND));
                retval.set(Calendar.MILLISECOND, nextScheduledTime.get(Calendar.MILLISECOND));
            }
        }
        return retval;
    }

	/**
	 * Get the number of milliseconds the given time is from the start of the day.
	 * 
	 * @param aTime A given time.
	 * @return The number of milliseconds the given time is from the start of the day,
	 * as a <code> long</code>.
	 */
	protected long getMillisecondsOfDay(Calendar aTime) {
        return (((aTime.get(Calendar.HOUR_OF_DAY) * 60L + aTime
            .get(Calendar.MINUTE))
            * 60L + aTime.get(Calendar.SECOND)) * 1000L + aTime
            .get(Calendar.MILLISECOND));
    }

	/**
	 * Copies the daily time from the first argument to the second.
	 * 
	 * @param copyFrom The Calendar being copied from.
	 * @param copyTo The Calendar being copied to.
	 */
	protected void copyTimeOfDay(Calendar copyFrom, Calendar copyTo) {
        if (copyFrom == null || copyTo == null) return;

        copyTo.set(Calendar.HOUR_OF_DAY, copyFrom.get(Calendar.HOUR_OF_DAY));
        copyTo.set(Calendar.MINUTE, copyFrom.get(Calendar.MINUTE));
        copyTo.set(Calendar.SECOND, copyFrom.get(Calendar.SECOND));
        copyTo.set(Calendar.MILLISECOND, copyFrom.get(Calendar.MILLISECOND));
    }

	/**
	 * Is time of day enabled for this <code> Schedule</code>.
	 * 
	 * @return <code> true</code> if time of day is enabled, otherwise <code> false</code>.
	 */
	protected boolean isTimeOfDayEnabled() {
        return timeOfDay.size() > 0;
    }

	/**
	 * Returns the first scheduled time for this schedule.
	 * 
	 * @return A <code> Date</code> representing the first alarm time for
	 * the event, null if no more exist.
	 */
	public Date getFirstOccurrence() {

        return getNextOccurrence();
    }

	/**
	 * Returns the next scheduled time for this schedule.
	 * 
	 * @return A <code> Date</code> representing the next alarm time for
	 * the event, null if no more exist.
	 */
	public Date getNextOccurrence() {

        return getNextOccurrence(new Date());
    }

	/**
	 * Returns the next occurrence following the specified date for this schedule.
	 * 
	 * @return A <code> Date</code> representing the next alarm time for
	 * the event, null if no more exist.
	 */
	public Date getNextOccurrence(Date date) {

        // if the endDate is set and the given date is after the
        // endDate then return null
        if (endCalendar != null && date.after(endCalendar.getTime()))
            return null;
        if (log.isDebugEnabled()) {
            log.debug(messages[3] + getClass().toString());
            log.debug(messages[12] + new Date(date.getTime()).toString());
            log.debug(messages[5] + new Date(beginCalendar.getTimeInMillis()).toString());
        }
        Calendar cal;

        // If the passed in date is before the first occurrence
        // of this schedule, the first occurrence is returned
        if (date.before(beginCalendar.getTime())) {
            cal = (Calendar) beginCalendar.clone();
            Calendar old = (Calendar) cal.clone();
            if (log.isDebugEnabled()) {
                log.debug(messages[8] + new Date(cal.getTimeInMillis()).toString());
            }
            mark(cal);
            if (log.isDebugEnabled()) {
                log.debug(messages[9] + new Date(cal.getTimeInMillis()).toString());
            }

            if (isTimeOfDayEnabled()) {
                // roll this calendar to the beginning of the day if the dates are different.
                if (old.get(Calendar.YEAR) != cal.get(Calendar.YEAR) ||
                    old.get(Calendar.MONTH) != cal.get(Calendar.MONTH) ||
                    old.get(Calendar.DAY_OF_MONTH) != cal.get(Calendar.DAY_OF_MONTH)) {
                    setBeginningOfDay(cal);
                }

                if (log.isDebugEnabled()) {
                    log.debug(messages[4] + new Date(cal.getTimeInMillis()).toString());
                }
                adjustToTimeOfDay(cal, true);
                if (log.isDebugEnabled()) {
                    log.debug(messages[14] + new Date(cal.getTimeInMillis()).toString());
                }
            }

        } else {
            // Get current current date and time
            cal = Calendar.getInstance();

            if (log.isDebugEnabled()) {
                log.debug(messages[11] + new Date(cal.getTimeInMillis()).toString());
            }

            // Calculate the next occurrence based on the time of the specified date
            cal.setTime(date);
            if (log.isDebugEnabled()) {
                log.debug(messages[15] + new Date(cal.getTimeInMillis()).toString());
            }
            if (!isTimeOfDayEnabled()) {
                cal.set(Calendar.HOUR_OF_DAY, beginCalendar.get((Calendar.HOUR_OF_DAY)));
                cal.set(Calendar.MINUTE, beginCalendar.get((Calendar.MINUTE)));
                cal.set(Calendar.SECOND, beginCalendar.get((Calendar.SECOND)));
                cal.set(Calendar.MILLISECOND,
                        beginCalendar.get((Calendar.MILLISECOND)));
            }
            if (isTimeOfDayEnabled()) {
                if (log.isDebugEnabled()) {
                    log.debug(messages[4] + new Date(cal.getTimeInMillis()).toString());
                }
                adjustToTimeOfDay(cal, false);
                if (log.isDebugEnabled()) {
                    log.debug(messages[14] + new Date(cal.getTimeInMillis()).toString());
                }

            } else {
                if (log.isDebugEnabled()) {
                    log.debug(messages[13] + new Date(cal.getTimeInMillis()).toString());
                }
                roll(cal);
                if (log.isDebugEnabled()) {
                    log.debug(messages[6] + new Date(cal.getTimeInMillis()).toString());
                }
            }

        }

        // don't return at time after the endCalendar
        if (endCalendar != null && cal.after(endCalendar))
            return null;

        if (log.isDebugEnabled()) {
            SimpleDateFormat formatter = new SimpleDateFormat(messages[7]);
            log.debug(messages[10] + formatter.format(cal.getTime()));
        }

        return cal.getTime();
    }

	// get nearest time of day
	private void adjustToTimeOfDay(Calendar cal, boolean forceIt) {
        if (isTimeOfDayEnabled()) {
            // cleared once a yearly schedule has already been rolled past its date
            boolean notYetRolled = true;

            if (!isActiveOnDay(cal.get(Calendar.DAY_OF_WEEK))) {
                if (log.isDebugEnabled()) {
                    log.debug(messages[23] + new Date(cal.getTimeInMillis()).toString());
                }
                roll(cal);
                if (log.isDebugEnabled()) {
                    log.debug(messages[22] + new Date(cal.getTimeInMillis()).toString());
                }
                setBeginningOfDay(cal);
                forceIt = true;

            } else if (!isActiveOnDayOfMonth(cal.get(Calendar.DAY_OF_MONTH))) {
                if (log.isDebugEnabled()) {
                    log.debug(messages[23] + new Date(cal.getTimeInMillis()).toString());
                }
                roll(cal);
                if (log.isDebugEnabled()) {
                    log.debug(messages[22] + new Date(cal.getTimeInMillis()).toString());
                }
                setBeginningOfDay(cal);
                forceIt = true;
            } else if (this instanceof YearlySchedule) {
                Set dailyTimes = getTimeOfDays();
                if (dailyTimes.size() > 0) {
                    Calendar nextTime =
                        (Calendar) ((Calendar) dailyTimes.iterator().next()).clone();
                    nextTime.set(Calendar.DAY_OF_MONTH,
                        ((YearlySchedule) this).getDay());
                    nextTime.set(Calendar.MONTH,
                        ((YearlySchedule) this).getMonth() -1);
                    nextTime.set(Calendar.YEAR, newCalendar().get(Calendar.YEAR));
                    cal.set(Calendar.YEAR, nextTime.get(Calendar.YEAR));

                    if (log.isDebugEnabled()) {
                        log.debug(messages[19] + new Date(nextTime.getTimeInMillis()).toString());
                        log.debug(messages[21] + new Date(System.currentTimeMillis()).toString());
                    }
                    if (nextTime.getTimeInMillis() < System.currentTimeMillis())
                        notYetRolled = false;
                }
                if (!notYetRolled)
                    roll(cal);

            }
            if (log.isDebugEnabled()) {
                log.debug(messages[20] + new Date(cal.getTimeInMillis()).toString());
            }
            Calendar timeOfDayCal = getNextTimeOfDay(cal, forceIt);
            if (log.isDebugEnabled()) {
                log.debug(messages[25] + (timeOfDayCal == null ? messages[24] : new Date(timeOfDayCal.getTimeInMillis()).toString()));
            }

            if (timeOfDayCal == null) {
                if (log.isDebugEnabled()) {
                    log.debug(messages[23] + new Date(cal.getTimeInMillis()).toString());
                }
                if (notYetRolled)
                    roll(cal);
                if (log.isDebugEnabled()) {
                    log.debug(messages[22] + new Date(cal.getTimeInMillis()).toString());
                }
                setBeginningOfDay(cal);
                adjustToTimeOfDay(cal, true);
            } else {
                copyTimeOfDay(timeOfDayCal, cal);
            }
        }
    }

	/**
	 * An interator that returns the next occurrence of this
	 * <code> Schedule</code>.
	 * 
	 * @return An <code> Iterator</code> instance that returns Date occurrences
         * of task execution.
	 */
	public Iterator nextOccurrenceDateIterator() {
        return nextOccurrenceDateIterator(new Date());
    }

	/**
	 * An interator that returns occurrences of this
	 * <code> Schedule</code> following the specified fooDate.
	 * @param fooDate The date to begin iterating from.
	 * @return An <code> Iterator</code> instance that returns Date occurrences
         * of task execution.
	 */
	public Iterator nextOccurrenceDateIterator(Date fooDate) {
        return new NextOccurrenceIterator(fooDate);
    }

	/**
	 * Return a <code> String</code> representation of this <code> Schedule</code>.
	 * @return The <code> String</code> representation of this <code> Schedule</code>.
	 */
	@Override
	public String toString() {
        return toExternalForm();
    }

	/**
	 * Return a <code> String</code> representation of this <code> Schedule</code>,
	 * the format for which can be used by <code> Schedule.getSchedule()</code> to return
	 * a corresponding <code> Schedule</code> instance.  Note: This is identical
	 * to Schedule.toString().
	 *  
	 * @return The external form of this <code> Schedule</code>
	 */
	public String toExternalForm() {
        StringBuffer keyBuffer = new StringBuffer(100);

        keyBuffer.append(CLASS).append("").append(getClass().getName());
        keyBuffer.append("");
        keyBuffer.append(paramString());
        return keyBuffer.toString();
    }

	/**
	 * Return a <code> String</code> representation of the parameters
	 * which define this <code> Schedule</code>.
	 * @return The <code> String</code> representation of this <code> Schedule</code>.
	 */
	public String paramString() {
        StringBuffer key = new StringBuffer(100);

        key.append(BEGIN_DATE).append("").append(
            beginCalendar.getTime().getTime());

        key.append("");

        if (endCalendar != null) {
            key.append(END_DATE).append("").append(
                endCalendar.getTime().getTime());

            key.append("");
        }

        key.append(INTERVAL).append("").append(interval);

        key.append("");

        if (timeOfDay.size() > 0) {
            key.append(TOD).append("");

            Iterator iter = timeOfDay.iterator();
            while (iter.hasNext()) {
                Object nextOne = iter.next();
                key.append(((Calendar) nextOne).getTime().getTime());

                if (iter.hasNext())
                    key.append("");
            }
            key.append("");
        }

        return key.toString();
    }

	/**
	 * Roll the date to the next valid scheduled occurrence
	 * after the specified date.
	 * 
	 * @param cal The date to begin the roll from.
	 */
	protected abstract void roll(Calendar cal);

	/**
	 * Mark the calendar at the appropriate time "interval" units after
	 * the beginning date.
	 * 
	 * @param cal The Calendar to mark.
	 */
	protected abstract void mark(Calendar cal);

	/**
	 * Set the calendar to the beginning time of day.
	 * 
	 * @param cal The Calendar to mark.
	 */
	protected void setBeginningOfDay(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

    }

	public boolean isActiveOnDay(int dayOfWeek) {
        return true;
    }

	public boolean isActiveOnDayOfMonth(int dayOfMonth) {
        return true;
    }

	private Calendar newCalendar() {
        return new GregorianCalendar(timeZone == null ? TimeZone
               .getDefault() : timeZone);
    }

    // Undoes the scrambling of the stored message strings.
    private static char[] toChars( String s ) {
        char [] buf = s.toCharArray();
        if (buf.length == 1)
            buf[0] ^= 0x5f;
        return buf;
    }

    private static String decode( final char [] buf ) {
        for (int i=0; i<buf.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 95;
                    break;
            }
            buf[i] = (char) (buf[i]^key);
        }
    
        return new String( buf ).intern();
    }

	private class NextOccurrenceIterator implements Iterator
	{
		private Date nextDate;

		public NextOccurrenceIterator(Date d) {
            nextDate = getNextOccurrence(d);
        }

		public boolean hasNext() {
            return nextDate != null;
        }

		public Object next() {
            if (nextDate == null)
                throw new NoSuchElementException();

            final Date d = nextDate;
            nextDate = getNextOccurrence(nextDate);
            return d;
        }

		public void remove() // Unsupported method.
		{
            throw new UnsupportedOperationException();
        }
	}
}
