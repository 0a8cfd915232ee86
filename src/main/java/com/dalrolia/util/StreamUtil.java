package com.dalrolia.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers.
 */
public class StreamUtil {

    /** Closes the stream if there is one, ignoring errors. */
    public static void ensureClosed(Closeable stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
        }
    }
}
