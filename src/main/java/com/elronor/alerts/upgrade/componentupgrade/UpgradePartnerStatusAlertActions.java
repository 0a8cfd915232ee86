/*
 * Runs a component upgrade step for one schema. shouldUpgrade runs the step when the schema's
 * previous installed version is below either of two reference versions. executeUpgrade then
 * adjusts enabler actions on the initial trigger of each alert definition of one type, all inside
 * a single transaction. The trigger's second source gets a disabling enabler if it has no actions.
 * The first source gets an enabling enabler appended unless its last action already is one.
 */
package com.elronor.alerts.upgrade.componentupgrade;

import com.elronor.alerts.AlertDefinition;
import com.elronor.alerts.AlertDefinitionsManager;
import com.elronor.alerts.Trigger;
import com.elronor.alerts.TriggerSourceDefinition;
import com.elronor.alerts.actions.InternalEnablerAction;
import com.elronor.jdbc.dbmaint.meta.InstalledComponents;
import com.elronor.persistence.DataStoreManager;
import com.elronor.persistence.upgrade.componentupgrade.ComponentUpgradeItem;
import com.elronor.util.VersionComparator;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

public class UpgradePartnerStatusAlertActions extends ComponentUpgradeItem {
    /**
     * By use, index 0 is the alert definition type, 1 and 2 are the reference versions, and 3 is
     * the schema name.
     */
    private static String[] strings = {
        com.elronor.alerts.upgrade.componentupgrade.UpgradePartnerStatusAlertActions.decodeString(com.elronor.alerts.upgrade.componentupgrade.UpgradePartnerStatusAlertActions.stringToChars("")), 
        com.elronor.alerts.upgrade.componentupgrade.UpgradePartnerStatusAlertActions.decodeString(com.elronor.alerts.upgrade.componentupgrade.UpgradePartnerStatusAlertActions.stringToChars("")), 
        com.elronor.alerts.upgrade.componentupgrade.UpgradePartnerStatusAlertActions.decodeString(com.elronor.alerts.upgrade.componentupgrade.UpgradePartnerStatusAlertActions.stringToChars("")), 
        com.elronor.alerts.upgrade.componentupgrade.UpgradePartnerStatusAlertActions.decodeString(com.elronor.alerts.upgrade.componentupgrade.UpgradePartnerStatusAlertActions.stringToChars(""))
    };

    /**
     * Gets the version of this upgrade item.
     *
     * @return the version of the upgrade item
     */
    public String getVersion() {
        return "";
    }

    /** {@inheritDoc} */
    public String getSchemaName() {
        return strings[3];
    }

    /** {@inheritDoc} */
    @Override
	public boolean shouldUpgrade(Connection conn) throws SQLException {
        // Reads the installed version record for this item's schema over the given connection,
        // using null as the first constructor argument.
        InstalledComponents installedComponents =
            new InstalledComponents(null, conn);
        InstalledComponents.ComponentInformation partnerServerInfo =
            installedComponents.getVersionInformation(getSchemaName());
        VersionComparator previousVersionCmp =
            new VersionComparator(
                partnerServerInfo.getPreviousVersion());

        VersionComparator mainServerCmp =
            new VersionComparator(strings[1]);
        VersionComparator gatewayServerCmp =
            new VersionComparator(strings[2]);

        // The first comparison short-circuits the second. The step runs if the previous version is
        // older than either reference, and is skipped only when it is at or above both at
        // getVersionPrecision.
        return previousVersionCmp.compare(
                mainServerCmp, getVersionPrecision()) < 0
            || previousVersionCmp.compare(
                gatewayServerCmp, getVersionPrecision()) < 0;
    }

    /** {@inheritDoc} */
    public void executeUpgrade(DataStoreManager dsm, Connection conn)
    throws Exception {
        // One transaction covers every definition. An exception from any definition leaves the
        // commit unreached.
        dsm.beginTransaction();
        for (AlertDefinition def : AlertDefinitionsManager.getInstance().getAlertDefinitionsByType(strings[0])) {
            // The two checks touch different trigger sources, the second and the first, so their
            // order does not change the result.
            addDisabledActionIfEmpty(def);
            addEnabledActionIfMissing(def);
        }
        dsm.commit();
    }

    private void addDisabledActionIfEmpty(final AlertDefinition def) {
        TriggerSourceDefinition tsd = getSecondTriggerSource(def.getInitialTrigger());
        // The action is added only when the list is empty, so a rerun that finds the added action
        // leaves the source alone.
        if (tsd.getAlertActions().size() == 0) {
            tsd.addAlertAction(new InternalEnablerAction(false));
        }
    }

    private void addEnabledActionIfMissing(final AlertDefinition def) {
        TriggerSourceDefinition tsd = getFirstTriggerSource(def.getInitialTrigger());
        // A rerun finds the enabler already last and appends nothing more.
        if (!hasTrailingEnabler(tsd)) {
            tsd.addAlertAction(new InternalEnablerAction(true));
        }
    }

    private TriggerSourceDefinition getSecondTriggerSource(final Trigger trigger) {
        // Needs at least two trigger sources. With fewer, Iterator.next throws
        // NoSuchElementException. Which source counts as second follows the collection's iteration
        // order.
        Iterator it = trigger.getTriggerSourceDefinitions().iterator();
        it.next();
        return (TriggerSourceDefinition) it.next();
    }

    private TriggerSourceDefinition getFirstTriggerSource(final Trigger trigger) {
        // Throws NoSuchElementException if the trigger has no sources.
        return trigger.getTriggerSourceDefinitions().iterator().next();
    }

    private boolean hasTrailingEnabler(final TriggerSourceDefinition tsd) {
        List actions = tsd.getAlertActions();
        int actionCount = actions.size();
        // Only the last action is checked. For example, [enabler, X] gets another enabler
        // appended, while [X, enabler] is left unchanged.
        return actionCount > 0 && actions.get(actionCount-1) instanceof InternalEnablerAction;
    }

    private static char[] stringToChars(String str) {
        char[] ca = str.toCharArray();
        if (ca.length == 1) {
            ca[0] = (char)(ca[0] ^ 31);
        }
        return ca;
    }

    // XOR-decodes an obfuscated string constant with a five-value key
    private static String decodeString(char[] ca) {
        for (int i = 0, n = ca.length; i < n; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 55;
                    break;
                case 1:
                    key = 49;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 124;
                    break;
                default:
                    key = 31;
                    break;
            }
            ca[i] = (char)(ca[i] ^ key);
        }
        return new String(ca).intern();
    }
}
