/*
 * Keeps process-wide counters for purged events: the number deleted, the total delete time in
 * milliseconds, and a TimeQueue for hourly and daily rates. EventPurge adds to them with addStats,
 * and EventPurgeMBean reads them.
 */
package com.elronor.events2.purge;

import com.elronor.clustercontroller.stats.TimeQueue;

public class EventPurgeStats
{

    public EventPurgeStats()
    {
    }

    public static long getDeletedEvents()
    {
        return deletedEvents;
    }

    /**
     * Returns the running total of milliseconds, not an average; see getAveragePurgeTime.
     */
    public static long getTimeToDeleteEvents()
    {
        return totalPurgeTime;
    }

    public static int getPerHour()
    {
        return timeQueue.getPerHour();
    }

    public static int getPerDay()
    {
        return timeQueue.getPerDay();
    }

    /**
     * Called once per deleted event; synchronized so concurrent callers do not lose increments to
     * the counters.
     */
    public static synchronized void addStats(long purgeTime)
    {
        deletedEvents++;
        totalPurgeTime += purgeTime;
        timeQueue.increment();
    }

    public static long getAveragePurgeTime()
    {
        // Divides by 1 when nothing has been deleted, giving 0 instead of a divide-by-zero; 500 ms
        // over 4 deletions gives 125.
        return totalPurgeTime / (deletedEvents == (long)0 ? 1L : deletedEvents);
    }

    private static long deletedEvents = 0L;
    private static long totalPurgeTime = 0L;
    private static TimeQueue timeQueue = new TimeQueue();

}
