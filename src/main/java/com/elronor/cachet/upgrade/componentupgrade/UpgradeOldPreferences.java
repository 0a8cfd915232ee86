/*
 * Migrates stored preference records into Preference, reading from one of two older record types,
 * OldPreference and OldPreference2. The choice depends on the component's previous and current
 * installed versions, compared with the target version strings[1] and the legacy version
 * strings[0]. shouldUpgrade and executeUpgrade each read the versions afresh from
 * InstalledComponents under getSchemaName() and apply the same conditions. So shouldUpgrade
 * returns true exactly when executeUpgrade will run one of the migrations.
 */
package com.elronor.cachet.upgrade.componentupgrade;

import com.elronor.cachet.administration.OldPreference;
import com.elronor.cachet.administration.OldPreference2;
import com.elronor.cachet.administration.Preference;
import com.elronor.jdbc.dbmaint.meta.InstalledComponents;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.Query;
import com.elronor.persistence.upgrade.componentupgrade.ComponentUpgradeItem;
import com.elronor.util.VersionComparator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class UpgradeOldPreferences extends ComponentUpgradeItem
{
	/**
	 * Entries are read by position: [0] builds the legacy comparator, [1] the target comparator,
	 * and [2] is the schema name.
	 */
	private static String[] strings = {decryptString(encodeChars("")),
            decryptString(encodeChars("")),
            decryptString(encodeChars(""))};
	
  ////////////////////////////////////////////////////////////////////////////////
	//
  // Abstract Methods from ComponentUpgradeItem
  ////////////////////////////////////////////////////////////////////////////////
  public String getVersion()
  {
    return "";
  }
  
  public String getSchemaName()
  {
    return strings[2];
  }
  

  
  ////////////////////////////////////////////////////////////////////////////////
	//
  // ComponentUpgradeItem Overrides
  ////////////////////////////////////////////////////////////////////////////////
  @Override
  public boolean shouldUpgrade(Connection connection) throws SQLException
  {
    // InstalledComponents is given null as its first argument. Only the previous and current
    // versions for this schema are used.
    InstalledComponents.ComponentInformation versionInfo = 
                    new InstalledComponents(null, connection).getVersionInformation(getSchemaName());
    
    VersionComparator pVersionComparator = new VersionComparator(versionInfo.getPreviousVersion());
    VersionComparator cVersionComparator = new VersionComparator(versionInfo.getCurrentVersion());
    // Every comparison in this class passes VC_SUPERRELEASE_BUILD as its comparison level.
    VersionComparator vVersionComparator = new VersionComparator(strings[1]);
    VersionComparator lVersionComparator = new VersionComparator(strings[0]);
    
    // Upgrade if the current version has reached the target version
    //   AND the previous version is below the target version
    //        OR is at most the legacy version
    if ( (cVersionComparator.compare(vVersionComparator, VersionComparator.VC_SUPERRELEASE_BUILD) >= 0 )
      && ( (pVersionComparator.compare(vVersionComparator, VersionComparator.VC_SUPERRELEASE_BUILD) < 0 )
        || ( pVersionComparator.compare(lVersionComparator, VersionComparator.VC_SUPERRELEASE_BUILD) <= 0) ) )
    {
      // For example, a current version at or above the target, with a previous version at or below
      // the legacy one, returns true even when that previous version is not below the target.
      return true;
    }
    
    return false;
  }
  
  /**
   * This method repeats the version checks of shouldUpgrade rather than sharing them, so any
   * change to one condition has to be made in both places.
   */
  public void executeUpgrade(DataStoreManager dsManager, Connection connection)
                                throws Exception
  {
    InstalledComponents.ComponentInformation versionInfo = 
                    new InstalledComponents(null, connection).getVersionInformation(getSchemaName());
    
    VersionComparator pVersionComparator = new VersionComparator(versionInfo.getPreviousVersion());
    VersionComparator cVersionComparator = new VersionComparator(versionInfo.getCurrentVersion());
    VersionComparator vVersionComparator = new VersionComparator(strings[1]);
    VersionComparator lVersionComparator = new VersionComparator(strings[0]);
    
    // If the current version has reached the target version,
    // migrate old preferences according to the previous version
    if(cVersionComparator.compare(vVersionComparator, VersionComparator.VC_SUPERRELEASE_BUILD) >= 0 )
    {
      // This test runs first. A previous version that is both below the target and at or below the
      // legacy version takes the OldPreference path, not the OldPreference2 path.
      if (pVersionComparator.compare(vVersionComparator, VersionComparator.VC_SUPERRELEASE_BUILD) < 0)
      {
        migrateOldPreferences(dsManager);
      }
      // Legacy versions keep their preferences as OldPreference2
      else if (pVersionComparator.compare(lVersionComparator, VersionComparator.VC_SUPERRELEASE_BUILD) <= 0)
      {
        migrateOldPreferencesV2(dsManager);
      }
    }
  }
  
  /**
   * Copies the user, component id, key and value of every OldPreference into a new Preference, and
   * stores all of them in one transaction. The old records are not removed here. An empty result
   * still begins and commits a transaction.
   */
  private void migrateOldPreferences(DataStoreManager dsManager)
  {
    Query query = dsManager.createQuery(OldPreference.class);
    List list = query.execute();
    dsManager.beginTransaction();
    Iterator iter = list.iterator();
    while (iter.hasNext())
    {
      OldPreference oldPref = (OldPreference)iter.next();
      Preference prefPreference = new Preference(oldPref.getUser(),
                                                oldPref.getComponentId(),
                                                oldPref.getKey(),
                                                oldPref.getValue());
      dsManager.store(prefPreference);
    }
    dsManager.commit();
  }
  
  /**
   * Does the same as migrateOldPreferences, but reads its records from OldPreference2.
   */
  private void migrateOldPreferencesV2(DataStoreManager dsManager)
  {
    Query query = dsManager.createQuery(OldPreference2.class);
    List list = query.execute();
    dsManager.beginTransaction();
    Iterator iter = list.iterator();
    while (iter.hasNext())
    {
      OldPreference2 oldPref = (OldPreference2)iter.next();
      Preference prefPreference = new Preference(oldPref.getUser(),
                                                oldPref.getComponentId(),
                                                oldPref.getKey(),
                                                oldPref.getValue());
      dsManager.store(prefPreference);
    }
    dsManager.commit();
  }
  
  /**
   * Returns the characters of s. A one-character input has its character XORed with 0x3c, on top
   * of the XOR applied later by decryptString.
   */
  private static char[] encodeChars(String s)
  {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
    {
      chars[0] ^= 0x3c;
    }
    return chars;
  }
  
  // Decodes the obfuscated string constants with a repeating five-value XOR key
  private static String decryptString(char[] chars)
  {
    int length = chars.length;
    for (int index = 0; length > index; index++)
    {
      char current = chars[index];
      int key;
      switch (index % 5)
      {
        case 0:
          key = 26;
          break;
        case 1:
          key = 54;
          break;
        case 2:
          key = 27;
          break;
        case 3:
          key = 89;
          break;
        default:
          key = 60;
          break;
      }
      // The array is overwritten in place, with the key chosen by index % 5. The result is
      // interned.
      chars[index] = (char) (current ^ key);
    }
    return new String(chars).intern();
  }
}
