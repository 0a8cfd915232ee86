package com.elronor.clustercontroller;

import static org.junit.Assert.*;

import com.elronor.common.ExitTrap;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class NetConfigTest {

    /** Silent form: the three names given on the command line are written as settings to the named file. */
    @Test(timeout = 30000)
    public void silentFormWritesTheNetworkNames() throws Exception {
        File file = File.createTempFile("netconfig", ".cfg");
        file.delete();
        try {
            assertEquals(0, ExitTrap.run(() -> NetConfig.main(
                    new String[] {file.getPath(), "node1", "node1.lan", "cluster.lan"})));
            String written = new String(Files.readAllBytes(file.toPath()));
            assertTrue(written, written.contains("=node1\n") && written.contains("=node1.lan\n")
                    && written.contains("=cluster.lan\n"));
        } finally {
            file.delete();
        }
    }
}
