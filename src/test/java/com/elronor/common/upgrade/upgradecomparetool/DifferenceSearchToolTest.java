package com.elronor.common.upgrade.upgradecomparetool;

import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DifferenceSearchToolTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Object blankProperty = System.getProperties().get("");

    @After
    public void restoreBlankProperty() {
        if (blankProperty == null)
            System.getProperties().remove("");
        else
            System.getProperties().put("", blankProperty);
    }

    /**
     * An empty argument matches the blank "add path" option word. The MY directory (blank-named property cut
     * before a blanked marker) comes out empty and the UPGRADE directory's registry key is blank, so neither is
     * found and nothing is compared.
     */
    @Test
    public void runStopsWithoutMyAndUpgradeDirectories() throws Exception {
        System.getProperties().setProperty("", folder.getRoot().getPath());
        DifferenceSearchTool.main(new String[] {"", "lib", "-noSuchOption"});
        assertNull(SnapshotHelper.getMyDirectory());
        assertNull(SnapshotHelper.getUpgradeDirectory());
    }
}
