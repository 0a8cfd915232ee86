/*
 * Pre-upgrade step for the alerts schema whose executeUpgrade logs, drops two tables through
 * UpgradeUtil in order, and logs again; if the first drop throws, the second is never attempted.
 */
package com.elronor.alerts.upgrade.preupgrade;

import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.UpgradeUtil;
import com.elronor.persistence.upgrade.preupgrade.PreUpgradeItem;

import java.sql.Connection;

import org.apache.log4j.Logger;

public class PreUpgradeAlertsTo533 extends PreUpgradeItem
{
  private static final Logger log = Logger.getLogger("");

 
  public String getVersion()
  {
    return "";
  }

  public String getSchemaName()
  {
    return "";
  }

  public void executeUpgrade(DataStoreManager dataStoreManager, Connection connection)
    throws Exception
  {
    log.debug("");
    UpgradeUtil.dropTable("");
    UpgradeUtil.dropTable("");
    log.debug("");
  }

  
}
