/*
 * Starts TestSocketServer in a child JVM, gives it a free port on stdin, sends text over one
 * connection and then closes it. The server must exit with 0 and have printed that text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TestSocketServerTest
{
	// The option words are blanked, so every argument is taken for an option: the port is given at the prompt.
	@Test(timeout = 60000)
	public void echoesOneConnectionUntilEof() throws Exception
	{
		int port;
		// Binding to port 0 makes the system pick a free port, which is released again before the
		// child binds it.
		try (ServerSocket probe = new ServerSocket(0)) { port = probe.getLocalPort(); }
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "TestSocketServer").redirectErrorStream(true).start();
		OutputStream stdin = p.getOutputStream();
		stdin.write((port + "\n").getBytes());
		stdin.flush();
		Socket s = null;
		// Retries every 100 ms, up to 200 times, while the child JVM starts and binds.
		for (int i = 0; i < 200 && s == null; i++)
		{
			try { s = new Socket("127.0.0.1", port); }
			catch (java.net.ConnectException e) { Thread.sleep(100); }
		}
		s.getOutputStream().write("ping-42".getBytes());
		// Closing the socket gives the server end of input.
		s.close();
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = p.getInputStream();
		in.transferTo(out);
		assertTrue(out.toString(), out.toString().contains("ping-42"));
	}
}
