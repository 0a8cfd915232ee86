/*
 * Runs an external command that a subclass builds from the given parameters, and captures the
 * command's standard output into a VirtualData. That object is returned even when the launch or
 * the wait fails. Standard output is copied by a capture thread, while standard error is drained
 * and logged by a StreamGobbler, so neither pipe fills up and stalls the child. run blocks until
 * the process exits.
 */
package com.elronor.clustercontroller.executive.clustered;

import com.elronor.util.VirtualData;
import com.elronor.util.io.IoUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.log4j.Logger;

public abstract class RunProcess {
	private static String[] strings = new String[] {
			// 0
			decode(toChars("")),
			// 1
			decode(toChars("")),
			// 2
			decode(toChars("")),
			// 3
			decode(toChars("")) };

	private static final Logger log = Logger.getLogger(decode(toChars("")));

	public RunProcess() { }

	public VirtualData run(String[] params) {
		InputStream pout = null;
		InputStream perr = null;
		VirtualData data = new VirtualData();
		StreamGobblerWithCapture out = null;
		StreamGobbler err = null;
		try {
			String[] cmd = buildCommand(params);
			if (log.isDebugEnabled()) {
				log.debug(strings[0] + Arrays.toString(cmd));
			}
			Process proc = Runtime.getRuntime().exec(cmd);
			pout = proc.getInputStream();
			out = new StreamGobblerWithCapture(data, pout);

			perr = proc.getErrorStream();
			err = new StreamGobbler(perr, strings[3]);
			err.start();

			proc.waitFor();
			// Waits at most five seconds for the copy to finish, so the data may be incomplete if
			// output is still arriving.
			out.join(5000);
			// Makes the gobbler skip logging the IOException it may get when finally closes its
			// stream.
			err.setStopGobbling(true);

			// A nonzero exit is only logged; the data captured so far is still returned.
			if (proc.exitValue() != 0) {
				log.error(strings[2] + proc.exitValue());
			}
		} catch (IOException e) {
			log.error(strings[1], e);
		} catch(InterruptedException e) {
			log.error(strings[1], e);
		} finally {
			IoUtil.close(perr);
			IoUtil.close(pout);
		}
		return data;
	}

	protected abstract String[] buildCommand(String[] params);
	private static char[] toChars(String s) {
		char[] x = s.toCharArray();
		if (x.length == 1) { x[0] ^= 104; }
		return x;
	}

	private static String decode(char[] x) {
		for (int i = 0, z = x.length; i < z; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 63; break;
				case 1: key = 116; break;
				case 2: key = 22; break;
				case 3: key = 60; break;
				default: key = 104; break;
			}
			x[i] ^= key;
		}
		return new String(x).intern();
	}
}
