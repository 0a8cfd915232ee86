package com.elronor.crossworks.pki;

import static org.junit.Assert.fail;

import java.io.EOFException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpTransportTest {

    private ServerSocket server;
    private HttpTransport transport;

    @Before
    public void listen() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = new ServerSocket(0, 2, loopback);
        transport = new HttpTransport("http://" + loopback.getHostAddress() + ":" + server.getLocalPort() + "/", 0, "ca", null);
        transport.parseUrl(transport.host, transport.port);
    }

    @After
    public void closeSockets() throws Exception {
        if (transport.socket != null)
            transport.socket.close();
        server.close();
    }

    /** Answers the next connection with the given text, then ends its side of the connection. */
    private void answerWith(String response) {
        Thread t = new Thread(() -> {
            try {
                Socket peer = server.accept();
                peer.getOutputStream().write(response.getBytes(StandardCharsets.US_ASCII));
                peer.shutdownOutput();
            } catch (Exception ignored) {
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /**
     * A server that closes before the blank line after the headers makes receiving end in an I/O error.
     * (send is not reached: encoding the body stops on the blank character set name.)
     */
    @Test
    public void replyEndingBeforeTheHeadersEndIsAnIOError() throws Exception {
        answerWith("HTTP/1.1 200 OK\r\nContent-Length: 4\r\n");
        try {
            transport.receiveBody();
            fail();
        } catch (EOFException expected) {
        }
    }
}
