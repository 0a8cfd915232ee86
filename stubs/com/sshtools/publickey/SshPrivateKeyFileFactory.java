// Stand-in for com.sshtools.publickey.SshPrivateKeyFileFactory (OpenSSH format) over com.maverick.ssh.components
// key pairs; shadows the j2ssh-maverick 1.5.5 class and hands on to its OpenSSHPrivateKeyFile.
package com.sshtools.publickey;

import com.maverick.ssh.components.SshKeyPair;

import java.io.IOException;

public class SshPrivateKeyFileFactory {
    public static final int OPENSSH_FORMAT = 0;

    /**
     * Only the OpenSSH format is read and any other input throws IOException, whereas the library
     * factory also recognises further formats such as PuTTY.
     */
    public static SshPrivateKeyFile parse(byte[] formattedKey) throws IOException {
        if (!OpenSSHPrivateKeyFile.isFormatted(formattedKey)) {
            throw new IOException("Unsupported private key format");
        }
        return wrap(new OpenSSHPrivateKeyFile(formattedKey));
    }

    public static SshPrivateKeyFile create(SshKeyPair pair, String passphrase, String comment, int format)
            throws IOException {
        if (format != OPENSSH_FORMAT) {
            throw new IOException("Unsupported private key format " + format);
        }
        return wrap(new OpenSSHPrivateKeyFile(pair.getDelegate(), passphrase));
    }

    private static SshPrivateKeyFile wrap(final OpenSSHPrivateKeyFile file) {
        return new SshPrivateKeyFile() {
            public byte[] getFormattedKey() {
                return file.getFormattedKey();
            }

            public SshKeyPair toKeyPair(String passphrase) throws IOException, InvalidPassphraseException {
                return new SshKeyPair(file.toKeyPair(passphrase));
            }
        };
    }
}
