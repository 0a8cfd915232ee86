// Stand-in for com.maverick.ssh.SshTunnel: wraps a com.sshtools.ssh.SshTunnel (j2ssh-maverick 1.5.5).
package com.maverick.ssh;

public final class SshTunnel {
    private final com.sshtools.ssh.SshTunnel tunnel;

    public SshTunnel(com.sshtools.ssh.SshTunnel tunnel) {
        this.tunnel = tunnel;
    }

    public com.sshtools.ssh.SshTunnel getDelegate() {
        return tunnel;
    }
}
