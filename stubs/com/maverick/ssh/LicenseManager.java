// Stand-in for com.maverick.ssh.LicenseManager: the served j2ssh-maverick 1.5.5 needs no licence, so there is nothing to install.
package com.maverick.ssh;

public final class LicenseManager {
    public static void addLicense(String license) {
    }
}
