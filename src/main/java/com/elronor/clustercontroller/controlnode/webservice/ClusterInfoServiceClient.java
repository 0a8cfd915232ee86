/*
 * A command-line client that queries a cluster information SOAP service and prints each answer to
 * standard output. main reads a base URL, user name, password, a command keyword and, for some
 * commands, a fifth argument. It opens a session, runs the one matching query method, and closes
 * the session in a finally block. Each query method builds its own stub against a URL resolved
 * from serviceUrl and passes the shared sessionToken, so queries belong between createSession and
 * closeSession. All console text and command keywords come from the messages table, which is built
 * at class load by passing each entry through toXorCharArray and then xorDecode.
 */
package com.elronor.clustercontroller.controlnode.webservice;

import com.elronor.cachet.security.webservice.SessionServiceSoapBindingStub;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

public class ClusterInfoServiceClient {
	/**
	 * Relative path resolved against serviceUrl with new URL(base, spec) whenever the session stub
	 * is built, in both createSession and closeSession.
	 */
	private static final String sessionPath = xorDecode(toXorCharArray(""));
	/**
	 * Relative path resolved against serviceUrl by every query method to reach the cluster
	 * information endpoint.
	 */
	private static final String clusterInfoPath = xorDecode(toXorCharArray(""));
	/**
	 * Holds the login result: null before createSession and after closeSession, and passed
	 * unchanged as the first argument of every remote query.
	 */
	private byte[] sessionToken;
	private URL serviceUrl;
	private String userName;
	private String password;
	/**
	 * Console text looked up by fixed index. Labels, usage and help lines, and the command
	 * keywords compared in main all depend on an entry's position, so inserting or reordering
	 * entries changes which keyword selects which method and which label prints where.
	 */
	private static String[] messages = {
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
			xorDecode(toXorCharArray("")),
	};

	/**
	 * Only stores the connection details; no network call happens until createSession.
	 */
	public ClusterInfoServiceClient(URL serviceUrl, String userName,
			String password) {
		this.serviceUrl = serviceUrl;
		this.userName = userName;
		this.password = password;
	}
	
	/**
	 * Builds a fresh session stub and stores whatever login returns. If login throws, sessionToken
	 * keeps its previous value.
	 */
	public void createSession() throws RemoteException, MalformedURLException {
		SessionServiceSoapBindingStub sessionService = new SessionServiceSoapBindingStub(new URL(serviceUrl, sessionPath), null);
		sessionToken = sessionService.login(userName, password);
	}

	/**
	 * Returns at once when no session is open. The finally block clears the token even when logout
	 * throws, so a second call returns early instead of trying logout again.
	 */
	public void closeSession() throws RemoteException, MalformedURLException {
		if (sessionToken == null) return;
		try {
			SessionServiceSoapBindingStub sessionService = new SessionServiceSoapBindingStub(new URL(serviceUrl, sessionPath), null);
			sessionService.logout(sessionToken);
		} finally {
			sessionToken = null;
		}
	}

	/**
	 * Prints messages[0], the node name, messages[69] and the remote result on one line. A null
	 * token from a skipped createSession is sent to the service as is.
	 */
	public void getNodeType(String nodeName) throws RemoteException, MalformedURLException {
		ClusterInfoServiceSoapBindingStub clusterInfoService = new ClusterInfoServiceSoapBindingStub(
				new URL(serviceUrl, clusterInfoPath), null);
		System.out.println(messages[0] + nodeName + messages[69] + clusterInfoService.getNodeType(sessionToken, nodeName));
	}

	/**
	 * Arrays.toString prints a null array as "null" and an empty one as "[]", so neither case
	 * needs a separate check here.
	 */
	public void getMachineNames() throws RemoteException, MalformedURLException {
		ClusterInfoServiceSoapBindingStub clusterInfoService = new ClusterInfoServiceSoapBindingStub(
				new URL(serviceUrl, clusterInfoPath), null);
		String[] machineNames = clusterInfoService.getMachineNames(sessionToken);
		System.out.println(messages[14] + Arrays.toString(machineNames));
	}

	/**
	 * The value passed in as nodeName is forwarded as the machine argument of the remote call.
	 */
	public void getConfiguredNodeNamesForMachine(String nodeName) throws RemoteException, MalformedURLException {
		ClusterInfoServiceSoapBindingStub clusterInfoService = new ClusterInfoServiceSoapBindingStub(
				new URL(serviceUrl, clusterInfoPath), null);
		String[] configuredNodeNames = clusterInfoService.getConfiguredNodeNamesForMachine(
				sessionToken, nodeName);
		System.out.println(messages[3] + Arrays.toString(configuredNodeNames));
	}
	
	public void getMachineName(String nodeName) throws RemoteException, MalformedURLException {
		ClusterInfoServiceSoapBindingStub clusterInfoService = new ClusterInfoServiceSoapBindingStub(
				new URL(serviceUrl, clusterInfoPath), null);
		System.out.println(messages[74] + clusterInfoService.getMachineName(sessionToken, nodeName));
	}

	/**
	 * The remote call is made twice: first to compare its time with new Date(0), the epoch at 0
	 * milliseconds, then again to format it. A start time exactly at the epoch prints
	 * messages[72]; any other value prints messages[71] plus the time in the default locale's
	 * date-time style.
	 */
	public void getNodeStartDate(String nodeName) throws RemoteException, MalformedURLException {
		ClusterInfoServiceSoapBindingStub clusterInfoService = new ClusterInfoServiceSoapBindingStub(
				new URL(serviceUrl, clusterInfoPath), null);
		if (new Date(0).equals(clusterInfoService.getNodeStartDate(sessionToken, nodeName).getTime())) {
			System.out.println(messages[72]);
		} else {
			System.out.println(messages[71] + DateFormat.getDateTimeInstance().format(
					clusterInfoService.getNodeStartDate(sessionToken, nodeName).getTime()));
		}		
	}

	/**
	 * A null status prints the fallback messages[49] instead of a status value; getMachineStatus
	 * and getClusterStatus use the same fallback.
	 */
	public void getNodeStatus(String nodeName) throws RemoteException, MalformedURLException {
		ClusterInfoServiceSoapBindingStub clusterInfoService = new ClusterInfoServiceSoapBindingStub(
				new URL(serviceUrl, clusterInfoPath), null);
		Status status = clusterInfoService.getNodeStatus(sessionToken, nodeName);
		System.out.println(messages[70] + (status == null ? messages[49] : status.getStatus()));
	}

	public void getMachineStatus(String nodeName) throws RemoteException, MalformedURLException {
		ClusterInfoServiceSoapBindingStub clusterInfoService = new ClusterInfoServiceSoapBindingStub(
				new URL(serviceUrl, clusterInfoPath), null);
		Status status = clusterInfoService.getMachineStatus(sessionToken, nodeName);
		System.out.println(messages[48] + (status == null ? messages[49] : status.getStatus()));
	}

	/**
	 * A null array prints messages[6] and returns, while an empty array prints nothing. Each node
	 * prints name, type, host name and auto-restart flag, with the system property whose key is
	 * messages[10] placed between the fields.
	 */
	public void getConfiguredNodes() throws RemoteException, MalformedURLException {
		ClusterInfoServiceSoapBindingStub clusterInfoService = new ClusterInfoServiceSoapBindingStub(
				new URL(serviceUrl, clusterInfoPath), null);
		ConfiguredNode[] configuredNodes = clusterInfoService.getConfiguredNodes(sessionToken);
		if (configuredNodes == null) {
			System.out.println(messages[6]);
			return;
		}
		for (ConfiguredNode configuredNode : configuredNodes) {
			System.out.println(messages[5] + configuredNode.getName() + 
					System.getProperties().getProperty(messages[10]) + messages[9] + configuredNode.getType() + 
					System.getProperties().getProperty(messages[10]) + messages[8] + 
					configuredNode.getHostName() + System.getProperties().getProperty(messages[10]) + 
					messages[7] + configuredNode.isAutoRestart());
		}		
	}

	/**
	 * Same output layout as getConfiguredNodes, but the server filters the list by the given type.
	 */
	public void getConfiguredNodesForType(String nodeType) throws RemoteException, MalformedURLException {
		ClusterInfoServiceSoapBindingStub clusterInfoService = new ClusterInfoServiceSoapBindingStub(
				new URL(serviceUrl, clusterInfoPath), null);
		ConfiguredNode[] configuredNodes = clusterInfoService.getConfiguredNodesForType(sessionToken, nodeType);
		if (configuredNodes == null) {
			System.out.println(messages[6]);
			return;
		}
		for (ConfiguredNode configuredNode : configuredNodes) {
			System.out.println(messages[5] + configuredNode.getName() + 
					System.getProperties().getProperty(messages[10]) + messages[9] + configuredNode.getType() + 
					System.getProperties().getProperty(messages[10]) + messages[8] + 
					configuredNode.getHostName() + System.getProperties().getProperty(messages[10]) + 
					messages[7] + configuredNode.isAutoRestart());
		}		
	}

	/**
	 * The label reuses messages[3], the same label as getConfiguredNodeNamesForMachine.
	 */
	public void getActiveServiceNodeNames() throws RemoteException, MalformedURLException {
		ClusterInfoServiceSoapBindingStub clusterInfoService = new ClusterInfoServiceSoapBindingStub(
				new URL(serviceUrl, clusterInfoPath), null);
		String[] configuredNodeNames = clusterInfoService.getActiveServiceNodeNames(sessionToken);
		System.out.println(messages[3] + Arrays.toString(configuredNodeNames));
	}

	/**
	 * A null array prints messages[2]. Otherwise each name and status is copied into a
	 * SortedNodeStatus so that Arrays.sort can order them by that class's natural ordering, which
	 * Arrays.sort on objects requires. An empty array sorts and prints nothing.
	 */
	public void getNodeStatuses() throws RemoteException, MalformedURLException {
		ClusterInfoServiceSoapBindingStub clusterInfoService = new ClusterInfoServiceSoapBindingStub(
				new URL(serviceUrl, clusterInfoPath), null);
		NodeStatus[] nodeStatuses = clusterInfoService.getNodeStatuses(sessionToken);
		if (nodeStatuses == null) {
			System.out.println(messages[2]);
			return;
		}		
		SortedNodeStatus[] sortList = new SortedNodeStatus[nodeStatuses.length];
		for (int i = 0; i < nodeStatuses.length; i++) {
			NodeStatus nodeStatus = nodeStatuses[i];
			sortList[i] = new SortedNodeStatus(nodeStatus.getName(), nodeStatus.getStatus());
		}
		Arrays.sort(sortList);
		for (SortedNodeStatus nodeStatus : sortList) {
			// getStatus returns the status object, and its own getStatus supplies the printed
			// value.
			System.out.println(messages[0] + nodeStatus.getName() + messages[1] + 
					nodeStatus.getStatus().getStatus());			
		}
	}

	/**
	 * A null node prints messages[12]. The host field here is labelled with messages[13], not the
	 * messages[8] used by the list methods.
	 */
	public void getConfiguredNode(String nodeName) throws RemoteException, MalformedURLException {
		ClusterInfoServiceSoapBindingStub clusterInfoService = new ClusterInfoServiceSoapBindingStub(
				new URL(serviceUrl, clusterInfoPath), null);
		ConfiguredNode nextNode = clusterInfoService.getConfiguredNode(sessionToken, nodeName);
		if (nextNode == null) {
			System.out.println(messages[12]);
			return;
		}
		System.out.println(messages[5] + nextNode.getName() + 
				System.getProperties().getProperty(messages[10]) + messages[9] + nextNode.getType() + 
				System.getProperties().getProperty(messages[10]) + messages[13] + 
				nextNode.getHostName() + System.getProperties().getProperty(messages[10]) + 
				messages[7] + nextNode.isAutoRestart());			
	}

	public void getControlNodeNames() throws RemoteException, MalformedURLException {
		ClusterInfoServiceSoapBindingStub clusterInfoService = new ClusterInfoServiceSoapBindingStub(
				new URL(serviceUrl, clusterInfoPath), null);
		String[] controlNodeNames = clusterInfoService.getControlNodeNames(sessionToken);
		System.out.println(messages[73] + Arrays.toString(controlNodeNames));
	}

	public void getConfiguredNodeNames() throws RemoteException, MalformedURLException {
		ClusterInfoServiceSoapBindingStub clusterInfoService = new ClusterInfoServiceSoapBindingStub(
				new URL(serviceUrl, clusterInfoPath), null);
		String[] configuredNodeNames = clusterInfoService.getConfiguredNodeNames(sessionToken);
		System.out.println(messages[11] + Arrays.toString(configuredNodeNames));
	}

	public void getControlNodeHostNames() throws RemoteException, MalformedURLException {
		ClusterInfoServiceSoapBindingStub clusterInfoService = new ClusterInfoServiceSoapBindingStub(
				new URL(serviceUrl, clusterInfoPath), null);
		String[] controlNodeHostNames = clusterInfoService.getControlNodeHostNames(sessionToken);
		System.out.println(messages[4] + Arrays.toString(controlNodeHostNames));		
	}

	/**
	 * Queries the overall cluster status with the same null fallback as the node and machine
	 * status methods.
	 */
	public void getClusterStatus() throws RemoteException, MalformedURLException {
		ClusterInfoServiceSoapBindingStub clusterInfoService = new ClusterInfoServiceSoapBindingStub(
				new URL(serviceUrl, clusterInfoPath), null);
		Status status = clusterInfoService.getClusterStatus(sessionToken);
		System.out.println(messages[68] + (status == null ? messages[49] : status.getStatus()));		
	}
	
	/**
	 * Argument order is args[0] base URL, args[1] user name, args[2] password, args[3] command
	 * keyword, and args[4] an optional parameter. A single argument matching messages[67] or
	 * messages[58], ignoring case, prints the full help and exits before the argument count is
	 * checked.
	 */
	public static void main(String[] args) {
		if (args.length == 1 && (
				args[0].equalsIgnoreCase(messages[67]) ||
				args[0].equalsIgnoreCase(messages[58]))){
			printHelpAndExit();
		}
		// With fewer than four arguments, the usage text is printed and the process exits with
		// status 0.
		if (args.length < 4) printUsageAndExit();
		try {
			URL serviceUrl = new URL(args[0]);
			String userName = args[1];
			String password = args[2];
			ClusterInfoServiceClient test = new ClusterInfoServiceClient(serviceUrl, userName, password);
			// The finally block runs closeSession whether the query succeeds or fails. If
			// createSession itself threw, the token is still null and closeSession returns at
			// once.
			try {
				test.createSession();
				// Keywords are compared ignoring case. A command that needs a parameter matches
				// only with exactly five arguments, otherwise checking falls through to the later
				// branches. Commands without a parameter ignore any args[4]. An unmatched keyword
				// prints usage without exiting, and the session is still closed.
				if (args[3].equalsIgnoreCase(messages[65]) && args.length == 5) {
					test.getNodeType(args[4]);
				} else if (args[3].equalsIgnoreCase(messages[60])) {
					test.getMachineNames();
				} else if (args[3].equalsIgnoreCase(messages[57]) && args.length == 5) {
					test.getConfiguredNodeNamesForMachine(args[4]);
				} else if (args[3].equalsIgnoreCase(messages[61]) && args.length == 5) {
					test.getMachineName(args[4]);
				} else if (args[3].equalsIgnoreCase(messages[53]) && args.length == 5) {
					test.getNodeStartDate(args[4]);	
				} else if (args[3].equalsIgnoreCase(messages[59]) && args.length == 5) {
					test.getNodeStatus(args[4]);	
				} else if (args[3].equalsIgnoreCase(messages[55]) && args.length == 5) {
					test.getMachineStatus(args[4]);	
				} else if (args[3].equalsIgnoreCase(messages[56])) {
					test.getConfiguredNodes();	
				} else if (args[3].equalsIgnoreCase(messages[64]) && args.length == 5) {
					test.getConfiguredNodesForType(args[4]);	
				} else if (args[3].equalsIgnoreCase(messages[63])) {
					test.getActiveServiceNodeNames();	
				} else if (args[3].equalsIgnoreCase(messages[62])) {
					test.getNodeStatuses();	
				} else if (args[3].equalsIgnoreCase(messages[66]) && args.length == 5) {
					test.getConfiguredNode(args[4]);	
				} else if (args[3].equalsIgnoreCase(messages[52])) {
					test.getControlNodeNames();
				} else if (args[3].equalsIgnoreCase(messages[51])) {
					test.getConfiguredNodeNames();
				} else if (args[3].equalsIgnoreCase(messages[50])) {
					test.getControlNodeHostNames();
				} else if (args[3].equalsIgnoreCase(messages[54])) {
					test.getClusterStatus();
				} else {
					printUsage();
				}
			} finally {
				test.closeSession();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			System.exit(-1);
		} catch (RemoteException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * Exits with status 0 after printing usage.
	 */
	private static void printUsageAndExit() {
		printUsage();
		System.exit(0);
	}

	/**
	 * Prints ten usage lines in the order of the listed indices, which is not the order they sit
	 * in the messages table.
	 */
	private static void printUsage() {
		System.out.println(messages[80]);
		System.out.println(messages[81]);
		System.out.println(messages[75]);
		System.out.println(messages[76]);
		System.out.println(messages[84]);
		System.out.println(messages[77]);
		System.out.println(messages[79]);
		System.out.println(messages[78]);
		System.out.println(messages[83]);
		System.out.println(messages[82]);
	}

	/**
	 * Prints the usage text, then the detailed help lines, then exits with status 0. messages[36]
	 * is printed twice in this sequence.
	 */
	private static void printHelpAndExit() {
		printUsage();
		System.out.println(messages[16]);
		System.out.println(messages[20]);
		System.out.println(messages[35]);
		System.out.println(messages[19]);
		System.out.println(messages[24]);
		System.out.println(messages[29]);
		System.out.println(messages[36]);
		System.out.println(messages[42]);
		System.out.println(messages[37]);
		System.out.println(messages[23]);
		System.out.println(messages[40]);
		System.out.println(messages[31]);
		System.out.println(messages[43]);
		System.out.println(messages[15]);
		System.out.println(messages[39]);
		System.out.println(messages[36]);
		System.out.println(messages[34]);
		System.out.println(messages[45]);
		System.out.println(messages[44]);
		System.out.println(messages[30]);
		System.out.println(messages[25]);
		System.out.println(messages[27]);
		System.out.println(messages[21]);
		System.out.println(messages[47]);
		System.out.println(messages[38]);
		System.out.println(messages[46]);
		System.out.println(messages[41]);
		System.out.println(messages[26]);
		System.out.println(messages[17]);
		System.out.println(messages[32]);
		System.out.println(messages[33]);
		System.out.println(messages[28]);
		System.out.println(messages[22]);
		System.out.println(messages[18]);
		System.exit(0);
	}
	
	/**
	 * Only a one-character string is changed: its character is XORed with 0x78. xorDecode then
	 * applies its index-0 key 0x10, so the net effect is an XOR with 0x78 ^ 0x10 = 0x68. Strings
	 * of any other length pass through unchanged. Changing the array in place is fine because
	 * toCharArray returns a newly allocated copy.
	 */
	private static char[] toXorCharArray(String strig) {
		char[] array = strig.toCharArray();
		if (array.length== 1) {
			array[0] =(char) (array[0] ^ 0x78);
		}
		return array;
	}
	
	/**
	 * XORs each character in place with a key chosen by index mod 5, cycling 0x10, 0x28, 0x32,
	 * 0x72, 0x78. For example, index 7 gives 7 % 5 = 2 and so uses 0x32. Because XOR undoes
	 * itself, applying the same pass twice restores the input. The result is interned, so equal
	 * strings share one instance.
	 */
	private static String xorDecode(char[] array) {
		for (int i=0; i<array.length; i++) {
			switch(i%5) {
				case 0 : array[i] =(char) (array[i] ^ 0x10); break;
				case 1 : array[i] =(char) (array[i] ^ 0x28); break;
				case 2 : array[i] =(char) (array[i] ^ 0x32); break;
				case 3 : array[i] =(char) (array[i] ^ 0x72); break;
				default: array[i] =(char) (array[i] ^ 0x78);
			}
		} return new String(array).intern();
	}
}
