/*
 * Writes an unsigned licence file and runs the tool's main under ExitTrap to read its exit status.
 * It then loads the same file through the constructor and expects Validator.validate to reject it.
 */
package com.elronor.licensing;

import static org.junit.Assert.*;

import com.elronor.common.ExitTrap;
import com.elronor.common.StopPoint;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ClusterLicenseTest {

    /** A licence file without a signature is refused by the validator, and the tool exits 1. */
    @Test(timeout = 30000)
    public void unsignedLicenceIsRefused() throws Exception {
        File file = File.createTempFile("licence", ".xml");
        Files.write(file.toPath(), "<license/>".getBytes());
        try {
            assertEquals(1, ExitTrap.run(() -> ClusterLicense.main(new String[] {file.getPath()})));
            new ClusterLicense(file);
            fail();
        } catch (InvalidLicenseException refused) {
            StopPoint.assertStopsIn(refused, Validator.class.getName() + ".validate");
        } finally {
            // Deleted in finally, so the file is removed whether or not the refusal comes.
            file.delete();
        }
    }
}
