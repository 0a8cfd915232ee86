/*
 * Reads a child process stream line by line on its own thread and logs each line, with an optional
 * node-name prefix. For streams whose kind is strings[6], lines that equal or start with certain
 * table entries are also echoed to standard output. Reading ends at end of stream. An IOException
 * is logged unless setStopGobbling(true) was called first.
 */
package com.elronor.clustercontroller.executive.clustered;

import com.dalrolia.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class StreamGobbler extends Thread {
	public static Logger logger = Logger.getLogger(decode(toChars("")));
	
	private InputStream stream;
	private String kind;
	private String prefix;
	/**
	 * Read only when an IOException ends the read loop.
	 */
	private boolean stopped;
	
	private static String[] strings = new String[]{
		//0
		decode(toChars("")),
		//1
		decode(toChars("")),
		//2
		decode(toChars("")),
		//3
		decode(toChars("")),
		//4
		decode(toChars("")),
		//5
		decode(toChars("")),
		//6
		decode(toChars("")),
		//7
		decode(toChars(""))
	};
	
	public StreamGobbler(InputStream stream, String kind) {
		this.stream = stream;
		this.kind   = kind;
	}

	public StreamGobbler(InputStream stream, String kind, String nodeName) {
		this(stream,kind);
		this.prefix = nodeName;
	}

	public void setStopGobbling(boolean stop) {
		stopped = stop;
	}

	@Override
	public void run() {
		String nodePrefix = "";
		// A null or blank prefix adds nothing; otherwise each line starts with the prefix followed
		// by strings[7].
		if (!StringUtil.isNullEmptyOrBlank(prefix)) {
			nodePrefix += prefix + strings[7];
		}
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(stream);
			BufferedReader    bufferedReader = new BufferedReader(inputStreamReader);
			String        line;
			while ( (line = bufferedReader.readLine()) != null) {
				// Each line is logged at the logger's own effective level, so it always passes the
				// level check.
				if (logger.getEffectiveLevel() != null) {
					logger.log(logger.getEffectiveLevel(), nodePrefix + line);
				}
				// Exact matches are tested before prefix matches, and at most one branch runs, so
				// a line is echoed no more than once.
				if (kind.equals(strings[6])) {
					if (line.equals(strings[3])) {
						System.out.println(strings[3]);
					} else if (line.equals(strings[2])) {
						System.out.println(strings[2]);
					} else if (line.startsWith(strings[1])) {
						System.out.println(line);
					} else if (line.startsWith(strings[0])) {
						System.out.println(line);
					} else if (line.startsWith(strings[5])) {
						System.out.println(line);
					} else if (line.startsWith(strings[4])) {
						System.out.println(line);
					}
				} 
			}
		} catch (IOException e) {
			if (!stopped) {
				logger.error(e);
			}
		}
	}  
	private static char[] toChars(String s) {
		char[] x = s.toCharArray();
		if (x.length == 1) { x[0] ^= 98; }
		return x;
	}

	private static String decode(char[] x) {
		for (int i = 0, z = x.length; i < z; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 93; break;
				case 1: key = 102; break;
				case 2: key = 19; break;
				case 3: key = 44; break;
				default: key = 98; break;
			}
			x[i] ^= key;
		}
		return new String(x).intern();
	}
}
