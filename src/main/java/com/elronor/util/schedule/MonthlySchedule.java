package com.elronor.util.schedule;

import java.util.Calendar;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;

/**
 * Schedules triggers that fire every month. If the pattern is set to
 * DOM_FIRST, DOM_SECOND, DOM_THIRD, DOM_FOURTH or DOM_LAST then the
 * <code>dayPattern</code> is applied ordinally to the pattern. That is,
 * <code>dayOfMonthPattern == DOM_SECOND && dayPattern == SATURDAY</code>
 * corresponds to <i>"the second Saturday of the month"</i>.
 */
public class MonthlySchedule extends Schedule {
  /**
   * Configuration property indicating the instance of <code>dayPattern</code>
   * to use when calculating the next trigger time for a schedule.
   */
  public static final String DAY_OF_MONTH_PATTERN = xorDecode(xorChars(""));

  /**
   * Configuration property containing the day pattern.
   */
  public static final String DAY_PATTERN = xorDecode(xorChars(""));

  /**
   * Day of month pattern -- first, second, -1, etc.
   */
  public static final int DOM_FIRST = 1;

  /**
   * Day of month pattern -- first, second, -1, etc.
   */
  public static final int DOM_SECOND = 2;

  /**
   * Day of month pattern -- first, second, -1, etc.
   */
  public static final int DOM_THIRD = 3;

  /**
   * Day of month pattern -- first, second, -1, etc.
   */
  public static final int DOM_FOURTH = 4;

  /**
   * Day of month pattern -- first, second, -1, etc.
   */
  public static final int DOM_LAST = 5;

  /**
   * Day of the week.
   */
  public static final int SUNDAY = 1;

  /**
   * Day of the week.
   */
  public static final int MONDAY = 2;

  /**
   * Day of the week.
   */
  public static final int TUESDAY = 3;

  /**
   * Day of the week.
   */
  public static final int WEDNESDAY = 4;

  /**
   * Day of the week.
   */
  public static final int THURSDAY = 5;

  /**
   * Day of the week.
   */
  public static final int FRIDAY = 6;

  /**
   * Day of the week.
   */
  public static final int SATURDAY = 7;

  /**
   * Day pattern.
   */
  public static final int DAY = 8;

  /**
   * Day pattern.
   */
  public static final int WEEKDAY = 9;

  /**
   * Day pattern.
   */
  public static final int WEEKEND_DAY = 10;

  /**
   * Specifies the increment to use when finding the <code>dayOfWeek</code> day
   * of the month.
   */
  private int dayOfMonthPattern = DOM_FIRST;

  /**
   * Specifies the increment to use when finding the day of the month.
   */
  private int dayPattern = DAY;

  /**
   * Creates a new MonthlySchedule instance.
   */
  public MonthlySchedule() {
    super();
  }

  /**
   * Creates a new MonthlySchedule instance with the specified time zone.
   * 
   * @param timeZone
   *          time zone of the schedule
   */
  public MonthlySchedule(TimeZone timeZone) {
    super(timeZone);
  }

  /**
   * Creates a new MonthlySchedule instance.
   * 
   * @see com.elronor.util.schedule.Schedule#Schedule(Properties)
   */
  public MonthlySchedule(Properties properties) {
    super(properties);
    String dayOfMonthPattern = properties.getProperty(DAY_OF_MONTH_PATTERN);
    String dayPattern = properties.getProperty(DAY_PATTERN);
    if (dayOfMonthPattern == null) {
      throw new IllegalArgumentException(messages[4]);
    }
    if (dayPattern == null) {
      throw new IllegalArgumentException(messages[3]);
    }
    setDayOfMonthPattern(ScheduleUtil.parseInt(dayOfMonthPattern, DAY_OF_MONTH_PATTERN));
    setDayPattern(ScheduleUtil.parseInt(dayPattern, DAY_PATTERN));
  }

  /**
   * Returns number that indicates the day of the month, such as the first or
   * last day of the month, on which the trigger should activate.
   * 
   * @return number that indicates the day of the month, such as the first or
   *    last day of the month, on which the trigger should activate
   */
  public int getDayOfMonthPattern() {
    return dayOfMonthPattern;
  }

  /**
   * Sets the day of the month on which the trigger should activate. For
   * example, setting the day of month pattern to DOM_LAST indicates that the
   * trigger will activate on the last day of the month.
   * 
   * @param pattern
   *          the day of the month on which the trigger should activate
   */
  public void setDayOfMonthPattern(int pattern) {
    if (pattern < DOM_FIRST || pattern > DOM_LAST) {
      StringBuffer msg = new StringBuffer();
      msg.append(messages[2]).append(pattern).append(messages[1]).append(DOM_FIRST).append(
          messages[0]).append(DOM_LAST);
      throw new IllegalArgumentException(msg.toString());
    }
    dayOfMonthPattern = pattern;
  }

  /**
   * Returns the pattern that is applied to find the day of the month on which a
   * trigger should activate -- If dayPattern is set to FRIDAY, and dayOfMonth
   * is first, the schedule would set the trigger to activate on the first
   * Friday. This means that the day on which the trigger activates may not
   * match the given interval. The interval is used to adjust the next trigger
   * time but the day of the month on which a trigger actually fires will depend
   * on the dayPattern.
   * 
   * @return the pattern that is applied to find the day of the month on which a
   *    trigger should activate
   */
  public int getDayPattern() {
    return dayPattern;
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
    boolean active = true;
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
   * Sets the day pattern. This is used to choose a day of the month based on a
   * pattern -- the first Monday of the month, the second Tuesday of the month,
   * etc. The pattern value must be a day pattern or a valid day of the week.
   * 
   * @param pattern
   *          a pattern value
   */
  public void setDayPattern(int pattern) {
    int min = DOM_FIRST;
    int max = WEEKEND_DAY;
    if (pattern < min || pattern > max) {
      StringBuffer msg = new StringBuffer();
      msg.append(messages[5]).append(pattern).append(messages[1]).append(min).append(messages[0]).append(
          max);
      throw new IllegalArgumentException(msg.toString());
    }
    dayPattern = pattern;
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
    buf.append(messages[8] + getDayOfMonthPattern() + "");
    buf.append(messages[7] + getDayPattern() + "");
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
    int month = time.get(Calendar.MONTH);
    time.roll(Calendar.MONTH, getInterval());
    if (month > time.get(Calendar.MONTH)) {
      time.set(Calendar.YEAR, time.get(Calendar.YEAR) + 1);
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
    switch (dayPattern) {
      // day of week in month
      case SUNDAY:
      case MONDAY:
      case TUESDAY:
      case WEDNESDAY:
      case THURSDAY:
      case FRIDAY:
      case SATURDAY:
        setDayOfWeekInMonth(time, dayPattern);
        break;

      // day of month
      case DAY:
        int day = getDayOfMonth(time);
        time.set(Calendar.DATE, day);
        break;

      // nearest weekday
      case WEEKDAY:
        advanceToWeekday(time);
        break;

      // nearest weekend day
      case WEEKEND_DAY:
        advanceToWeekend(time);
        break;
    }
  }

  /**
   * Returns the day of the month on which the day of month pattern resolves
   * to first, second, last, etc.
   * 
   * @param time
   *          a date representing the last time the trigger was activated
   * 
   * @return the day of the month indicated by the dayOfMonthPattern
   */
  protected int getDayOfMonth(Calendar time) {
    int counterpart = getDayOfMonthPattern();
    switch (counterpart) {
      case DOM_FIRST:
        return Calendar.SUNDAY;
      case DOM_SECOND:
        return Calendar.MONDAY;
      case DOM_THIRD:
        return Calendar.TUESDAY;
      case DOM_FOURTH:
        return Calendar.WEDNESDAY;
      case DOM_LAST:
        return time.getActualMaximum(Calendar.DAY_OF_MONTH);
      default:
        throw new IllegalArgumentException(messages[6] + getDayOfMonthPattern());
    }
  }

  /**
   * Adjusts <code>time</code> to the appropriate weekday.
   * 
   * @param time
   *          a date used to determine if trigger should be activated
   */
  protected void advanceToWeekday(Calendar time) {
    int dayOfWeek;
    for (dayOfWeek = time.get(Calendar.DAY_OF_WEEK); isWeekend(dayOfWeek);) {
      dayOfWeek++;
      if (dayOfWeek > SATURDAY) dayOfWeek = SUNDAY;
    }
    setDayOfWeekInMonth(time, dayOfWeek);
  }

  /**
   * Adjusts <code>time</code> to the appropriate weekend day.
   * 
   * @param time
   *          a date used to determine if trigger should be activated
   */
  protected void advanceToWeekend(Calendar time) {
    int dayOfWeek;
    for (dayOfWeek = time.get(Calendar.DAY_OF_WEEK); !isWeekend(dayOfWeek);) {
      dayOfWeek++;
      if (dayOfWeek > SATURDAY) dayOfWeek = SUNDAY;
    }
    setDayOfWeekInMonth(time, dayOfWeek);
  }

  /**
   * Sets the day of the week in a given month. The first, second, third, etc.,
   * occurrence of a day of the week, determined by the dayOfMonthPattern field,
   * is set using the desired day of the week value.
   * 
   * @param time
   *          a date used to determine if trigger should be activated
   * 
   * @param dayOfWeek
   *          desired day of the week
   */
  protected void setDayOfWeekInMonth(Calendar time, int dayOfWeek) {
    time.set(Calendar.DAY_OF_WEEK, dayOfWeek);
    int dayOfMonthPattern = getDayOfMonthPattern();
    if (dayOfMonthPattern == DOM_LAST) {
      dayOfMonthPattern = -1;
    }
    time.set(Calendar.DAY_OF_WEEK_IN_MONTH, dayOfMonthPattern);
  }

  /**
   * Returns <code>true</code> if the given day of week is a weekend day.
   * 
   * @param dayOfWeek
   *          the day of the week
   * 
   * @return <code>true</code> if the given day of week is a weekend day
   */
  protected boolean isWeekend(int dayOfWeek) {
    return (dayOfWeek == SUNDAY || dayOfWeek == SATURDAY);
  }

  private static char[] xorChars(String str) {
    char[] buffer = str.toCharArray();
    if (buffer.length == 1) buffer[0] ^= 0x2e;
    return buffer;
  }

  private static String xorDecode(char[] buffer) {
    for (int index = 0, length = buffer.length; index < length; index++) {
      char ch = buffer[index];
      switch (index % 5) {
        case 0:
          ch ^= 0x1f;
          break;
        case 1:
          ch ^= 0x14;
          break;
        case 2:
          ch ^= 0x2e;
          break;
        case 3:
          ch ^= 0x3f;
          break;
        default:
          ch ^= 0x2e;
          break;
      }
      buffer[index] = ch;
    }
    return new String(buffer).intern();
  }

  /**
   * Exception and description messages.
   */
  private static String[] messages = new String[] {
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars("")),
      xorDecode(xorChars(""))
  };

}
