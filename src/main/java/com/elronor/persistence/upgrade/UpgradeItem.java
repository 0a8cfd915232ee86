/*
 * Contract for one upgrade step run by UpgradeExecuter. The executer calls shouldUpgrade first,
 * and calls executeUpgrade only when it returns true and the step is not yet recorded.
 */
package com.elronor.persistence.upgrade;

import com.elronor.persistence.DataStoreManager;

import java.sql.Connection;
import java.sql.SQLException;

public abstract interface UpgradeItem
{
  public abstract String getVersion();
  
  public abstract int getVersionPrecision();
  
  public abstract String getSchemaName();
  
  public abstract boolean shouldUpgrade(Connection connection)
    throws SQLException;
  
  public abstract void executeUpgrade(DataStoreManager dataStoreManager, Connection connection)
    throws Exception;
}
