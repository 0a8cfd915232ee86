/*
 * Periodically deletes events older than a configured age and runs as a cluster singleton
 * registered under EVENT_PURGE_KEY. startup registers the instance with the cluster bus, and start
 * launches an EventedThread that runs run. run reloads the purge config on each pass, queries the
 * IDs of events older than the cutoff, and deletes them through the current data store manager in
 * transactions of up to 100. It records the time each deletion takes in EventPurgeStats.
 */
package com.elronor.events2.purge;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.ClusterSingleton;
import com.dalrolia.util.EventedThread;
import com.elronor.events2.event.Event;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.DataStoreManagerManager;
import com.elronor.persistence.util.GIDBUtil;
import com.elronor.util.TuningParameters;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public class EventPurge
  implements ClusterSingleton, Runnable
{
  private static Logger logger;
  private static final int DEFAULT_INTERVAL_MINUTES = 15;

  // XOR key used to decode the string table
  private static final char[] key = { 's', 'e', '\'', 'l', 'f' };

  public static final String EVENT_PURGE_KEY = getString(getChars(""));

  private static EventPurge instance = new EventPurge();

  public static void startup()
  {
    ClusterBus.getBusManager().registerClusterSingleton(EVENT_PURGE_KEY, instance);
  }

  public static void shutdown()
  {
    ClusterBus.getBusManager().deregisterClusterSingleton(EVENT_PURGE_KEY);
  }

  /**
   * Read by the run loop on each pass; stop clears it, and the loop exits only after its current
   * sleep ends.
   */
  boolean runEventPurge = true;

  static final long serialVersionUID = -3315720737881127291L;

  /**
   * Each call starts a new thread running run.
   */
  public void start() { EventedThread eventPurgeThread = new EventedThread(this, EVENT_PURGE_KEY);
    eventPurgeThread.start(); }

  public void stop()
  {
    logger.info(strings[0]);
    this.runEventPurge = false;
  }

  public void run()
  {
    EventPurgeMBean mbean = new EventPurgeMBean();
    mbean.register();

    logger.info(strings[8]);

    // Interval in minutes, 15 when the tuning parameter is unset; for 15, millis is 15 * 60 * 1000
    // = 900000.
    int interval = TuningParameters.getInstance().getInteger(strings[3], 15);
    logger.info(strings[2] + interval + strings[7]);

    long millis = interval * 60 * 1000;

    while (this.runEventPurge)
    {
      // Read again on every pass, so changes saved through EventPurgeConfig.setEventPurgeConfig
      // take effect on the next cycle without a restart.
      EventPurgeConfig config = EventPurgeConfig.getEventPurgeConfig();
      if (config.isEnabled())
      {
        // Calendar fields 5, 2 and 1 are DATE, MONTH and YEAR; for 0 years, 1 month and 10 days
        // the cutoff is now minus one month and ten days.
        Calendar purgeCal = Calendar.getInstance();
        purgeCal.setTimeInMillis(System.currentTimeMillis());
        purgeCal.add(5, config.getDays() * -1);
        purgeCal.add(2, config.getMonths() * -1);
        purgeCal.add(1, config.getYears() * -1);
        long purgeTime = purgeCal.getTimeInMillis();
        if (logger.isDebugEnabled()) {
          logger.debug(strings[5] + new Date(purgeTime).toString());
        }

        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        DataStoreManager manager = DataStoreManagerManager.getInstance().currentDataStoreManager();
        try {
          conn = manager.getConnection();
          pstmt = conn.prepareStatement(strings[6]);

          // The cutoff is bound as epoch milliseconds.
          pstmt.setLong(1, purgeTime);
          rs = pstmt.executeQuery();

          // commit in batches of 100 deletions
          int count = 0;
          manager.beginTransaction();
          while (rs.next()) {
            // The commit happens before the 101st deletion, so 250 matching rows commit after 100,
            // after 200, and then the last 50 at the final commit.
            if (count == 100) {
              manager.commit();
              count = 0;
              manager.beginTransaction();
            }
            long id = rs.getLong(1);
            deleteEvent(manager, id);
            count++;
          }

          manager.commit();
        } catch (SQLException e) {
          // Only SQLException triggers the rollback; the finally block closes the result set,
          // statement and connection whichever way the block ends.
          logger.error(strings[4], e);
          manager.rollback();
        } finally {
          GIDBUtil.close(rs);
          GIDBUtil.close(pstmt);
          GIDBUtil.close(conn);
        }
      }
      try
      {
        ((EventedThread) Thread.currentThread()).runStopHooks();
        Thread.sleep(millis);
      }
      catch (InterruptedException ex) {}
    }
  }

  /**
   * Loads the event by ID, deletes it through the manager, and adds the elapsed milliseconds for
   * this one deletion to the statistics.
   */
  private void deleteEvent(DataStoreManager manager, long id)
  {
    long start = System.currentTimeMillis();
    Event e = (Event)manager.getObject(Long.valueOf(id), Event.class);
    if (logger.isDebugEnabled()) {
      logger.debug(strings[1] + e.toString());
    }
    manager.delete(e);
    EventPurgeStats.addStats(System.currentTimeMillis() - start);
  }

  private static final String[] strings;

  static {
    String[] as = new String[9];
    as[0] = getString(getChars(""));
    as[1] = getString(getChars(""));
    as[2] = getString(getChars(""));
    as[3] = getString(getChars(""));
    as[4] = getString(getChars(""));
    as[5] = getString(getChars(""));
    as[6] = getString(getChars(""));
    as[7] = getString(getChars(""));
    as[8] = getString(getChars(""));
    strings = as;
    logger = Logger.getLogger(getString(getChars("")));
  }

  private static String getString(char[] data)
  {
    for (int i = 0; i < data.length; i++) {
      data[i] ^= key[(i % key.length)];
    }
    return new String(data).intern();
  }

  private static char[] getChars(String string)
  {
    char[] data = string.toCharArray();
    if (data.length == 1) {
      data[0] = ((char)(data[0] ^ 0x66));
    }
    return data;
  }
}
