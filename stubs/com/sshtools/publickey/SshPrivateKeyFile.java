// Stand-in for com.sshtools.publickey.SshPrivateKeyFile as this code's SSH library had it (key pairs typed
// com.maverick.ssh.components.SshKeyPair); shadows the j2ssh-maverick 1.5.5 interface. Made by SshPrivateKeyFileFactory.
package com.sshtools.publickey;

import com.maverick.ssh.components.SshKeyPair;

import java.io.IOException;

public interface SshPrivateKeyFile {
    byte[] getFormattedKey() throws IOException;

    SshKeyPair toKeyPair(String passphrase) throws IOException, InvalidPassphraseException;
}
