/*
 * Starts and stops a LogFileRouter set up with no file while System.out is captured, and expects
 * the default time-zone ID in what it printed.
 */
package com.elronor.events2.router;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.TimeZone;

import org.junit.Test;

public class LogFileRouterTest {

    @Test
    public void routerWithoutFileLogsToStandardOutput() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        LogFileRouter router = new LogFileRouter();
        // System.out is swapped after the router is built but before it starts. It is restored in
        // finally, so a failure cannot leave output redirected.
        System.setOut(new PrintStream(captured, true));
        try {
            router.start();
            assertTrue(router.isStarted());
            router.stop();
        } finally {
            System.setOut(out);
        }
        assertFalse(router.isStarted());
        assertTrue(captured.toString(), captured.toString().contains(TimeZone.getDefault().getID()));
    }
}
