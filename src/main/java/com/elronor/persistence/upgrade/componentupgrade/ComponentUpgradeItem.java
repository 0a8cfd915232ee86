package com.elronor.persistence.upgrade.componentupgrade;

import com.elronor.jdbc.dbmaint.meta.InstalledComponents;
import com.elronor.persistence.upgrade.UpgradeItem;
import com.elronor.util.VersionComparator;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * ComponentUpgradeItem abstracts out how to decide if a component upgrade can
 * be installed or not (based on a version comparison).
 * <p/>
 * A subclass can override getVersionPrecision() to modify the comparison.
 * <p/>
 * The constants that are passed in to the comparison are defined in VersionComparator
 * (here using VC_SUPERRELEASE_BUILD as defined in VersionComparator)
 */

public abstract class ComponentUpgradeItem implements UpgradeItem {


    public int getVersionPrecision() {
        return VersionComparator.VC_SUPERRELEASE_BUILD;
    }

    /**
     * @param conn of type java.sql.Connection
     * @return true if the installed component versions call for this upgrade
     * @throws SQLException
     */
    public boolean shouldUpgrade(Connection conn)
            throws SQLException {

        VersionComparator script = new VersionComparator(getVersion());

        //get from DB
        InstalledComponents installedComponents =
                new InstalledComponents(null, conn);
        InstalledComponents.ComponentInformation compInfo =
                installedComponents.getVersionInformation(
                        getSchemaName());

        // set vc for current db_version, previous db_version
        VersionComparator cur_db =
                new VersionComparator(compInfo.getCurrentVersion());
        VersionComparator prev_db =
                new VersionComparator(compInfo.getPreviousVersion());

        // the current db version must be greater than or same as the script
        // version, and the previous db version must be less than it
        return (cur_db.compare(script, getVersionPrecision()) >= 0)
                && (prev_db.compare(script, getVersionPrecision()) < 0);
    }

}
