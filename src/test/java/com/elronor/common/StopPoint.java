package com.elronor.common;

import static org.junit.Assert.assertTrue;

import java.io.PrintWriter;
import java.io.StringWriter;

/** Checks where a job stopped: the error (with its causes) names the given class. */
public final class StopPoint {

    private StopPoint() {
    }

    public static void assertStopsIn(Throwable stop, String className) {
        StringWriter trace = new StringWriter();
        stop.printStackTrace(new PrintWriter(trace));
        assertTrue(trace.toString(), trace.toString().contains(className));
    }
}
