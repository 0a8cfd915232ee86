// Stand-in for com.maverick.ssh2.Ssh2Context: wraps com.sshtools.ssh2.Ssh2Context (j2ssh-maverick 1.5.5).
package com.maverick.ssh2;

public final class Ssh2Context {
    private final com.sshtools.ssh2.Ssh2Context context;

    public Ssh2Context(com.sshtools.ssh2.Ssh2Context context) {
        this.context = context;
    }

    public com.sshtools.ssh2.Ssh2Context getDelegate() {
        return context;
    }

    public com.sshtools.ssh.components.ComponentFactory supportedCiphersSC() {
        return context.supportedCiphersSC();
    }

    public void setBannerDisplay(BannerDisplay display) {
        context.setBannerDisplay(display);
    }
}
