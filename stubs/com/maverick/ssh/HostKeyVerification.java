// Stand-in for com.maverick.ssh.HostKeyVerification (see SshConnector.setKnownHosts).
package com.maverick.ssh;

import com.maverick.ssh.components.SshPublicKey;

public interface HostKeyVerification {
    boolean verifyHost(String host, SshPublicKey publicKey) throws SshException;
}
