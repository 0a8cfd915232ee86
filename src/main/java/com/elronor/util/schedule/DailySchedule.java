package com.elronor.util.schedule;

import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Schedules tasks that are triggered each or every n days.
 */
public class DailySchedule extends Schedule {
  /**
   * Creates a new DailySchedule instance.
   */
  public DailySchedule() {
    super();
  }

  /**
   * Creates a new DailySchedule instance with the specified time zone.
   * 
   * @param timeZone
   *          time zone of the schedule
   */
  public DailySchedule(TimeZone timeZone) {
    super(timeZone);
  }

  /**
   * Creates a new DailySchedule instance and configures the scheduler from the
   * specified set of properties.
   * 
   * @param properties
   *          the configuration properties
   * 
   * @see com.elronor.util.schedule.Schedule#Schedule(Properties)
   */
  public DailySchedule(Properties properties) {
    super(properties);
  }

  /**
   * Returns a descriptive string.
   * 
   * @return a descriptive string
   */
  @Override
  public String paramString() {
    return super.paramString();
  }

  /**
   * Advances <code>time</code> to the next trigger time.
   * 
   * @param time
   *          a date representing the last time the trigger was activated
   */
  @Override
  protected void roll(Calendar time) {
    long current = time.getTimeInMillis();
    int field = Calendar.DAY_OF_YEAR;
    time.roll(field, getInterval());
    if (time.getTimeInMillis() < current) {
      time.roll(Calendar.YEAR, 1);
    }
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
    // no op
  }
}
