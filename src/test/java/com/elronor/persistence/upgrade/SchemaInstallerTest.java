package com.elronor.persistence.upgrade;

import static org.junit.Assert.assertEquals;

import com.elronor.common.ExitTrap;

import org.junit.Test;

public class SchemaInstallerTest {
    /** One argument (user without password) is a wrong count: the usage is printed and main returns. */
    @Test
    public void wrongArgumentCountStopsAfterTheUsage() throws Exception {
        assertEquals(-1, ExitTrap.run(() -> SchemaInstaller.main(new String[] {"user"})));
    }
}
