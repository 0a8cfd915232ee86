package com.elronor.common.upgrade.upgradecomparetool;

import static org.junit.Assert.assertEquals;

import com.elronor.common.ExitTrap;

import org.junit.Test;

public class SnapshotComparisonToolTest {

    /**
     * The option words are blank: an empty argument is taken by the first check (snapshot file), so the MY or
     * UPGRADE directory switch can never be given; without exactly one of them the tool prints usage and exits 0.
     */
    @Test
    public void runWithoutMyOrUpgradeDirectoryChoiceEndsInUsage() throws Exception {
        assertEquals(0, ExitTrap.run(() -> SnapshotComparisonTool.main(new String[] {"", "snapshot.txt", "-my"})));
    }
}
