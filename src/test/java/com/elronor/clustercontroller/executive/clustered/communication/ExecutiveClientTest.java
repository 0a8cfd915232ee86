package com.elronor.clustercontroller.executive.clustered.communication;

import static org.junit.Assert.assertTrue;

import java.io.ObjectInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ExecutiveClientTest {

    /** A status reply that breaks off gives no statuses; the client does not wait for it on a new connection that got no request. */
    @Test(timeout = 30000)
    public void brokenStatusReplyGivesNoStatuses() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        Constructor<ExecutiveClient> make = ExecutiveClient.class.getDeclaredConstructor(String.class, boolean.class);
        make.setAccessible(true);
        ExecutiveClient client = make.newInstance(loopback.getHostAddress(), true);
        Field standalone = ExecutiveClient.class.getDeclaredField("standalone");
        standalone.setAccessible(true);
        standalone.setBoolean(client, false); // as in a clustered start
        try (ServerSocket server = new ServerSocket(ExecutiveServer.DEFAULT_PORT, 50, loopback)) {
            // the executive reads the request, then the connection ends without a reply
            new Thread(() -> {
                try (Socket executive = server.accept()) {
                    new ObjectInputStream(executive.getInputStream()).readObject();
                } catch (Exception ignore) {
                }
            }).start();
            assertTrue(client.getNodeStatuses().isEmpty());
        }
    }
}
