/*
 * One shared holder of the pool source used for the cluster tables. The node must set the source
 * before any getConnection call; until then getConnection fails.
 */
package com.dalrolia.cluster.persistence;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Hands out database connections from the pool source the node sets.
 */
public class ConnectionManager {

    private static final ConnectionManager instance = new ConnectionManager();

    private PoolSource poolSource;

    public static ConnectionManager getInstance() {
        return instance;
    }

    /**
     * Both methods lock the instance, so a source set by one thread is seen by others.
     */
    public synchronized void setPoolSource(PoolSource poolSource) {
        this.poolSource = poolSource;
    }

    public synchronized Connection getConnection() throws SQLException {
        // Without a source this fails with the PoolSource class name as its message.
        if (poolSource == null) throw new SQLException(PoolSource.class.getName());
        return poolSource.getConnection();
    }
}
