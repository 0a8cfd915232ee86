/*
 * Exposes the shared RemoteCommitCounts tallies as management attributes. Each getter reads the
 * singleton when called, and the map getters return copies. The provider's constructor creates and
 * registers this bean.
 */
package com.elronor.clusterbus.persistence;

import com.elronor.monitoring.mbean.AbstractCycloneMBean;

import java.util.HashMap;

public class RemoteCommitMBean extends AbstractCycloneMBean
{

    public RemoteCommitMBean()
    {
    }

    public Long getTotalEventCount()
    {
        return RemoteCommitCounts.getInstance().getEventCount();
    }

    public Long getTotalChangeCount()
    {
        return RemoteCommitCounts.getInstance().getChangeCount();
    }

    public HashMap<String, Long> getAddCounts()
    {
        return RemoteCommitCounts.getInstance().snapshotAddCounts();
    }

    public HashMap<String, Long> getUpdateCounts()
    {
        return RemoteCommitCounts.getInstance().snapshotUpdateCounts();
    }

    public HashMap<String, Long> getDeleteCounts()
    {
        return RemoteCommitCounts.getInstance().snapshotDeleteCounts();
    }
}
