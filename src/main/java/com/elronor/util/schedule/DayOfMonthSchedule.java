package com.elronor.util.schedule;

import java.util.Calendar;
import java.util.Date;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Schedules tasks that are triggered on a particular day of a month.
 */
public class DayOfMonthSchedule extends Schedule {
  /**
   * Common logging.
   */
  private static final Logger logger = Logger.getLogger(DayOfMonthSchedule.class);

  /**
   * Configuration property containing the day of the month on which to activate
   * the scheduled task.
   */
  private final static String dayOfMonthProperty = xorDecode(xorChars(""));

  /**
   * Day of the month on which the scheduled task is activated.
   */
  private int dayOfMonth;

  /**
   * <code>true</code> if the <code>dayOfMonth</code> field has been set, false
   * otherwise
   */
  private transient boolean dayOfMonthSet = false;

  /**
   * Creates a new DayOfMonthSchedule instance.
   */
  public DayOfMonthSchedule() {
    super();
  }

  /**
   * Creates a new DayOfMonthSchedule instance with the specified time zone.
   * 
   * @param timeZone
   *          time zone of the schedule
   */
  public DayOfMonthSchedule(TimeZone timeZone) {
    super(timeZone);
  }

  /**
   * Creates a new DayOfMonthSchedule instance and configures the scheduler from
   * the specified set of properties.
   * 
   * @param properties
   *          the configuration properties
   * 
   * @see com.elronor.util.schedule.Schedule#Schedule(Properties)
   * @see #setDayOfMonth(int)
   */
  public DayOfMonthSchedule(Properties properties) {
    super(properties);
    String dayOfMonthString = properties.getProperty(dayOfMonthProperty);
    if (dayOfMonthString != null) {
      int dayOfMonthInt = ScheduleUtil.parseInt(dayOfMonthString, dayOfMonthProperty);
      setDayOfMonth(dayOfMonthInt);
    }
  }

  /**
   * Sets the first date/time on which the trigger will be active.
   * 
   * @param time
   *          the first date/time on which the trigger will be active
   * 
   * @see Schedule#setBeginDate(Date)
   */
  @Override
  public void setBeginDate(Date time) {
    super.setBeginDate(time);
    Calendar date = Calendar.getInstance();
    date.setTime(getBeginDate());
    if (!dayOfMonthSet) {
      dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
    }
  }

  /**
   * Returns the day of the month on which the scheduled task is activated.
   * 
   * @return day of the month on which the scheduled task is activated
   */
  public int getDayOfMonth() {
    return dayOfMonth;
  }

  /**
   * Sets the day of the month on which the scheduled task activates.
   * 
   * @param day
   *          the day of the month on which the scheduled task will activate
   */
  public void setDayOfMonth(int day) {
    dayOfMonth = day;
    dayOfMonthSet = true;
  }

  /**
   * Returns <code>true</code> if the scheduled task will activate on
   * <code>day</code> of the current month.
   * 
   * @param day
   *          the day on which to check activation
   * 
   * @return <code>true</code> if the scheduled task will activate on
   *    <code>day</code> of the current month, otherwise <code>false</code>
   */
  @Override
  public boolean isActiveOnDayOfMonth(int day) {
    boolean active = (dayOfMonth == day);
    boolean inFutureOnly = true;
    Set timeOfDays = getTimeOfDays();
    if (timeOfDays.size() > 0) {
      Calendar firstTimeOfDay = (Calendar) ((Calendar) timeOfDays.iterator().next()).clone();
      firstTimeOfDay.set(Calendar.DATE, day);
      if (firstTimeOfDay.getTimeInMillis() < System.currentTimeMillis()) {
        inFutureOnly = false;
      }
    }
    if (active && !inFutureOnly) {
      active = false;
    }
    return active;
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
    buf.append(dayOfMonthLabel + getDayOfMonth() + "");
    return buf.toString();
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
      timeOfDay.set(Calendar.DATE, dayOfMonth);
      // stay in the current month while its trigger time is still ahead
      rollMonth = !(System.currentTimeMillis() < timeOfDay.getTimeInMillis());
    }
    if (rollMonth) {
      time.set(Calendar.MONTH, month + getInterval());
    } else {
      time.set(Calendar.MONTH, month);
    }
    mark(time);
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
    int max = time.getActualMaximum(Calendar.DAY_OF_MONTH);
    time.set(Calendar.DAY_OF_MONTH, Math.min(max, getDayOfMonth()));
  }

  /** Label for the day of the month in the descriptive string. */
  private static String dayOfMonthLabel = xorDecode(xorChars(""));
  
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
          ch ^= 0x5f;
          break;
        case 1:
          ch ^= 0x55;
          break;
        case 2:
          ch ^= 0x11;
          break;
        case 3:
          ch ^= 0x2f;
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
