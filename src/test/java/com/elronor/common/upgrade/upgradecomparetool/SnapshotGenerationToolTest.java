package com.elronor.common.upgrade.upgradecomparetool;

import org.junit.Test;

public class SnapshotGenerationToolTest {

    /**
     * An unknown option is only reported; the run then stops in SnapshotHelper, whose install
     * directory comes from a system property with a blank name: main logs that and returns.
     */
    @Test
    public void unknownOptionIsReportedAndRunStopsAtBlankInstallDirProperty() throws Exception {
        SnapshotGenerationTool.main(new String[] {"-noSuchOption"});
    }
}
