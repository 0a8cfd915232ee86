// Stand-in for com.maverick.ssh2.Ssh2Client: wraps com.sshtools.ssh2.Ssh2Client (j2ssh-maverick 1.5.5).
package com.maverick.ssh2;

import com.maverick.ssh.PublicKeyAuthentication;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshException;

public class Ssh2Client extends SshClient {
    private final com.sshtools.ssh2.Ssh2Client client;

    public Ssh2Client(com.sshtools.ssh2.Ssh2Client client) {
        this.client = client;
    }

    public com.sshtools.ssh2.Ssh2Client getDelegate() {
        return client;
    }

    public int authenticate(PublicKeyAuthentication auth) throws SshException {
        try {
            return client.authenticate(auth);
        } catch (com.sshtools.ssh.SshException e) {
            throw new SshException(e);
        }
    }

    public void forceKeyExchange() throws SshException {
        try {
            client.forceKeyExchange();
        } catch (com.sshtools.ssh.SshException e) {
            throw new SshException(e);
        }
    }
}
