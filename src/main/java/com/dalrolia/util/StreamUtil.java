package com.dalrolia.util;

import com.elronor.util.io.IoUtil;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class StreamUtil {

    /** Closes the stream if there is one; {@link IoUtil} logs a failure. */
    public static void ensureClosed(InputStream stream) {
        IoUtil.close(stream);
    }

    /** Closes the stream if there is one; {@link IoUtil} logs a failure. */
    public static void ensureClosed(OutputStream stream) {
        IoUtil.close(stream);
    }
}
