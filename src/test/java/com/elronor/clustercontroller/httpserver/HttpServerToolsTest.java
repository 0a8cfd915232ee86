package com.elronor.clustercontroller.httpserver;

import static org.junit.Assert.*;

import com.elronor.common.ExitTrap;
import com.elronor.util.file.FileRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;

import org.junit.Test;

public class HttpServerToolsTest {

    /** ModifyUIPorts takes user, password and the (blank) action word, then refuses a user the database doesn't hold. */
    @Test(timeout = 120000)
    public void modifyUIPortsRefusesAnUnknownUser() throws Exception {
        assertEquals(1, ExitTrap.run(() -> ModifyUIPorts.main(new String[] {"nobody", "secret", ""})));
    }

    /** PasswordEncrypt, answered with the (blank) affirmative, stops locating its configuration through the file registry. */
    @Test(timeout = 30000)
    public void passwordEncryptStopsLocatingItsConfiguration() throws Exception {
        FileRegistry.resetInstance();
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream("\n".getBytes()));
        System.setOut(new PrintStream(printed, true));
        try {
            assertEquals(0, ExitTrap.run(() -> PasswordEncrypt.main(new String[0])));
        } finally {
            System.setIn(in);
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("FileRegistry$InitializationException"));
    }
}
