/*
 * Checks how SnapshotDifference judges two snapshot items: sameness from size and modification
 * time, and a file paired with a directory as invalid.
 */
package com.elronor.common.upgrade.upgradecomparetool;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SnapshotDifferenceTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Two files are the same only with equal size and time; a file against a directory is no valid pair. */
    @Test
    public void sameNeedsEqualSizeAndTimeAndKindsMustMatch() throws Exception {
        File a = folder.newFile("a");
        File b = folder.newFile("b");
        Files.write(a.toPath(), new byte[3]);
        Files.write(b.toPath(), new byte[3]);
        // Both files hold three bytes; giving them the same time makes the pair the same.
        b.setLastModified(a.lastModified());
        assertTrue(new SnapshotDifference("a", new SnapshotItem("a", a), new SnapshotItem("b", b)).getIsSame());

        // Same size, but b is one minute (60000 ms) older, so the pair is not the same.
        b.setLastModified(a.lastModified() - 60000);
        assertFalse(new SnapshotDifference("a", new SnapshotItem("a", a), new SnapshotItem("b", b)).getIsSame());

        // A directory against a file: the kinds differ, so the pair is reported invalid.
        SnapshotDifference fileAgainstDir = new SnapshotDifference("a", new SnapshotItem("a", a),
            new SnapshotItem("d", folder.newFolder("d")));
        assertFalse(fileAgainstDir.getIsValid());
    }
}
