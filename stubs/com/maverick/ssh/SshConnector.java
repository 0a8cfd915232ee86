// Stand-in for com.maverick.ssh.SshConnector: hands on to com.sshtools.ssh.SshConnector (j2ssh-maverick 1.5.5, SSH2 only).
package com.maverick.ssh;

import com.maverick.ssh.components.SshPublicKey;
import com.maverick.ssh2.Ssh2Client;
import com.maverick.ssh2.Ssh2Context;
import com.sshtools.ssh.SshTransport;

public final class SshConnector {
    private final com.sshtools.ssh.SshConnector connector;

    private SshConnector(com.sshtools.ssh.SshConnector connector) {
        this.connector = connector;
    }

    public static SshConnector getInstance() throws SshException {
        try {
            return new SshConnector(com.sshtools.ssh.SshConnector.createInstance());
        } catch (com.sshtools.ssh.SshException e) {
            throw new SshException(e);
        }
    }

    public static String getVersion() {
        return "j2ssh-maverick 1.5.5";
    }

    public void setSupportedVersions(int versions) {
        // j2ssh-maverick speaks SSH2 only
    }

    public void setKnownHosts(final HostKeyVerification verification) throws SshException {
        getContext(2).getDelegate().setHostKeyVerification(new com.sshtools.ssh.HostKeyVerification() {
            public boolean verifyHost(String host, com.sshtools.ssh.components.SshPublicKey key)
                    throws com.sshtools.ssh.SshException {
                try {
                    return verification.verifyHost(host, new SshPublicKey(key));
                } catch (SshException e) {
                    throw new com.sshtools.ssh.SshException(e.getMessage(), e.getReason());
                }
            }
        });
    }

    /**
     * The version argument is ignored in this stub, which always gives an SSH2 context wrapping
     * the j2ssh-maverick one, unlike Maverick, where the version picks the SSH1 or the SSH2
     * context.
     */
    public Ssh2Context getContext(int version) throws SshException {
        try {
            return new Ssh2Context(connector.getContext());
        } catch (com.sshtools.ssh.SshException e) {
            throw new SshException(e);
        }
    }

    public SshClient connect(SshTransport transport, String username, boolean buffered) throws SshException {
        try {
            return new Ssh2Client((com.sshtools.ssh2.Ssh2Client) connector.connect(transport, username, buffered));
        } catch (com.sshtools.ssh.SshException e) {
            throw new SshException(e);
        }
    }
}
