// Stand-in for com.maverick.ssh.components.SshPublicKey: wraps com.sshtools.ssh.components.SshPublicKey (j2ssh-maverick 1.5.5).
package com.maverick.ssh.components;

import com.maverick.ssh.SshException;

import java.util.Arrays;

public final class SshPublicKey {
    private final com.sshtools.ssh.components.SshPublicKey key;

    public SshPublicKey(com.sshtools.ssh.components.SshPublicKey key) {
        this.key = key;
    }

    public com.sshtools.ssh.components.SshPublicKey getDelegate() {
        return key;
    }

    public String getFingerprint() throws SshException {
        try {
            return key.getFingerprint();
        } catch (com.sshtools.ssh.SshException e) {
            throw new SshException(e);
        }
    }

    private byte[] encoded() {
        try {
            return key.getEncoded();
        } catch (com.sshtools.ssh.SshException e) {
            return null;
        }
    }

    public boolean equals(Object o) {
        return o instanceof SshPublicKey && Arrays.equals(encoded(), ((SshPublicKey) o).encoded());
    }

    public int hashCode() {
        return Arrays.hashCode(encoded());
    }
}
