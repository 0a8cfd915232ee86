/*
 * Supplies JDBC connections from the calling thread's DataStoreManager, which is created on that
 * thread's first use.
 */
package com.elronor.persistence;

import com.dalrolia.cluster.persistence.PoolSource;

import java.sql.Connection;
import java.sql.SQLException;

public class KodoPoolSource implements PoolSource {

	public Connection getConnection() throws SQLException {
 		return DataStoreManagerManager.getInstance().currentDataStoreManager().getConnection();
	}
}
