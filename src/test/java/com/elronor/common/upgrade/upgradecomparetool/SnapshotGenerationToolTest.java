package com.elronor.common.upgrade.upgradecomparetool;

import static org.junit.Assert.fail;

import org.junit.Test;

public class SnapshotGenerationToolTest {

    /**
     * An unknown option is only reported; the run then stops in SnapshotHelper's set-up, whose
     * system-property name is blank (System.getProperty refuses an empty key).
     */
    @Test
    public void unknownOptionIsReportedAndRunStopsAtBlankInstallDirProperty() throws Exception {
        try {
            SnapshotGenerationTool.main(new String[] {"-noSuchOption"});
            fail();
        } catch (LinkageError expected) {
            // ExceptionInInitializerError (first use) or NoClassDefFoundError (later uses) of SnapshotHelper
        }
    }
}
