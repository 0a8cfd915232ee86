package com.elronor.clusterbus.membership;

import com.dalrolia.cluster.clusterbus.membership.HeartbeatUpdater;
import com.elronor.monitoring.mbean.AbstractCycloneMBean;

/**
 * SQL ping time coming from Heart Beat Updater
 */
public class SqlPingMBean extends AbstractCycloneMBean {

    /**
     * Return the time needed to sql ping db.
     */
    public Long getSqlPingTime() {
        return HeartbeatUpdater.getSqlTime();
    }
}
