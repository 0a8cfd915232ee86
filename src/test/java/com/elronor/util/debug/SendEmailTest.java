/*
 * Sends two mails through SendEmail.send to an SMTP responder on loopback that serves a single
 * connection, then checks the transcript it recorded. The mail.host and mail.smtp.port system
 * properties point javax.mail at the responder, and they are cleared afterward. Only the first
 * body appears in the transcript, because the responder ends its one session at QUIT.
 */
package com.elronor.util.debug;

import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * main's host, recipient and the mail.smtp.host key are blanked, so javax.mail goes to its default host; here that
 * is a small SMTP responder on loopback, and the recipient is given.
 */
public class SendEmailTest {
    @Test
    public void sendsOnceThroughSmtp() throws Exception {
        // Port 0 picks any free port; backlog 1 and the single accept below mean only one SMTP
        // session is ever served.
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        final StringBuilder received = new StringBuilder();
        Thread smtp = new Thread() {
            public void run() {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                    // In SMTP the server speaks first, so the 220 greeting must go out before the
                    // client sends anything.
                    out.print("220 test\r\n");
                    out.flush();
                    boolean data = false;
                    for (String line; (line = in.readLine()) != null;) {
                        received.append(line).append('\n');
                        // Outside DATA, every command gets 250 except DATA (354) and QUIT (221);
                        // inside DATA, only the lone "." that ends the message is answered.
                        String reply = data ? (line.equals(".") ? "250 ok" : null)
                            : line.startsWith("DATA") ? "354 go" : line.startsWith("QUIT") ? "221 bye" : "250 ok";
                        // Stays in data mode until the "." line; e.g. the lines DATA, header,
                        // body, "." leave data as true, true, true, false.
                        data = data ? !line.equals(".") : line.startsWith("DATA");
                        if (reply != null) {
                            out.print(reply + "\r\n");
                            out.flush();
                        }
                        if (line.startsWith("QUIT")) break;
                    }
                } catch (Exception e) {
                    // An exception's text goes into the transcript, which the first assertion
                    // prints on failure.
                    received.append(e);
                }
            }
        };
        smtp.start();
        System.setProperty("mail.host", server.getInetAddress().getHostAddress());
        System.setProperty("mail.smtp.port", String.valueOf(server.getLocalPort()));
        try {
            SendEmail.send("k1", "unused", "dev@example.com", "node@example.com", "state", "lock step 3");
            SendEmail.send("k1", "unused", "dev@example.com", "node@example.com", "state", "lock step 4");
            // Waits at most 10 seconds for the session to end before the server socket is closed.
            smtp.join(10000);
        } finally {
            server.close();
            System.clearProperty("mail.host");
            System.clearProperty("mail.smtp.port");
        }
        assertTrue(received.toString(), received.indexOf("RCPT TO:<dev@example.com>") >= 0);
        // The second body must be absent, which shows that only one message went out over this
        // responder.
        assertTrue(received.indexOf("lock step 3") >= 0 && received.indexOf("lock step 4") < 0);
    }
}
