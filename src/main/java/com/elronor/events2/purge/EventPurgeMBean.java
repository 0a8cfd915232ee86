/*
 * Exposes event purge statistics as a monitoring bean by reading the static counters in
 * EventPurgeStats. EventPurge.run creates and registers one instance when its thread starts.
 */
package com.elronor.events2.purge;

import com.elronor.monitoring.mbean.AbstractCycloneMBean;

public class EventPurgeMBean extends AbstractCycloneMBean
{

    public EventPurgeMBean()
    {
    }

    public Long getTotalDeletedEvents()
    {
        return EventPurgeStats.getDeletedEvents();
    }

    /**
     * Returns the average milliseconds per deletion, not the running total.
     */
    public Long getTimeToDeleteEvents()
    {
        return EventPurgeStats.getAveragePurgeTime();
    }

    public Integer getEventsDeletedPerHour()
    {
        return EventPurgeStats.getPerHour();
    }

    public Integer getEventsDeletedPerDay()
    {
        return EventPurgeStats.getPerDay();
    }
}
