// Stand-in for com.maverick.ssh.PublicKeyAuthentication: the j2ssh-maverick 1.5.5 class taking this API's key wrappers.
package com.maverick.ssh;

import com.maverick.ssh.components.SshPublicKey;

public class PublicKeyAuthentication extends com.sshtools.ssh.PublicKeyAuthentication {
    public void setPublicKey(SshPublicKey key) {
        setPublicKey(key.getDelegate());
    }
}
