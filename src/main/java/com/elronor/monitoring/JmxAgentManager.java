package com.elronor.monitoring;

import com.dalrolia.cluster.clusterbus.ClusterBus;
import com.dalrolia.cluster.clusterbus.NotAMemberException;
import com.dalrolia.util.StringUtil;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.Date;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class JmxAgentManager {
	private static final String[] stringTable;
	private static final String defaultLabel;
	private static final Logger logger;
	
	static {
		String[] strings = new String[23];
		strings[0] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[1] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[2] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[3] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[4] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[5] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[6] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[7] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[8] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[9] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		defaultLabel = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[10] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[11] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[12] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[13] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[14] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[15] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[16] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[17] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[18] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[19] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[20] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[21] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		strings[22] = JmxAgentManager.stringOf(JmxAgentManager.charsOf(""));
		stringTable = strings;
		logger = Logger.getLogger(JmxAgentManager.stringOf(JmxAgentManager.charsOf("")));
	}
	
	/**
	 * This method will register the given MBean under the given name.
	 * 
	 * @param component
	 * @param node
	 */
	public static void registerMBean(Object component, String node) {
		logger.info(stringTable[10] + node);
		try {
			ObjectName objectName = new ObjectName(stringTable[12] + node);
			MBeanServer mbs = getmBeanServer();
			mbs.registerMBean(component, objectName);
			
		} catch (InstanceAlreadyExistsException e) {
			logger.warn(stringTable[11] + e.getMessage());
		} catch (Exception e) {
			logger.error(stringTable[13], e);
		}
	}
	
	/**
	 * This method will unregister the MBean registered under the given name.
	 * 
	 * @param node
	 */
	public static void unRegisterMBean(String node) {
		logger.info(stringTable[20] + node);
		MBeanServer mbs;
		try {
			ObjectName objectName = new ObjectName(stringTable[12] + node);
			mbs = getmBeanServer();
			mbs.unregisterMBean(objectName);
		} catch (InstanceNotFoundException e) {
			logger.warn(stringTable[21] + e.getMessage());
		} catch (Exception e) {
			logger.error(stringTable[22], e);
		}
	}
	
	/**
	 * This method will return the platform mbean server.
	 */
	public static MBeanServer getmBeanServer() {
		return (ManagementFactory.getPlatformMBeanServer());
	}
	
	/**
	 * This method will return a thread dump for this instance of the VM.
	 */
	public static String getThreadDump() {
		StringBuilder tDumpString = new StringBuilder(stringTable[19]);
		tDumpString.append(ClusterBus.getBusManager()
				.getLocalNodeId().getName());
		tDumpString.append(stringTable[4]).append(new Date()).append(stringTable[0]);
		
		// get an array of all the threads in the system.
		long tids[]	 = java.lang.management.ManagementFactory.getThreadMXBean().getAllThreadIds();		
		ThreadInfo[] tinfos = java.lang.management.ManagementFactory.getThreadMXBean().getThreadInfo(tids, java.lang.Integer.MAX_VALUE);
		for(ThreadInfo tinfo : tinfos) {
			tDumpString.append("").append(tinfo.getThreadName()).append(stringTable[14]).append(tinfo.getThreadState().toString());
			String value = tinfo.getLockName();
			if(!StringUtil.isNullEmptyOrBlank(value)) {
				tDumpString.append(stringTable[18]).append(value);
				long lockid = tinfo.getLockOwnerId();
				if(lockid > -1) {
					ThreadInfo lockinfo = java.lang.management.ManagementFactory.getThreadMXBean().getThreadInfo(lockid);
					tDumpString.append(stringTable[17]).append(lockinfo.getThreadName());
				}
			}
			tDumpString.append("\n");
			StackTraceElement[] stackTrace = tinfo.getStackTrace();
			for(StackTraceElement el : stackTrace) {
				tDumpString.append(el.toString()).append("\n");
			}
			tDumpString.append("\n");
		}
		return(tDumpString.toString());	
	}
	
	/**
	 * This method will return a listing of deadlocked threads in the system.
	 */
	public static String getDeadLockedThreads() {
		StringBuilder tDumpString = new StringBuilder(stringTable[16]);
		tDumpString.append(ClusterBus.getBusManager()
				.getLocalNodeId().getName());
		tDumpString.append(stringTable[4]).append(new Date()).append(stringTable[0]);
		
		// get an array of the deadlocked threads in the system.
		long tids[]	 = java.lang.management.ManagementFactory.getThreadMXBean().findMonitorDeadlockedThreads();
		if(tids != null) {
			ThreadInfo[] tinfos = java.lang.management.ManagementFactory.getThreadMXBean().getThreadInfo(tids);
			for(ThreadInfo tinfo : tinfos) {
				tDumpString.append("").append(tinfo.getThreadName()).append(stringTable[14]).append(tinfo.getThreadState().toString());
				String value = tinfo.getLockName();
				if(!StringUtil.isNullEmptyOrBlank(value)) {
					tDumpString.append(stringTable[18]).append(value);
					long lockid = tinfo.getLockOwnerId();
					if(lockid > -1) {
						ThreadInfo lockinfo = java.lang.management.ManagementFactory.getThreadMXBean().getThreadInfo(lockid);
						tDumpString.append(stringTable[17]).append(lockinfo.getThreadName());
					}
				}
				tDumpString.append("\n");
			}
		} else {
			tDumpString.append(stringTable[15]);
		}
		return(tDumpString.toString());
	}
	
	/**
	 * This method will return all of the thread dumps from all nodes in the cluster.
	 */
	public static String getClusterThreadDumps()
	{
		StringBuilder clusterThreadDump = new StringBuilder();
		// first, get the membership.
		com.dalrolia.cluster.clusterbus.NodeId[] nodes = ClusterBus.getBusManager().getMembership();
		// request a thread dump from each node in the membership.
		for(com.dalrolia.cluster.clusterbus.NodeId node : nodes) {
			try {
				clusterThreadDump.append(ClusterBus.getBusManager().sendWithResponse(new com.elronor.monitoring.cluster.ClusterThreadDump(false), node));
				clusterThreadDump.append(stringTable[0]);
			} catch(NotAMemberException exc) {
				// ignored
			} catch(InterruptedException exc) {
				// ignored
			}
		}
		return(clusterThreadDump.toString());
	}
	
	/**
	 * This method will ask every node in the cluster to log its thread dump.
	 */
	public static void logClusterThreadDumps()
	{
		// first, get the membership.
		com.dalrolia.cluster.clusterbus.NodeId[] nodes = ClusterBus.getBusManager().getMembership();
		// send the thread dump request to each node in the membership.
		com.elronor.monitoring.cluster.ClusterThreadDump clusterThreadDump = new com.elronor.monitoring.cluster.ClusterThreadDump(true);
		for(com.dalrolia.cluster.clusterbus.NodeId node : nodes) {
			try {
				ClusterBus.getBusManager().sendWithResponse(clusterThreadDump, node);
			} catch(NotAMemberException exc) {
				// ignored
			} catch(InterruptedException exc) {
				// ignored
			}
		}
	}
	
	/**
	 * This method will build a prefix for log statements from the given object name,
	 * falling back to the given text when the name matches none of the known kinds.
	 * 
	 * @param protoc - the object name to inspect.
	 * @param inx - the fallback text
	 */
	public static String getPreLogStatements(ObjectName protoc, String inx)
			throws Exception {
		String protstr = protoc.getCanonicalName();
		if (protstr.indexOf(stringTable[8]) > 0)
			return stringTable[6]
					+ String.valueOf(getmBeanServer().getAttribute(protoc,
							stringTable[2])) + stringTable[3];
		if (protstr.indexOf(stringTable[9]) > 0)
			return stringTable[1];
		if (protstr.indexOf(stringTable[7]) > 0)
			return stringTable[5]
					+ String.valueOf(getmBeanServer().getAttribute(protoc,
							stringTable[2])) + stringTable[3];
		return inx + stringTable[4];
	}
	
	// First decoding step for an obfuscated string table entry.
	private static char[] charsOf(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) ((int) chars[0] ^ 0x5f);
		return chars;
	}
	
	// Second decoding step: xors each char with a repeating five-value key.
	private static String stringOf(char[] chars) {
		for (int i = 0, len = chars.length; i < len; ++i) {
			char c = chars[i];
			switch (i % 5) {
			case 0:
				c = (char) ((int) c ^ 0x3a);
				break;
			case 1:
				c = (char) ((int) c ^ 0x5a);
				break;
			case 2:
				c = (char) ((int) c ^ 0x31);
				break;
			case 3:
				c = (char) ((int) c ^ 0x2d);
				break;
			default:
				c = (char) ((int) c ^ 0x5f);
				break;
			}
			chars[i] = c;
		}
		return new String(chars).intern();
	}
}
