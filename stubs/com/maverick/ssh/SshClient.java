// Stand-in for com.maverick.ssh.SshClient: wraps a com.sshtools.ssh.SshClient (j2ssh-maverick 1.5.5).
package com.maverick.ssh;

public abstract class SshClient {
    public abstract com.sshtools.ssh.SshClient getDelegate();

    public boolean isConnected() {
        return getDelegate().isConnected();
    }

    public void disconnect() {
        getDelegate().disconnect();
    }
}
