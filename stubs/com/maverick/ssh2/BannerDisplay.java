// Stand-in for com.maverick.ssh2.BannerDisplay, same shape as com.sshtools.ssh2.BannerDisplay (j2ssh-maverick 1.5.5).
package com.maverick.ssh2;

public interface BannerDisplay extends com.sshtools.ssh2.BannerDisplay {
}
