/*
 * Gives post-upgrade items a default version precision and decides whether an item runs by
 * comparing its own version with the previous version recorded for its schema.
 */
package com.elronor.persistence.upgrade.postupgrade;

import com.elronor.jdbc.dbmaint.meta.InstalledComponents;
import com.elronor.persistence.upgrade.UpgradeItem;
import com.elronor.util.VersionComparator;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Base class for all Upgrade Items executed after the schema upgrade.
 */
public abstract class PostUpgradeItem implements UpgradeItem
{
    
    public int getVersionPrecision()
    {
        return VersionComparator.VC_SUPERRELEASE_BUILD;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.elronor.persistence.upgrade.UpgradeItem#shouldUpgrade(java.sql.Connection)
     */
    public boolean shouldUpgrade(Connection con) throws SQLException
    {
        VersionComparator thisVersion = new VersionComparator(getVersion());
        InstalledComponents iComps = new InstalledComponents(null, con);
        InstalledComponents.ComponentInformation cInfo = iComps.getVersionInformation(getSchemaName());
        // A schema with no version information is skipped; otherwise the item runs only when the
        // previous version is strictly lower than getVersion at getVersionPrecision, so an equal
        // version returns false.
        if (cInfo == null) return false;
        VersionComparator pastVersion = new VersionComparator(cInfo.getPreviousVersion());
        return (pastVersion.compare(thisVersion, getVersionPrecision()) < 0);
    }
}
