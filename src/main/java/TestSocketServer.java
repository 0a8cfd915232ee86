/*
 * Runs a one-shot TCP listener that prints every byte a single client sends to the console and, on
 * request, to a log file. main fixes the order: parse arguments, open the log file, settle the
 * port (asking on the console if no argument gave one), bind, accept one client and read until the
 * stream ends, which exits the process. All state sits in static fields. logMessage and the byte
 * printer both write to the console and, once logWriter is set, to the file, so messages logged
 * before openLogFile reach the console only.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TestSocketServer
{
	/**
	 * Messages, option names and date patterns are looked up by index in stringTable, so the order
	 * of entries here must match every stringTable[n] use.
	 */
	static
	{
		stringTable = new String[] {
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars("")), decodeString(stringToChars("")),
			decodeString(stringToChars(""))
		};

		portText = null;
		port = -1;
		logWriter = null;
	}

	static final String unusedString = decodeString(stringToChars(""));
	static String portText = null;
	static int port = -1;
	static boolean debugMode = false;
	static PrintWriter logWriter = null;
	static boolean logToFile = false;
	static final String logFilePath = decodeString(stringToChars(""));
	/**
	 * This field has no initializer of its own, so the array assigned in the static block
	 * survives; static initializers run in textual order, and one added here would overwrite it.
	 */
	private static String[] stringTable;

	public static void main( String[] args ) throws IOException
	{
		logMessage(stringTable[1]);
		parseArgs(args);
		openLogFile();
		resolvePort();
		logMessage(currentDate() + stringTable[2] + InetAddress.getLocalHost().getHostName());
		runServer();
	}

	/**
	 * Arguments are read left to right, and a later port argument replaces an earlier one.
	 */
	private static void parseArgs(String[] args)
	{
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];

			if (!arg.startsWith(""))
			{
				portText = arg;
			}
			else
			if (arg.equalsIgnoreCase(stringTable[18])) debugMode = true;
			else if (arg.equalsIgnoreCase(stringTable[20])) logToFile = true;

			else
			{
				// An unrecognised argument prints usage and ends the process, so arguments after
				// it are never read.
				logMessage(stringTable[19] + arg);
				printUsageAndExit();
			}
		}
	}

	/**
	 * Must run after parseArgs; a value that is not an integer prints usage and exits, so port is
	 * never left at -1 past this point.
	 */
	private static void resolvePort() throws IOException
	{
		if (portText == null) portText = prompt(stringTable[17]);
		try { port = Integer.parseInt(portText); }
		catch (NumberFormatException e) { printUsageAndExit(); }
	}

	/**
	 * Serves exactly one client: the server socket accepts once and readStream only ends by
	 * exiting the process.
	 */
	private static void runServer() throws IOException
	{
		logMessage(stringTable[5] + port);
		ServerSocket serverSocket = new ServerSocket(port);

		logMessage(stringTable[6]);
		Socket client = serverSocket.accept();

		logMessage(stringTable[7] + client.getInetAddress());
		readStream(client.getInputStream());
	}

	private static void readStream(InputStream instream) throws IOException
	{
		logMessage(stringTable[22]);

		for (;;)
		{
			// read() blocks for one byte; -1 means the peer closed its side and is the only way
			// out of the loop.
			int val = instream.read();
			if (val == -1) { logMessage(stringTable[21]); System.exit(0); }
			printChar(val);
		}
	}

	/**
	 * Depends on logToFile, set by parseArgs; FileOutputStream truncates an existing file and
	 * throws if it cannot be created.
	 */
	private static void openLogFile() throws FileNotFoundException
	{
		if (!logToFile) return;
		File f = new File(logFilePath);
		logMessage(stringTable[10] + f.getAbsolutePath());
		logWriter = new PrintWriter(new FileOutputStream(f));
	}

	private static String currentTime()
	{
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(stringTable[8]);
		return sdf.format(new java.util.Date());
	}

	private static String currentDate()
	{
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat(stringTable[9]);
		return sdf.format(new java.util.Date());
	}

	/**
	 * Each byte is cast straight to a char, so 0 to 255 map to the same code points with no
	 * multi-byte decoding; byte 0xC3 prints as 'Ã'.
	 */
	private static void printChar(int val)
	{
		char c = (char)val;

		if (debugMode)
		{
			String result = c + stringTable[0] + val + '>';
			System.out.println(result);
			writeLine(result);
		}
		else
		{
			System.out.print(c);
			writeChar(c);
		}
	}

	private static void logMessage(String msg)
	{
		msg = currentTime() + ' ' + msg;
		System.out.println(msg);
		writeLine(msg);
	}

	/**
	 * Flushing after each write keeps the file current, because System.exit ends the process
	 * without flushing the PrintWriter.
	 */
	private static void writeLine(String msg)
	{
		if (logWriter == null) return;
		logWriter.println(msg);
		logWriter.flush();
	}

	private static void writeChar(char c)
	{
		if (logWriter == null) return;
		logWriter.print(c);
		logWriter.flush();
	}

	private static String prompt(String question) throws IOException
	{
		System.out.println(stringTable[3] + question + stringTable[4]);
		return readConsoleLine();
	}

	private static String readConsoleLine() throws IOException
	{
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		return br.readLine().trim();
	}

	private static void printUsageAndExit()
	{
		logMessage(stringTable[13]);
		logMessage(stringTable[11]);
		logMessage(stringTable[12]);
		logMessage("");
		logMessage(stringTable[15]);
		logMessage(stringTable[16]);
		logMessage(stringTable[14]);
		System.exit(0);
	}

	private static char[] stringToChars(String s)
	{
		char[] dest = s.toCharArray();
		if (dest.length == 1) dest[0] = (char)(dest[0] ^ (char)0x5c);
		return dest;
	}

	/**
	 * XORs each character in place with a five-entry key, position i using entry i % 5, then
	 * interns the result.
	 */
	private static String decodeString(char[] dest)
	{
		char[] kva = new char[]{0x44, 0x4B, 0x02, 0x0B, 0x5C};
		for (int i = 0, _k = dest.length; i < _k; i++) dest[i] = (char)(dest[i] ^ kva[i % kva.length]);
		return (new String(dest)).intern();
	}
}
