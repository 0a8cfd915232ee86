/*
 * Checks that QueueStats turns the mean of its samples into a per-minute or per-second rate over
 * the span of their timestamps.
 */
package com.elronor.clustercontroller.stats;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class QueueStatsTest {

    /** Samples averaging 100 over 10 seconds give 600 per minute and 10 per second. */
    @Test
    public void averageIsTakenPerPeriod() throws Exception {
        QueueStats stats = new QueueStats();
        stats.put(100);
        stats.put(100);
        Field timestamps = QueueStats.class.getDeclaredField("timestamps");
        timestamps.setAccessible(true);
        timestamps.set(stats, new ArrayList<Long>(Arrays.asList(0L, 10000L))); // put ten seconds apart
        // Mean 100 over 10000 ms: 100 × 60000 / 10000 = 600 per minute, and 100 × 1000 / 10000 =
        // 10 per second.
        assertEquals(600, stats.getAverage(QueueStats.PERMINUTE));
        assertEquals(10, stats.getAverage(QueueStats.PERSECOND));
    }
}
