// Stand-in for com.maverick.ssh.components.SshKeyPair: wraps com.sshtools.ssh.components.SshKeyPair (j2ssh-maverick 1.5.5).
package com.maverick.ssh.components;

public final class SshKeyPair {
    private final com.sshtools.ssh.components.SshKeyPair pair;

    public SshKeyPair(com.sshtools.ssh.components.SshKeyPair pair) {
        this.pair = pair;
    }

    public com.sshtools.ssh.components.SshKeyPair getDelegate() {
        return pair;
    }

    public com.sshtools.ssh.components.SshPrivateKey getPrivateKey() {
        return pair.getPrivateKey();
    }

    public SshPublicKey getPublicKey() {
        return new SshPublicKey(pair.getPublicKey());
    }
}
