/*
 * Sends node-management commands as serialized objects over a socket to the executive server on
 * the named host and, for status queries, reads a reply object back. Clients come from
 * getInstance, which caches them only on coordinator nodes. The socket and both object streams are
 * opened lazily: the first write opens the connection and the first read opens the input stream.
 * disconnect clears all three, so the next call reconnects. A failed write is retried once on a
 * fresh connection; after that, start and started commands end the process, while a status query
 * returns an empty map.
 */
package com.elronor.clustercontroller.executive.clustered.communication;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.cluster.management.Status;
import com.dalrolia.util.HangThwarter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Sends commands over a socket to an ExecutiveServer, where they are executed by the ClusteredExecutive.
 */
public class ExecutiveClient {

	// Must be initialized before any string is decoded.
	private static final int[] KEYS = { 0x7e, 0x4f, 0x11, 0x6c, 0x6b };

	/**
	 * Log texts and system property names, looked up by index in the methods below, so reordering
	 * entries changes which text each call uses.
	 */
	private static String[] strings = {decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars(""))};

    private static final Logger log = Logger.getLogger(decodeStrings(toKeyChars("")));
    private static final int DEFAULT_TIMEOUT = 5_000;
    /**
     * Read once at class load from a system property, falling back to 5000 ms; used both as the
     * connect timeout and as the HangThwarter limit around reads.
     */
    private static int timeoutMillis = Integer.getInteger(decodeStrings(toKeyChars("")), DEFAULT_TIMEOUT);
    /**
     * Keyed by host name and guarded by the synchronized static getInstance; only clients created
     * on a coordinator node are stored.
     */
    private static HashMap<String, ExecutiveClient> clients = new HashMap<>();

    private boolean standalone, coordinator;
    private String host;
    private Socket socket;
    private ObjectOutputStream output;
    private ObjectInputStream input;

    /**
     * Targets the local node's own host name.
     */
    public static ExecutiveClient getInstance() {

        NodeId id = ClusterBus.getBusManager().getLocalNodeId();
        String name = id.getHostName();
        return getInstance(name);
    }

    /**
     * On a node that is not of type CN every call builds a new, uncached client, which is why
     * nodeStarted drops its connection afterwards.
     */
    public static synchronized ExecutiveClient getInstance(String name) {

        ExecutiveClient client = clients.get(name);
        if (client == null) {
            boolean coordinator = ClusterBus.getBusManager().getLocalNodeId().isType(NodeType.CN);
            client = new ExecutiveClient(name, coordinator);
            if (coordinator) {
                clients.put(name, client);
            }
        }
        return client;
    }

    private ExecutiveClient(String name, boolean coordinator) {

        host = name;
        this.coordinator = coordinator;
        // Boolean.valueOf is true only for a case-insensitive "true", so any other property value
        // makes the client standalone and every command skips the network.
        standalone = !Boolean.valueOf(System.getProperties().getProperty(strings[0], strings[2]));
        log.debug(strings[1] + name);
    }

    public synchronized void startNode(String name, String args) {

        if (standalone) {
            log.error(strings[5] + name + strings[6]);
            return;
        }
        try {
            sendMessage(new ExecutiveMessage.StartNode(name, args));
        } catch (IOException e) {
            // An unrecoverable send means the node cannot be started, so the whole JVM exits with
            // status 1.
            log.fatal(strings[3] + host, e);
            System.exit(1);
        }
    }

    public synchronized void nodeStarted(NodeId node) {

        if (!standalone) {
            try {
                sendMessage(new ExecutiveMessage.NodeStarted(node));
            } catch (IOException e) {
                // When this boolean system property is set, a failed report is ignored instead of
                // ending the process.
                if (!Boolean.getBoolean(strings[4])) {
                    log.fatal(strings[3] + host, e);
                    System.exit(1);
                }
            }
        }
        // Non-coordinator clients are never reused, so the socket is closed right after reporting.
        if (!coordinator) {
            disconnect();
        }
    }

    /**
     * Returns an empty map when standalone or on any failure; the unchecked cast relies on
     * GetNodeStatuses.execute returning the node-status map.
     */
    public synchronized Map<String, Status> getNodeStatuses() {

        Map<String, Status> map = Collections.emptyMap();
        if (!standalone) {
            try {
                sendMessage(new ExecutiveMessage.GetNodeStatuses());
                map = (Map<String, Status>) receiveReply();
            } catch (Exception e) {
                log.debug(strings[3] + host, e);
                disconnect();
            }
        }
        return map;
    }

    /**
     * Gives exactly one retry: any IOException or InternalError drops the connection and rewrites
     * on a new socket, and a second failure propagates as IOException.
     */
    private void sendMessage(ExecutiveMessage message) throws IOException {

        log.debug(strings[12] + message);
        try {
            writeMessage(message);
        } catch (IOException e) {
            log.debug(strings[9], e);
            disconnect();
            writeMessage(message);
        } catch (InternalError e) {
            log.debug(strings[8], e);
            disconnect();
            writeMessage(message);
        }
    }

    private void writeMessage(ExecutiveMessage message) throws IOException {

        ObjectOutputStream out = getOutputStream();
        out.writeObject(message);
        out.flush();
        // Clears the stream's back-reference table, so a later message with changed fields is
        // written in full rather than as a handle to an earlier copy.
        out.reset();
    }

    private Object receiveReply() throws IOException, ClassNotFoundException {

        log.debug(strings[7]);
        // The thwarter watches the socket for the duration of the blocking read and is ended in
        // the finally block on every path.
        HangThwarter thwarter = new HangThwarter(socket, timeoutMillis);
        thwarter.start();
        try {
            return readReply();
        } catch (IOException e) {
            log.debug(strings[9], e);
            disconnect();
            // Rethrown after dropping the connection, so getNodeStatuses falls back to an empty
            // map.
            throw e;
        } catch (InternalError e) {
            log.debug(strings[8], e);
            disconnect();
            return readReply();
        } finally {
            thwarter.done();
        }
    }

    private Object readReply() throws IOException, ClassNotFoundException {

        Object result = getInputStream().readObject();
        log.debug(strings[10] + result);
        return result;
    }

    private ObjectOutputStream getOutputStream() throws IOException {

        if (output == null) {
            output = new ObjectOutputStream(new BufferedOutputStream(connect().getOutputStream()));
        }
        return output;
    }

    private ObjectInputStream getInputStream() throws IOException {

        if (input == null) {
            HangThwarter thwarter = new HangThwarter(socket, timeoutMillis);
            thwarter.start();
            // The ObjectInputStream constructor blocks until it reads the server's stream header,
            // which reaches the client with the server's first flushed reply.
            input = new ObjectInputStream(new BufferedInputStream(connect().getInputStream()));
            thwarter.done();
        }
        return input;
    }

    private Socket connect() throws IOException {

        if (socket == null) {
            Socket s = new Socket();
            // The port comes from a system property, defaulting to the server's port constant.
            int i = Integer.getInteger(strings[11], ExecutiveServer.DEFAULT_PORT);
            s.connect(new InetSocketAddress(host, i), timeoutMillis);
            socket = s;
        }
        return socket;
    }

    /**
     * Each close is attempted on its own, and Throwable also covers fields that are still null;
     * all three are nulled so the next call starts a fresh connection.
     */
    private synchronized void disconnect() {

        try {
            input.close();
        } catch (Throwable ignore) {
        }
        input = null;
        try {
            output.close();
        } catch (Throwable ignore) {
        }
        output = null;
        try {
            socket.close();
        } catch (Throwable ignore) {
        }
        socket = null;
    }

	/**
	 * Only a single-character input is changed, by XOR with a fixed value; longer inputs pass
	 * through unchanged.
	 */
	private static char[] toKeyChars(String encrypted) {
		char[] chars = encrypted.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6b;
		}
		return chars;
	}

	/**
	 * XORs each char with KEYS cycled by index, e.g. index 6 uses KEYS[6 % 5] = KEYS[1], then
	 * interns the result.
	 */
	private static String decodeStrings(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char) (chars[i] ^ KEYS[i % KEYS.length]);
		}
		return new String(chars).intern();
	}
}
