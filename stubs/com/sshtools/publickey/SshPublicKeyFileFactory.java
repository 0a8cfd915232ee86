// Stand-in for com.sshtools.publickey.SshPublicKeyFileFactory (OpenSSH format) over com.maverick.ssh.components
// keys; shadows the j2ssh-maverick 1.5.5 class (keeping the decode helper that its OpenSSH key file calls) and hands on
// to its OpenSSHPublicKeyFile.
package com.sshtools.publickey;

import com.maverick.ssh.components.SshPublicKey;
import com.sshtools.ssh.components.ComponentManager;

import java.io.IOException;

public class SshPublicKeyFileFactory {
    public static final int OPENSSH_FORMAT = 0;

    /**
     * Every input is parsed as an OpenSSH public key file, whereas the library factory also
     * detects other formats such as SECSH.
     */
    public static SshPublicKeyFile parse(byte[] formattedKey) throws IOException {
        return wrap(new OpenSSHPublicKeyFile(formattedKey));
    }

    public static SshPublicKeyFile create(SshPublicKey key, String comment, int format) throws IOException {
        if (format != OPENSSH_FORMAT) {
            throw new IOException("Unsupported public key format " + format);
        }
        return wrap(new OpenSSHPublicKeyFile(key.getDelegate(), comment));
    }

    private static SshPublicKeyFile wrap(final OpenSSHPublicKeyFile file) {
        return new SshPublicKeyFile() {
            public byte[] getFormattedKey() {
                return file.getFormattedKey();
            }

            public SshPublicKey toPublicKey() throws IOException {
                return new SshPublicKey(file.toPublicKey());
            }
        };
    }

    public static com.sshtools.ssh.components.SshPublicKey decodeSSH2PublicKey(String algorithm, byte[] encoded)
            throws IOException {
        try {
            com.sshtools.ssh.components.SshPublicKey key = (com.sshtools.ssh.components.SshPublicKey)
                    ComponentManager.getInstance().supportedPublicKeys().getInstance(algorithm);
            key.init(encoded, 0, encoded.length);
            return key;
        } catch (com.sshtools.ssh.SshException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
