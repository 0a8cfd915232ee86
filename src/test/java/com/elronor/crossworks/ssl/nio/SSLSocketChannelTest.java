/*
 * Wraps an unconnected SocketChannel in an SSLSocketChannel and checks that bind, setOption and
 * the address getters on the wrapper act on, or answer from, the plain channel.
 */
package com.elronor.crossworks.ssl.nio;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLContext;

import org.junit.Test;

public class SSLSocketChannelTest {

    /** The socket-level calls of a wrapping channel act on the wrapped channel. */
    @Test
    public void socketCallsReachTheWrappedChannel() throws Exception {
        try (ServerSocketChannel server = ServerSocketChannel.open();
             SocketChannel plain = SocketChannel.open()) {
            // Port 0 lets the system pick a free loopback port.
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
            SSLSocketChannel ssl = new SSLSocketChannel(plain, SSLContext.getDefault().createSSLEngine());
            // setOption is chained on bind's return value, so bind must return a channel on which
            // the option can be set.
            ssl.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)).setOption(StandardSocketOptions.TCP_NODELAY, true);
            assertEquals(true, plain.getOption(StandardSocketOptions.TCP_NODELAY));
            assertEquals(plain.getLocalAddress(), ssl.getLocalAddress());
            // The connect goes through the plain channel directly; the wrapper must still report
            // the server's address.
            plain.connect(server.getLocalAddress());
            assertEquals(server.getLocalAddress(), ssl.getRemoteAddress());
        }
    }
}
