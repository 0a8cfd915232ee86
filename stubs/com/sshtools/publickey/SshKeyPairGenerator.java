// Stand-in for com.sshtools.publickey.SshKeyPairGenerator returning com.maverick.ssh.components.SshKeyPair;
// shadows the j2ssh-maverick 1.5.5 class and hands on to its ComponentManager.
package com.sshtools.publickey;

import com.maverick.ssh.SshException;
import com.maverick.ssh.components.SshKeyPair;
import com.sshtools.ssh.components.ComponentManager;

import java.io.IOException;

public class SshKeyPairGenerator {
    public static SshKeyPair generateKeyPair(String algorithm, int bits) throws IOException, SshException {
        try {
            if ("ssh-rsa".equalsIgnoreCase(algorithm)) {
                return new SshKeyPair(ComponentManager.getInstance().generateRsaKeyPair(bits));
            }
            if ("ssh-dss".equalsIgnoreCase(algorithm)) {
                return new SshKeyPair(ComponentManager.getInstance().generateDsaKeyPair(bits));
            }
        } catch (com.sshtools.ssh.SshException e) {
            throw new SshException(e);
        }
        throw new IOException(algorithm + " is not a supported key algorithm");
    }
}
