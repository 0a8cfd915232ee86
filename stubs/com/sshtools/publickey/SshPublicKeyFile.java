// Stand-in for com.sshtools.publickey.SshPublicKeyFile as this code's SSH library had it (keys typed
// com.maverick.ssh.components.SshPublicKey); shadows the j2ssh-maverick 1.5.5 interface. Made by SshPublicKeyFileFactory.
package com.sshtools.publickey;

import com.maverick.ssh.components.SshPublicKey;

import java.io.IOException;

public interface SshPublicKeyFile {
    byte[] getFormattedKey() throws IOException;

    SshPublicKey toPublicKey() throws IOException;
}
