package com.elronor.persistence.upgrade;

import com.elronor.persistence.DataStoreManager;

import java.sql.Connection;
import java.sql.SQLException;

public abstract interface UpgradeItem
{
  public abstract String getVersion();
  
  public abstract int getVersionPrecision();
  
  public abstract String getSchemaName();
  
  public abstract boolean shouldUpgrade(Connection paramConnection)
    throws SQLException;
  
  public abstract void executeUpgrade(DataStoreManager paramDataStoreManager, Connection paramConnection)
    throws Exception;
}
