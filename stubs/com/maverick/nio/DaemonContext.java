// Stand-in for the Maverick NIO/SSHD server library's daemon context (that server product is not available here):
// keeps the listeners it is given.
package com.maverick.nio;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DaemonContext {
    private static final List<Object> LISTENERS = new CopyOnWriteArrayList<Object>();

    public static void addEventListener(Object listener) {
        LISTENERS.add(listener);
    }
}
