/*
 * Launches cluster node processes from command lines, keeps them in a map keyed by node name, and
 * polls them from its own thread every two seconds. The constructor registers a shutdown hook and
 * starts the thread, and run then calls checkProcesses in a loop until shutdown clears the running
 * flag. A process that exits with a nonzero code is relaunched with its saved command, name and
 * group. A clean exit seen by the poll loop stops the executive once no processes remain.
 * startProcess, getNodeStatuses, nodeStarted and the check all lock this monitor, which is also
 * the object pause waits on.
 */
package com.elronor.clustercontroller.executive.clustered;

import com.dalrolia.cluster.clusterbus.NodeId;
import com.dalrolia.cluster.management.Status;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class NodeMonitor extends Thread {
	/**
	 * Message table indexed by the numbers in the comments; each entry is built once at class load
	 * by passing a literal through toChars and then decode.
	 */
	private static String[] strings = new String[] {
			// 0
			decode(toChars("")),
			// 1
			decode(toChars("")),
			// 2
			decode(toChars("")),
			// 3
			decode(toChars("")),
			// 4
			decode(toChars("")),
			// 5
			decode(toChars("")),
			// 6
			decode(toChars("")),
			// 7
			decode(toChars("")),
			// 8
			decode(toChars("")),
			// 9
			decode(toChars("")),
			// 10
			decode(toChars("")),
			// 11
			decode(toChars("")),
			// 12
			decode(toChars("")),
			// 13
			decode(toChars("")),
			// 14
			decode(toChars("")),
			// 15
			decode(toChars("")),
			// 16
			decode(toChars("")),
			// 17
			decode(toChars("")),
			// 18
			decode(toChars("")),
			// 19
			decode(toChars("")) };

	private static final Logger log = Logger.getLogger(decode(toChars("")));

	/**
	 * Poll period for run, passed to pause as the wait timeout, so a check happens at least this
	 * often.
	 */
	private final long pollIntervalMs = 2000;

	/**
	 * Set only when run begins; shutdown does nothing while it is false, and clearing it ends
	 * run's loop at the next test of the flag.
	 */
	private boolean running;

	/**
	 * At most one tracked process per name, because startProcess refuses a name that is already
	 * present.
	 */
	protected HashMap<String, NodeProcess> nodes = new HashMap<String, NodeProcess>();

	private ClusteredExecutive executive;

	public NodeMonitor(ClusteredExecutive exec) {
		super();
		setName(strings[4]);
		executive = exec;
		// NodeKiller is given this monitor and registered to run when the JVM shuts down.
		NodeKiller nk = new NodeKiller(this);
		Runtime.getRuntime().addShutdownHook(nk);
		// The thread starts inside the constructor, so run may already be polling before the
		// caller has the new object.
		start();
	}

	/**
	 * Exited processes are reaped first, so a node that has just died does not block its own
	 * relaunch. If createProcess returns null nothing is recorded, and that node is not tried
	 * again.
	 */
	public synchronized void startProcess(String cmd, String nodeName, String group) {
		log.debug(nodeName + strings[0] + group + strings[1] + cmd);
		checkProcesses(false);

		NodeProcess p = nodes.get(nodeName);
		if (p != null) {
			log.warn(strings[2] + nodeName);
			return;
		}
		
		Process proc = createProcess(cmd);
		
		if (proc != null) {
			nodes.put(nodeName, new NodeProcess(proc, cmd, nodeName, group));
		}
	}

	/**
	 * Starts a process for the given command and gobbles its output streams.
	 * @param cmd the command line
	 * @return the started process, or null if it could not be started
	 */
	public Process createProcess(String cmd) {
		Process proc = null;
		
		try {
			// Insert a timestamp into the command
			Calendar date = Calendar.getInstance();
			// Every occurrence of strings[16] becomes a timestamp: the year, then month, day,
			// hour, minute and second each formatted with strings[14], then milliseconds formatted
			// with strings[13]. The month is incremented because Calendar counts months from 0, so
			// March gives 2 and is written as 3.
			cmd = cmd.replace(strings[16], date.get(Calendar.YEAR)+ ""
							+ (String.format(strings[14], date.get(Calendar.MONTH) + 1)) + ""
							+ (String.format(strings[14], date.get(Calendar.DATE))) + ""
							+ (String.format(strings[14], date.get(Calendar.HOUR_OF_DAY))) + ""
							+ (String.format(strings[14], date.get(Calendar.MINUTE))) + ""
							+ (String.format(strings[14], date.get(Calendar.SECOND))) + ""
							+ (String.format(strings[13], date.get(Calendar.MILLISECOND))));
			// extractName throws ArrayIndexOutOfBoundsException, which this try does not catch, if
			// the command does not contain strings[5].
			String nodeName = extractName(cmd);
			log.info(strings[12] + nodeName + strings[1] + cmd);

			// Because tokenize splits on spaces, an argument cannot contain a space.
			proc = Runtime.getRuntime().exec(tokenize(cmd));

			// Error stream
			StreamGobbler errorStream = new StreamGobbler(proc.getErrorStream(), strings[15], nodeName);
			// Output stream
			StreamGobbler outputStream = new StreamGobbler(proc.getInputStream(), strings[11], nodeName);

			// Both streams are drained on their own threads, so the child cannot block on a full
			// pipe buffer.
			errorStream.start();
			outputStream.start();
		} catch (IOException e) {
			log.warn(strings[10] + cmd, e);
		}
		
		return proc;
	}

	/**
	 * Splits the command on spaces.
	 * @param cmd the command line
	 * @return the command tokens
	 */
	private String[] tokenize(String cmd) {
		LinkedList<String> list = new LinkedList<String>();
		// StringTokenizer skips runs of delimiters, so "a  b" gives [a, b] with no empty token.
		StringTokenizer tokenizer = new StringTokenizer(cmd, " ");
		while (tokenizer.hasMoreTokens()) {
			list.add(tokenizer.nextToken());
		}
		return list.toArray(new String[list.size()]);
	}

	private String extractName(String cmd) {
		// Takes the text after the first strings[5], up to the next space or the end of the
		// command.
		return cmd.split(strings[5], 2)[1].split(" ", 2)[0];
	}

	/**
	 * Destroys every tracked process and empties the map; once the map is empty, later checks find
	 * nothing to restart.
	 */
	public void shutdown() {
		if (!running) return;	// not running
		running = false;

		log.debug(strings[3]);
		for (NodeProcess node : nodes.values()) {
			node.terminate();
		}
		nodes.clear();
	}

	/**
	 * Exited processes are reaped first, so only live ones are reported. A node marked by
	 * nodeStarted is reported as RUNNING and any other node as STARTING.
	 */
	public synchronized HashMap<String, Status> getNodeStatuses() {
		checkProcesses(false);
		HashMap<String, Status> map = new HashMap<String, Status>();
		for (NodeProcess node : nodes.values()) {
			String name = node.getName();
			Status status = node.isStarting() ? Status.RUNNING : Status.STARTING;
			Status old = map.put(name, status);
			if (old != null) {
				// Duplicate node name
				log.warn(strings[8] + name);
			}
		}
		if (log.isDebugEnabled()) {
			log.debug(describe(map));
		}
		return map;
	}

	/**
	 * Writes name and status pairs with strings[6] between entries but not after the last one, in
	 * HashMap iteration order.
	 */
	private String describe(HashMap map) {
		StringBuilder sbuff = new StringBuilder();
		for (Iterator nodes = map.keySet().iterator(); nodes.hasNext();) {
			String nodeName = (String) nodes.next();
			sbuff.append(nodeName).append("").append(map.get(nodeName));
			if (nodes.hasNext()) sbuff.append(strings[6]);
		}
		return sbuff.toString();
	}

	@Override
	public void run() {
		log.debug(strings[7]);
		running = true;
		while (running) {
			// Only this call passes true, so only the poll thread can stop the executive.
			checkProcesses(true);
			pause(pollIntervalMs);
		}
	}

	/**
	 * Iterates over a copy of the keys because entries are removed during the loop and, through
	 * startProcess, added again; the null check skips a name the nested call has already reaped.
	 * The entry is removed before the restart so startProcess does not treat it as a duplicate.
	 */
	private synchronized void checkProcesses(boolean stopWhenEmpty) {
		ArrayList those = new ArrayList(nodes.keySet());
		for (Iterator more = those.iterator(); more.hasNext();) {
			String name = (String) more.next();
			NodeProcess p = nodes.get(name);
			if (p == null) continue;
			if (p.hasExited()) {
				nodes.remove(name);
				if (p.getExitCode() != 0) {
					// Failed, attempt restart
					log.info(strings[9] + p.getName());
					startProcess(p.getCommand(), p.getName(), p.getGroup());
				} else {
					// Reached only on exit code 0, and only when that exit leaves the map empty.
					if (stopWhenEmpty && nodes.isEmpty()) {
						executive.stop();
					}
				}
			}
		}
	}

	private synchronized void pause(long pollInterval) {
		// wait releases the monitor, so the synchronized methods can run during the pause; an
		// interrupt ends the pause early and is then ignored.
		try { wait(pollInterval); } catch (InterruptedException ie) {  }
	}

	/**
	 * Lookup uses the NodeId's name, which must equal the name given to startProcess. An unknown
	 * name is logged and ignored.
	 */
	public synchronized void nodeStarted(NodeId node) {
		log.info(strings[18] + node.getName() + strings[17]);
		NodeProcess p = nodes.get(node.getName());
		if (p == null) {
			log.error(strings[19] + node.getName());
			return;
		}
		p.markStarted();
	}

	private static char[] toChars(String s) {
		char[] x = s.toCharArray();
		if (x.length == 1) { x[0] ^= 29; }
		return x;
	}

	/**
	 * XORs each character in place with one of five keys chosen by its position modulo 5, then
	 * interns the result.
	 */
	private static String decode(char[] x) {
		for (int i = 0, z = x.length; i < z; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 18; break;
				case 1: key = 102; break;
				case 2: key = 103; break;
				case 3: key = 47; break;
				default: key = 29; break;
			}
			x[i] ^= key;
		}
		return new String(x).intern();
	}

	/**
	 * Holds what a restart needs and whether the node has been marked started; startTime doubles
	 * as that flag, with 0 meaning started.
	 */
	private class NodeProcess {
		private Process process;
		private String command;
		private String name;
		private long startTime = System.currentTimeMillis();
		private String group;
		private Integer exitCode;	// remember exit code, note null if never updated!

		private static String[] strings = new String[] {
				// 0
				decode(toChars("")),
				// 1
				decode(toChars("")),
				// 2
				decode(toChars("")),
				// 3
				decode(toChars("")) };

		public NodeProcess(Process proc, String command, String name, String group) {
			this.process = proc;
			this.command = command;
			this.name = name;
			this.group = group;
		}

		long getStartTime() { return startTime; }

		Process getProcess() { return process; }

		String getCommand() { return command; }

		String getName() { return name; }

		String getGroup() { return group; }

		/**
		 * Zero is the marker read by isStarting and toString; the launch time is lost after this
		 * call.
		 */
		void markStarted() { startTime = 0; }

		boolean isStarting() { return startTime == 0; }

		/**
		 * Has the launched process exited? Records the exit code if so.
		 * @return true if the process has exited
		 */
		private boolean hasExited() {
			try {
				// exitValue throws while the child is still running, so reaching the next line
				// means it has exited; each later call logs the exit again.
				exitCode = process.exitValue();
				log.info(name + strings[0] + exitCode);
				return true;
			} catch (IllegalThreadStateException e) {
				// still running
				return false;
			}
		}

		private int getExitCode() {
			// Valid only after hasExited has returned true, which is the only case in which
			// checkProcesses calls it.
			if (exitCode == null) throw new IllegalStateException(strings[3] + name + strings[2]);
			return exitCode;
		}


		public void terminate() {
			log.info(strings[1] + getName());
			process.destroy();
		}

		@Override
		public String toString() {
			// A node that has been marked started shows only its name; any other node also shows
			// its launch date.
			return name + (isStarting() ? "" : ("" + new Date(startTime) + ""));
		}
		private static char[] toChars(String s) {
			char[] x = s.toCharArray();
			if (x.length == 1) { x[0] ^= 49; }
			return x;
		}

		private static String decode(char[] x) {
			for (int i = 0, z = x.length; i < z; i++) {
				int key;
				switch (i % 5) {
					case 0: key = 6; break;
					case 1: key = 83; break;
					case 2: key = 107; break;
					case 3: key = 47; break;
					default: key = 49; break;
				}
				x[i] ^= key;
			}
			return new String(x).intern();
		}
	}
}
