package com.elronor.common.upgrade.upgradecomparetool;

import static org.junit.Assert.assertEquals;

import com.elronor.common.ExitTrap;

import org.junit.Test;

public class SnapshotComparisonToolTest {

    /** Without exactly one of the MY / UPGRADE directory options the tool prints its usage and exits 0. */
    @Test
    public void runWithoutMyOrUpgradeDirectoryChoiceEndsInUsage() throws Exception {
        assertEquals(0, ExitTrap.run(() -> SnapshotComparisonTool.main(new String[] {"-noSuchOption"})));
    }
}
