package com.dalrolia.cluster.persistence;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Source of pooled database connections for the cluster's own tables.
 */
public interface PoolSource {
    Connection getConnection() throws SQLException;
}
