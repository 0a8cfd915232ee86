// Stand-in for com.maverick.ssh.SshException: hands on the reason of com.sshtools.ssh.SshException (j2ssh-maverick 1.5.5).
package com.maverick.ssh;

public class SshException extends Exception {
    private final int reason;

    public SshException(String msg, int reason) {
        super(msg);
        this.reason = reason;
    }

    public SshException(String msg, Throwable cause) {
        super(msg, cause);
        this.reason = cause instanceof SshException ? ((SshException) cause).getReason() : com.sshtools.ssh.SshException.INTERNAL_ERROR;
    }

    // j2ssh-maverick's connector wraps the transport's reason (e.g. 8, host key refused) in 10 (connect failed): hand on the inner one
    public SshException(com.sshtools.ssh.SshException e) {
        super(e.getMessage(), e);
        this.reason = e.getCause() instanceof com.sshtools.ssh.SshException
                ? ((com.sshtools.ssh.SshException) e.getCause()).getReason() : e.getReason();
    }

    public int getReason() {
        return reason;
    }
}
