// Stand-in for the Maverick NIO/SSHD server library's daemon (that server product is not available here).
package com.maverick.nio;

public final class Daemon {
    public static String getVersion() {
        return "stand-in";
    }
}
