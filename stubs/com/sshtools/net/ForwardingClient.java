// Stand-in for com.sshtools.net.ForwardingClient over a com.maverick.ssh.SshClient: shadows the j2ssh-maverick 1.5.5
// class and hands on to its Ssh2Client forwarding requests/channels, moving bytes with its IOStreamConnector.
package com.sshtools.net;

import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshException;
import com.maverick.ssh.SshTunnel;
import com.sshtools.ssh.ChannelAdapter;
import com.sshtools.ssh.ForwardingRequestListener;
import com.sshtools.ssh.SshChannel;
import com.sshtools.ssh.SshTransport;
import com.sshtools.ssh2.Ssh2Client;
import com.sshtools.util.IOStreamConnector;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForwardingClient {
    private final Ssh2Client ssh;
    private final List<ForwardingClientListener> listeners = new CopyOnWriteArrayList<ForwardingClientListener>();
    private final Map<String, String> remote = new ConcurrentHashMap<String, String>();
    private final Map<String, ServerSocket> local = new ConcurrentHashMap<String, ServerSocket>();

    public ForwardingClient(SshClient client) {
        this.ssh = (Ssh2Client) client.getDelegate();
    }

    public void addListener(ForwardingClientListener l) {
        if (l != null) listeners.add(l);
    }

    public void removeListener(ForwardingClientListener l) {
        listeners.remove(l);
    }

    private static String key(String host, int port) {
        return (host == null ? "0.0.0.0" : host) + ":" + port;
    }

    public boolean hasRemoteForwarding(String host, int port) {
        return remote.containsKey(key(host, port));
    }

    public boolean requestRemoteForwarding(String bindHost, int bindPort, final String toHost, final int toPort)
            throws SshException {
        final String k = key(bindHost, bindPort);
        try {
            boolean ok = ssh.requestRemoteForwarding(bindHost, bindPort, toHost, toPort, new ForwardingRequestListener() {
                public SshTransport createConnection(String host, int port) throws com.sshtools.ssh.SshException {
                    try {
                        return new SocketTransport(host, port);
                    } catch (IOException e) {
                        for (ForwardingClientListener l : listeners) l.channelFailure(2, k, host, port, ssh.isConnected(), e);
                        throw new com.sshtools.ssh.SshException(e.getMessage(), com.sshtools.ssh.SshException.CONNECT_FAILED);
                    }
                }

                public void initializeTunnel(com.sshtools.ssh.SshTunnel tunnel) {
                    pump(2, k, tunnel, false);
                }
            });
            if (ok) {
                remote.put(k, key(toHost, toPort));
                for (ForwardingClientListener l : listeners) l.forwardingStarted(2, k, toHost, toPort);
            }
            return ok;
        } catch (com.sshtools.ssh.SshException e) {
            throw new SshException(e);
        }
    }

    public void cancelRemoteForwarding(String host, int port) throws SshException {
        String k = key(host, port);
        try {
            ssh.cancelRemoteForwarding(host, port);
        } catch (com.sshtools.ssh.SshException e) {
            throw new SshException(e);
        } finally {
            String dest = remote.remove(k);
            if (dest != null) for (ForwardingClientListener l : listeners) l.forwardingStopped(2, k, dest, port);
        }
    }

    /**
     * killActiveTunnels is ignored, so tunnels that are already open stay up, whereas the library
     * class also closes them when the flag is true.
     */
    public void cancelAllRemoteForwarding(boolean killActiveTunnels) throws SshException {
        for (String k : new ArrayList<String>(remote.keySet())) {
            int i = k.lastIndexOf(':');
            cancelRemoteForwarding(k.substring(0, i), Integer.parseInt(k.substring(i + 1)));
        }
    }

    public void startLocalForwarding(String bindHost, int bindPort, String toHost, int toPort) throws SshException {
        startLocal(bindHost, bindPort, toHost, toPort);
    }

    /**
     * The backlog argument is ignored and the socket is bound with a fixed backlog of 50, whereas
     * the library class passes the given backlog to its server socket.
     */
    public int startLocalForwardingOnRandomPort(String bindHost, int backlog, String toHost, int toPort)
            throws SshException {
        return startLocal(bindHost, 0, toHost, toPort);
    }

    private int startLocal(final String bindHost, int bindPort, final String toHost, final int toPort)
            throws SshException {
        try {
            final ServerSocket server = new ServerSocket();
            server.bind(new InetSocketAddress(bindHost == null ? "0.0.0.0" : bindHost, bindPort), 50);
            final int port = server.getLocalPort();
            final String k = key(bindHost, port);
            local.put(k, server);
            Thread t = new Thread(new Runnable() {
                public void run() {
                    while (!server.isClosed()) {
                        try {
                            Socket s = server.accept();
                            try {
                                pump(1, k, ssh.openForwardingChannel(toHost, toPort, bindHost, port,
                                        s.getInetAddress().getHostAddress(), s.getPort(), new SocketWrapper(s), null), true);
                            } catch (Exception e) {
                                s.close();
                                for (ForwardingClientListener l : listeners) l.channelFailure(1, k, toHost, toPort, ssh.isConnected(), e);
                            }
                        } catch (IOException e) {
                            return;
                        }
                    }
                }
            }, "LocalForwarding-" + k);
            t.setDaemon(true);
            t.start();
            for (ForwardingClientListener l : listeners) l.forwardingStarted(1, k, toHost, toPort);
            return port;
        } catch (IOException e) {
            throw new SshException(e.getMessage(), com.sshtools.ssh.SshException.FORWARDING_ERROR);
        }
    }

    /**
     * killActiveTunnels is ignored here too: only the listening socket is closed and accepted
     * tunnels keep running, unlike the library class, which closes them when the flag is true.
     */
    public void stopLocalForwarding(String bindHost, int bindPort, boolean killActiveTunnels) throws SshException {
        String k = key(bindHost, bindPort);
        ServerSocket server = local.remove(k);
        if (server == null) return;
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        for (ForwardingClientListener l : listeners) l.forwardingStopped(1, k, bindHost, bindPort);
    }

    private void pump(final int type, final String k, final com.sshtools.ssh.SshTunnel tunnel, boolean open) {
        final SshTunnel wrapped = new SshTunnel(tunnel);
        tunnel.addChannelEventListener(new ChannelAdapter() {
            public void channelOpened(SshChannel channel) {
                connect(type, k, tunnel, wrapped);
            }

            public void channelClosed(SshChannel channel) {
                for (ForwardingClientListener l : listeners) l.channelClosed(type, k, wrapped);
            }
        });
        if (open) connect(type, k, tunnel, wrapped);
    }

    private void connect(int type, String k, com.sshtools.ssh.SshTunnel tunnel, SshTunnel wrapped) {
        try {
            new IOStreamConnector().connect(tunnel.getInputStream(), tunnel.getTransport().getOutputStream());
            new IOStreamConnector().connect(tunnel.getTransport().getInputStream(), tunnel.getOutputStream());
        } catch (IOException e) {
            for (ForwardingClientListener l : listeners) l.channelFailure(type, k, null, -1, ssh.isConnected(), e);
            return;
        }
        for (ForwardingClientListener l : listeners) l.channelOpened(type, k, wrapped);
    }
}
