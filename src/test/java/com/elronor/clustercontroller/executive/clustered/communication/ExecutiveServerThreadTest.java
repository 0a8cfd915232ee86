/*
 * Drives a real ExecutiveServerThread over a loopback socket and checks, through what it logs,
 * that a known message is read and that a class it does not accept is refused with an
 * InvalidClassException.
 */
package com.elronor.clustercontroller.executive.clustered.communication;

import static org.junit.Assert.*;

import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.elronor.common.LogCapture;

import java.io.BufferedOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class ExecutiveServerThreadTest {

    /** Sends one object to a server thread as an ExecutiveClient does (buffered, so it goes out whole at the flush) and returns what the thread logs with it. */
    private static LoggingEvent send(Serializable message) throws Exception {
        // The thread's logger is a private static field, so it is read by reflection and the
        // capture hangs off that same logger.
        Field field = ExecutiveServerThread.class.getDeclaredField("log");
        field.setAccessible(true);
        Logger log = (Logger) field.get(null);
        Level oldLevel = log.getLevel();
        // DEBUG is forced so the thread's lower-level lines reach the capture; finally puts the
        // old level back.
        log.setLevel(Level.DEBUG);
        // Keeps an event if it carries a throwable (the refusal case) or if its text equals the
        // sent object's string form (the read case); other log lines are dropped.
        LogCapture capture = new LogCapture(log, e -> e.getThrowableInformation() != null
                || String.valueOf(e.getMessage()).equals(String.valueOf(message)));
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
            // The client connected before accept, so accept returns that queued connection at
            // once.
            new ExecutiveServerThread(ExecutiveServer.getInstance(), server.accept()).start();
            ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(client.getOutputStream()));
            out.writeObject(message);
            out.flush();
            // Waits at most ten seconds; null means nothing matching was logged.
            return capture.events.poll(10, TimeUnit.SECONDS);
        } finally {
            capture.detach();
            log.setLevel(oldLevel);
        }
    }

    @Test(timeout = 30000)
    public void clientMessageIsRead() throws Exception {
        NodeId node = new NodeId("te1", "host1", new NodeType[] {NodeType.TE}, 1L);
        LoggingEvent read = send(new ExecutiveMessage.NodeStarted(node));
        assertEquals(node.toString(), read.getMessage());
    }

    @Test(timeout = 30000)
    public void foreignClassIsRefused() throws Exception {
        assertTrue(LogCapture.thrown(send(new Date(0))) instanceof InvalidClassException);
    }
}
