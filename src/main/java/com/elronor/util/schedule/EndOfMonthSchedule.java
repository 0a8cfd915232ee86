package com.elronor.util.schedule;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Schedules triggers that fire on the last day of the month.
 */
public class EndOfMonthSchedule extends Schedule {
  /**
   * Common logging.
   */
  private static final Logger logger = Logger.getLogger(EndOfMonthSchedule.class);

  /**
   * Configuration property indicating the day of the month on which the
   * scheduled task will be activated.
   */
  private final static String lastDayProperty = xorDecode(xorChars(""));

  /**
   * Day of the month on which the scheduled task will be activated. This member
   * is updated each time the interval "rolls" forward.
   * 
   * @see #roll(Calendar)
   */
  private int lastDayOfMonth;

  /**
   * Creates a new EndOfMonthSchedule instance.
   */
  public EndOfMonthSchedule() {
    super();
  }

  /**
   * Creates a new EndOfMonthSchedule instance with the specified time zone.
   * 
   * @param timeZone
   *          time zone of the schedule
   */
  public EndOfMonthSchedule(TimeZone timeZone) {
    super(timeZone);
  }

  /**
   * Creates a new EndOfMonthSchedule instance and configures the scheduler from
   * the specified set of properties.
   * 
   * @param properties
   *          the configuration properties
   * 
   * @see com.elronor.util.schedule.Schedule#Schedule(Properties)
   */
  public EndOfMonthSchedule(Properties properties) {
    super(properties);
    String val = properties.getProperty(lastDayProperty);
    if (val != null) {
      int lastDayOfMonth = ScheduleUtil.parseInt(val, lastDayProperty);
      setLastDayOfMonth(lastDayOfMonth);
    }
  }

  /**
   * Sets the day of the month on which the schedule should activate the trigger
   * (typically 28, 29, 30, or 31).
   * 
   * @param day
   *          the day of the month on which the trigger should be activated
   */
  public void setLastDayOfMonth(int day) {
    lastDayOfMonth = day;
  }

  /**
   * Returns the day of the month on which the trigger is activated.
   * 
   * @return the day of the month on which the trigger is activated
   */
  public int getLastDayOfMonth() {
    return lastDayOfMonth;
  }

  /**
   * Sets the start date/time and defines the trigger as being active on the
   * last day of the month.
   * 
   * @param time
   *          the first date/time on which the trigger will be active
   * 
   * @see com.elronor.util.schedule.Schedule#setBeginDate(Date)
   */
  @Override
  public void setBeginDate(Date time) {
    super.setBeginDate(time);
    Calendar date = Calendar.getInstance();
    date.setTime(getBeginDate());
    date.set(Calendar.DAY_OF_MONTH, date.getActualMaximum(Calendar.DAY_OF_MONTH));
    lastDayOfMonth = date.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * Returns a descriptive string.
   * 
   * @return a descriptive string
   */
  @Override
  public String paramString() {
    StringBuffer buf = new StringBuffer(100);
    buf.append(super.paramString());
    buf.append(lastDayLabel + getLastDayOfMonth() + "");
    return buf.toString();
  }

  /**
   * Returns a <code>Calendar</code> object representing the next date and time
   * this trigger will fire after the given date.
   * 
   * @param afterThisDate
   *          the date to find the next trigger time
   * 
   * @param orIncludingThisDate
   *          <code>true</code> if a trigger time can occur on the date given,
   *          <code>false</code> if the trigger must occur after the time given.
   * 
   * @return the next date/time the trigger will fire
   */
  @Override
  protected Calendar getNextTimeOfDay(Calendar afterThisDate, boolean orIncludingThisDate) {
    Calendar nextTimeOfDay = null;
    Iterator iter;
    long millisRemainingOfDayAtDate, millisOfDayForThisTimeOfDay;
    if (timeOfDay.size() == 0) {
      return null;
    }
    for (iter = timeOfDay.iterator(); iter.hasNext() && nextTimeOfDay == null;) {
      Calendar thisTimeOfDay = (Calendar) iter.next();
      millisRemainingOfDayAtDate = getMillisecondsOfDay(afterThisDate);
      millisOfDayForThisTimeOfDay = getMillisecondsOfDay(thisTimeOfDay);
      if (afterThisDate.get(Calendar.DAY_OF_MONTH) == lastDayOfMonth) {
        boolean dateAfterTimeOfDay = (millisRemainingOfDayAtDate < millisOfDayForThisTimeOfDay);
        boolean rightOrAfterTime = (orIncludingThisDate && millisRemainingOfDayAtDate == millisOfDayForThisTimeOfDay);
        if (dateAfterTimeOfDay || rightOrAfterTime) {
          nextTimeOfDay = (Calendar) afterThisDate.clone();
          nextTimeOfDay.set(Calendar.HOUR_OF_DAY, thisTimeOfDay.get(Calendar.HOUR_OF_DAY));
          nextTimeOfDay.set(Calendar.MINUTE, thisTimeOfDay.get(Calendar.MINUTE));
          nextTimeOfDay.set(Calendar.SECOND, thisTimeOfDay.get(Calendar.SECOND));
          nextTimeOfDay.set(Calendar.MILLISECOND, thisTimeOfDay.get(Calendar.MILLISECOND));
        }
      }
    }
    return nextTimeOfDay;
  }

  /**
   * Advances <code>time</code> to the next trigger time.
   * 
   * @param time
   *          a date representing the last time the trigger was activated
   */
  @Override
  protected void roll(Calendar time) {
    time.set(Calendar.DAY_OF_MONTH, 1);
    int month = time.get(Calendar.MONTH);
    boolean rollMonth = true;
    Set timeOfDays = getTimeOfDays();
    if (timeOfDays.size() > 0) {
      Calendar timeOfDay = (Calendar) ((Calendar) timeOfDays.iterator().next()).clone();
      timeOfDay.set(Calendar.DATE, lastDayOfMonth);
      // stay in the current month while its trigger time is still ahead
      rollMonth = !(System.currentTimeMillis() < timeOfDay.getTimeInMillis());
    }
    if (rollMonth) {
      time.set(Calendar.MONTH, month + getInterval());
    } else {
      time.set(Calendar.MONTH, month);
    }
    mark(time);
    lastDayOfMonth = time.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * Updates <code>time</code> to the next date/time at which the trigger will
   * be active.
   * 
   * @param time
   *          a date representing the last time the trigger was activated
   */
  @Override
  protected void mark(Calendar time) {
    time.set(Calendar.DAY_OF_MONTH, time.getActualMaximum(Calendar.DAY_OF_MONTH));
  }

  /** Label for the last day of the month in the descriptive string. */
  private static String lastDayLabel = xorDecode(xorChars(""));

  private static char[] xorChars(String str) {
    char[] buffer = str.toCharArray();
    if (buffer.length == 1) buffer[0] ^= 0x3f;
    return buffer;
  }

  private static String xorDecode(char[] buffer) {
    for (int index = 0, length = buffer.length; index < length; index++) {
      char ch = buffer[index];
      switch (index % 5) {
        case 0:
          ch ^= 0x19;
          break;
        case 1:
          ch ^= 0x40;
          break;
        case 2:
          ch ^= 0x67;
          break;
        case 3:
          ch ^= 0x32;
          break;
        default:
          ch ^= 0x3f;
          break;
      }
      buffer[index] = ch;
    }
    return new String(buffer).intern();
  }
}
