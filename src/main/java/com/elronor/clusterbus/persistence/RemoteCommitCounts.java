/*
 * Keeps process-wide tallies for the commit events that the provider passes to recordEvent. It
 * counts events, changed entries, and added, updated and deleted objects per class. The single
 * instance is created when the class loads. The MBean reads these tallies through the copying
 * snapshot methods and the boxed getters.
 */
package com.elronor.clusterbus.persistence;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import kodo.event.RemoteCommitEvent;
import kodo.util.Id;

class RemoteCommitCounts
{

    RemoteCommitCounts()
    {
        eventCount = 0L;
        changeCount = 0L;
        addCounts = new HashMap<String, Long>();
        updateCounts = new HashMap<String, Long>();
        deleteCounts = new HashMap<String, Long>();
    }

    static RemoteCommitCounts getInstance()
    {
        return INSTANCE;
    }

    /**
     * Each call adds one to eventCount and adds the combined size of the three collections to
     * changeCount. For example, 2 added names, 3 updated ids and 0 deleted ids raise eventCount by
     * 1 and changeCount by 5.
     */
    void recordEvent(RemoteCommitEvent event)
    {
        eventCount++;
        countClassNames(addCounts, event.getAddedClassNames());
        countObjectIds(updateCounts, event.getUpdatedObjectIds());
        countObjectIds(deleteCounts, event.getDeletedObjectIds());
    }

    /**
     * Keys are each element's toString, and an element seen again adds one to its existing count.
     */
    private void countClassNames(HashMap<String, Long> table, Collection c)
    {
        for(Iterator iter = c.iterator(); iter.hasNext();)
        {
            changeCount++;
            String key = iter.next().toString();
            Long oldValue = table.get(key);
            if(oldValue == null)
                table.put(key, Long.valueOf(1L));
            else
                table.put(key, Long.valueOf(oldValue.longValue() + 1L));
        }

    }

    /**
     * Every element is cast to Id, and counts are kept per target class name. For example, two
     * updated ids of one class give that class a count of 2. Any other element type throws
     * ClassCastException, which fireEvent catches.
     */
    private void countObjectIds(HashMap<String, Long> table, Collection c)
    {
        for(Iterator iter = c.iterator(); iter.hasNext();)
        {
            changeCount++;
            Id id = (Id)iter.next();
            String key = id.getTargetClassName();
            Long oldValue = table.get(key);
            if(oldValue == null)
                table.put(key, Long.valueOf(1L));
            else
                table.put(key, Long.valueOf(oldValue.longValue() + 1L));
        }

    }

    /**
     * Returns a new HashMap, so the caller cannot change the live table.
     */
    synchronized HashMap<String, Long> snapshotAddCounts()
    {
        return new HashMap<String, Long>(addCounts);
    }

    synchronized HashMap<String, Long> snapshotUpdateCounts()
    {
        return new HashMap<String, Long>(updateCounts);
    }

    synchronized HashMap<String, Long> snapshotDeleteCounts()
    {
        return new HashMap<String, Long>(deleteCounts);
    }

    Long getEventCount()
    {
        return Long.valueOf(eventCount);
    }

    Long getChangeCount()
    {
        return Long.valueOf(changeCount);
    }

    private long eventCount;
    private long changeCount;
    private HashMap<String, Long> addCounts;
    private HashMap<String, Long> updateCounts;
    private HashMap<String, Long> deleteCounts;
    private static RemoteCommitCounts INSTANCE = new RemoteCommitCounts();

}
