/*
 * Listens for executive clients through one shared instance and hands each accepted socket to its
 * own ExecutiveServerThread. Handlers are tracked in a synchronized list and remove themselves
 * through done. start binds and runs the accept loop on a separate thread. stop clears the running
 * flag, stops and forgets every handler, and closes the server socket. Closing the socket makes a
 * blocked accept throw, which ends the loop.
 */
package com.elronor.clustercontroller.executive.clustered.communication;

import com.dalrolia.util.EventedThread;
import com.dalrolia.util.NetUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Accepts connections (by default on port 5107) and delegates them to handler threads.
 */
public class ExecutiveServer implements Runnable {

	// Must be initialized before any string is decoded.
	private static final int[] KEYS = { 0x4e, 0x60, 0x5c, 0x2d, 0x0f };

	private static String[] strings = {decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars("")), decodeStrings(toKeyChars(""))};

    private static final Logger log = Logger
            .getLogger(decodeStrings(toKeyChars("")));
    public static final int DEFAULT_PORT = 5107;
    private static ExecutiveServer instance = new ExecutiveServer();

    private ServerSocket serverSocket;
    private boolean running = false;
    private final List<ExecutiveServerThread> threads =
            Collections.synchronizedList(new LinkedList<ExecutiveServerThread>());

    public static ExecutiveServer getInstance() {

        return instance;
    }

    private ExecutiveServer() {
    }

    public void start() throws IOException {

        if (running) {
            return;
        }
        // A backlog of 0 lets ServerSocket use its default queue length, and the socket is bound
        // to the address NetUtil supplies.
        int port = Integer.getInteger(strings[3], DEFAULT_PORT);
        serverSocket = new ServerSocket(
                port, 0, NetUtil.getInstance().getBindAddress());
        Thread t = new EventedThread(this);
        t.setName(strings[4]);
        // Set before the thread starts so the accept loop does not see false and exit at once.
        running = true;
        t.start();
    }

    @Override
    public void run() {

        log.info(strings[2] + serverSocket);
        while (running) {
            try {
                Socket sd = serverSocket.accept();
                log.debug(strings[1]);
                ExecutiveServerThread est = new ExecutiveServerThread(this, sd);
                threads.add(est);
                est.start();
            } catch (IOException e) {
                // Any accept failure shuts the whole server down, including every live handler.
                log.error(strings[0], e);
                stop();
            }
        }
    }

    public void done(ExecutiveServerThread thread) {

        threads.remove(thread);
    }

    public void stop() {

        running = false;
        // Iterating a synchronized list needs the list's own lock, and handlers calling done from
        // their threads wait on it until clear finishes.
        synchronized (threads) {
            for (ExecutiveServerThread t : threads) {
                t.stop();
            }
            threads.clear();
        }
        try {
            serverSocket.close();
        } catch (Throwable ignore) {
        }
    }

	/**
	 * A single character is XORed with a fixed value; other lengths are returned unchanged.
	 */
	private static char[] toKeyChars(String encrypted) {
		char[] chars = encrypted.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x0f;
		}
		return chars;
	}

	/**
	 * Each char is XORed with KEYS[i % KEYS.length] and the result is interned.
	 */
	private static String decodeStrings(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char) (chars[i] ^ KEYS[i % KEYS.length]);
		}
		return new String(chars).intern();
	}
}
