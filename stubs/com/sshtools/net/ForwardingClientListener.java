// Stand-in for com.sshtools.net.ForwardingClientListener as this code's SSH library had it (tunnels typed
// com.maverick.ssh.SshTunnel); shadows the j2ssh-maverick 1.5.5 interface, used only by the ForwardingClient stand-in.
package com.sshtools.net;

import com.maverick.ssh.SshTunnel;

public interface ForwardingClientListener { // type 1 = local, 2 = remote forwarding
    void forwardingStarted(int type, String key, String host, int port);

    void forwardingStopped(int type, String key, String host, int port);

    void channelFailure(int type, String key, String host, int port, boolean isConnected, Throwable t);

    void channelOpened(int type, String key, SshTunnel tunnel);

    void channelClosed(int type, String key, SshTunnel tunnel);
}
