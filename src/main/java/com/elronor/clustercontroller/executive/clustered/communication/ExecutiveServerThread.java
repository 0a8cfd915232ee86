/*
 * Serves one client connection on its own thread. It loops reading a message, executing it and
 * writing back any non-null result. Incoming objects pass through a class filter before they are
 * built. Any failure, including the client closing the socket, ends the loop, closes the socket
 * and deregisters from the server in the finally block.
 */
package com.elronor.clustercontroller.executive.clustered.communication;

import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.clusterbus.NodeType;
import com.dalrolia.util.EventedThread;
import com.dalrolia.util.HangThwarter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Reads messages from an ExecutiveClient, executes them and writes back any non-null result.
 */
public class ExecutiveServerThread implements Runnable {

	// Must be initialized before any string is decoded.
	private static final int[] KEYS = { 0x5d, 0x5c, 0x29, 0x47, 0x1b };

	private static String[] strings = {decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars(""))};

    private static final Logger log = Logger
            .getLogger(decodeStrings(toKeyChars("")));
    /** Admits only the messages an ExecutiveClient sends and the types their fields hold. */
    private static final ObjectInputFilter FILTER = ObjectInputFilter.Config.createFilter(
            ExecutiveMessage.class.getName() + "$*;" + NodeId.class.getName() + ";" + NodeType.class.getName() + ";!*");
    private boolean running = false;
    private ExecutiveServer server;
    private Socket socket;
    private ObjectInputStream input;
    private ObjectOutputStream output;

    public ExecutiveServerThread(ExecutiveServer server, Socket socket) {

        this.server = server;
        this.socket = socket;
    }

    public void start() {

        // Set before the thread starts so the read loop runs at least once.
        running = true;
        Thread t = new EventedThread(this);
        t.setName(strings[0]);
        t.start();
    }

    @Override
    public void run() {

        log.debug(strings[3]);
        try {
            // Created before the first read, but with buffering its header only reaches the client
            // with the first flushed reply.
            output = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            while (running) {
                ExecutiveMessage message = readMessage();
                // NodeStarted and StartNode return null and get no reply, matching the client,
                // which only reads after GetNodeStatuses.
                Serializable result = message.execute();
                if (result != null) {
                    writeMessage(result);
                }
            }
        } catch (Throwable e) {
            log.info(strings[2]);
            log.debug("", e);
            stop();
        } finally {
            server.done(this);
        }
    }

    private ExecutiveMessage readMessage() throws IOException, ClassNotFoundException {

        if (input == null) {
            // The constructor blocks reading the client's stream header, which arrives with its
            // first flushed message; the thwarter bounds that wait at 60 seconds.
            HangThwarter thwarter = new HangThwarter(socket, 60_000L);
            thwarter.start();
            input = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
            // Must be installed before any readObject call, since ObjectInputStream rejects a
            // filter once reading has begun.
            input.setObjectInputFilter(FILTER);
            thwarter.done();
        }
        // An admitted object that is not a message, such as a bare NodeId, fails this cast and
        // ends the connection through the catch in run.
        ExecutiveMessage message = (ExecutiveMessage) input.readObject();
        log.debug(strings[4] + message);
        return message;
    }

    private void writeMessage(Serializable message) throws IOException {

        if (output == null) {
            output = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }
        output.writeObject(message);
        output.flush();
        // Resets back-references so a result object written again is sent anew, not as a handle to
        // the earlier copy.
        output.reset();
        log.debug(strings[1] + message);
    }

    public void stop() {

        running = false;
        try {
            // Closing the socket unblocks a pending read in run, which then fails and leaves the
            // loop.
            socket.close();
        } catch (IOException ignore) {
        }
    }

	private static char[] toKeyChars(String encrypted) {
		char[] chars = encrypted.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input is altered, by XOR with a fixed value.
			chars[0] ^= 0x1b;
		}
		return chars;
	}

	private static String decodeStrings(char[] chars) {
		// Cycles through KEYS by index modulo its length, XORing each char, then interns the
		// string.
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char) (chars[i] ^ KEYS[i % KEYS.length]);
		}
		return new String(chars).intern();
	}
}
