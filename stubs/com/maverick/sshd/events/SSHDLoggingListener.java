// Stand-in for the Maverick SSHD server library's logging listener (that server product is not available here).
package com.maverick.sshd.events;

public class SSHDLoggingListener {
    public void setProduct(String product) {
    }
}
