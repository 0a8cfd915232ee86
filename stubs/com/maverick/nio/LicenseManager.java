// Stand-in for the Maverick NIO/SSHD server library's licence manager (that server product is not available here).
package com.maverick.nio;

public final class LicenseManager {
    public static void addLicense(String license) {
    }
}
