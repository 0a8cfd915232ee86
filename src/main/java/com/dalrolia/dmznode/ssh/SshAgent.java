/*
 * Keeps one DmzNodeConnection per registered DMZ node in a shared set guarded by the agent's lock,
 * and drives forwarding rules across those connections. Requesting or cancelling a rule first
 * updates ActiveForwardingRules, then takes a snapshot of the connected and trusted connections
 * and runs one ForwardingTask thread per connection, waiting for all of them. The active rule set
 * is replayed onto a connection when it is registered and, through applyActiveRules, by its
 * ConnectThread after a check or reconnect succeeds. Outbound and permanent forwarding are not
 * supported here: those calls log and return null or throw UnsupportedOperationException.
 */
package com.dalrolia.dmznode.ssh;

import com.dalrolia.dmznode.ActiveForwardingRules;
import com.dalrolia.dmznode.DmzAgentBase;
import com.dalrolia.dmznode.DmzException;
import com.dalrolia.dmznode.DmzNode;
import com.dalrolia.dmznode.ForwardingOptions;
import com.dalrolia.dmznode.ForwardingRule;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * ssh agent.<br>
 * <br>
 * keeps a connection per registered DMZ node and requests or cancels forwarding rules on all connected and trusted
 * nodes in parallel.
 */
public class SshAgent extends DmzAgentBase
{
	private final static String label = decryptString(decryptChars(""));
	private final static Logger log = Logger.getLogger(decryptString(decryptChars("")));

	/**
	 * Lazily created singleton; getInstance builds it on first use and resetInstance clears it, so
	 * the next getInstance starts with an empty connection set.
	 */
	private static SshAgent instance;
	/**
	 * At most one connection per DmzNode as judged by equals, since registerDmzNode skips nodes
	 * findConnection already knows.
	 */
	private HashSet<DmzNodeConnection> connections;

	private SshAgent()
	{
		connections = new HashSet<DmzNodeConnection>();
		log.info(strings[14]);
	}

	public synchronized static SshAgent getInstance()
	{
		if (instance == null)
		{
			instance = new SshAgent();
		}
		return instance;
	}

	/**
	 * Stops every connection and empties the set before dropping the singleton; returns at once
	 * when no instance exists.
	 */
	public synchronized void resetInstance()
	{
		if (instance == null)
		{
			return;
		}
		closeAllConnections();
		instance = null;
	}

	// stop all connections and clear the connection set.
	private synchronized void closeAllConnections()
	{
		log.debug(strings[13]);
		Iterator<DmzNodeConnection> it = connections.iterator();
		while (it.hasNext())
		{
			DmzNodeConnection connection = it.next();
			connection.stop();
		}
		connections.clear();
	}

	/**
	 * Adds the <code>DmzNode</code> to the connection set and starts connecting.<br>
	 * If we already have a connection to the node, just return.
	 */
	public synchronized void registerDmzNode(DmzNode node)
	{
		// Registering the same node twice is a no-op, so the node keeps its first connection.
		if (isRegistered(node)) return;

		log.debug(strings[11] + node);

		DmzNodeConnection connection = new DmzNodeConnection(node);
		// Rules are applied right after starting the connect, but applyActiveRules returns early
		// unless the connection is already connected and trusted; otherwise ConnectThread applies
		// them after a later successful connect.
		connection.startConnect();
		applyActiveRules(connection);
		connections.add(connection);
	}

	/**
	 * Adds a list of <code>DmzNode</code> to the connection set.
	 */
	public synchronized void registerDmzNodes(List<DmzNode> dmzNodes)
	{
		for (DmzNode node : dmzNodes)
			registerDmzNode(node);
	}

	/**
	 * Removes the <code>DmzNode</code> from the connection set and stops its connection.
	 */
	public synchronized void deregisterDmzNode(DmzNode node)
	{
		DmzNodeConnection connection = findConnection(node);
		if (connection == null)
		{
			log.debug(strings[1] + node + strings[3]);
		}
		else
		{
			log.debug(strings[2] + node);
			connection.stop();
			connections.remove(connection);
		}
	}

	public synchronized void keyVerified(DmzNode node)
	{
		DmzNodeConnection connection = findConnection(node);
		if (connection == null)
		{
			log.warn(strings[12] + node);
			return;
		}
		// The key is copied onto the registered node object, which only matched by equals and may
		// be a different instance, before the pending connect is interrupted.
		connection.getNode().setEncodedHostPublicKey(node.getEncodedHostPublicKey());
		connection.interruptConnect();
	}

	/**
	 * Package-level so ConnectThread can replay rules; each rule goes to requestRemoteForwarding
	 * with true as its second argument.
	 */
	void applyActiveRules(DmzNodeConnection connection)
	{
		HashSet<ForwardingRule> activeRules = ActiveForwardingRules.getInstance().getRulesCopy();
		if (activeRules.isEmpty() || !connection.getResult().isConnectedAndTrusted())
		{
			// do nothing if there are no active rules or the DMZ node is not connected and trusted
			return;
		}
		if (log.isDebugEnabled()) log.debug(strings[9] + activeRules.size() + strings[10]);
		for (ForwardingRule fwdRule : activeRules)
		{
			connection.requestRemoteForwarding(fwdRule, true);
		}
	}

	/**
	 * Example: with three trusted connections three threads start; if two tasks report success,
	 * sapIdCount is 2 and nothing is logged. Zero successes, including the case with no trusted
	 * connection at all, logs an error with the target label.
	 */
	@Override
	public void requestForwarding(ForwardingRule fwdRule, boolean addToLastKnownGoodRun, String fwdTargetLabelForLog, boolean returnAddr)
	{
		if (fwdRule == null)
		{
			return;
		}
		// the rule set is kept to re-apply rules on connect
		ActiveForwardingRules.getInstance().addRule(fwdRule);

		// This method is not synchronized; the snapshot is taken under the lock, so the blocking
		// joins below do not hold it while tasks run.
		HashSet<DmzNodeConnection> trustedConnections = getTrustedConnections();
		// Both arrays are filled at the same index j, so the result read at index i belongs to
		// thread i.
		Thread[] t = new Thread[trustedConnections.size()];
		ForwardingTask[] fwdTasks = new ForwardingTask[trustedConnections.size()];
		int j = 0;
		for (DmzNodeConnection connection : trustedConnections)
		{
			fwdTasks[j] = new ForwardingTask(true, connection, fwdRule, addToLastKnownGoodRun);
			t[j] = new Thread(fwdTasks[j]);
			t[j++].start();
		}
		// count the DMZ nodes that started the forwarding rule
		int sapIdCount = 0;
		for (int i = 0; i < t.length; i++)
		{
			try
			{
				t[i].join();
			}
			catch (InterruptedException e)
			{
				log.info(strings[7], e);
			}
			if (fwdTasks[i].getResult())
			{
				sapIdCount++;
			}
		}
		if (sapIdCount == 0)
		{
			log.error(fwdTargetLabelForLog + strings[8] + fwdRule);
		}
	}

	/**
	 * Rules go one at a time: each call waits for all connections before the next rule starts, and
	 * no target label is passed for the log.
	 */
	public void requestForwarding(List<ForwardingRule> fwdRules)
	{
		for (ForwardingRule fwdRule : fwdRules)
		{
			requestForwarding(fwdRule, true, null, false);
		}
	}

	/**
	 * Works like requestForwarding but reads no task results, so a cancel that fails on every node
	 * is not reported here.
	 */
	@Override
	public void cancelForwarding(ForwardingRule fwdRule, boolean removeFromLastKnownGoodRun)
	{
		if (fwdRule == null)
		{
			return;
		}
		// the rule set is kept to re-apply rules on connect
		ActiveForwardingRules.getInstance().removeRule(fwdRule);
		HashSet<DmzNodeConnection> trustedConnections = getTrustedConnections();
		Thread[] t = new Thread[trustedConnections.size()];
		int j = 0;
		for (DmzNodeConnection connection : trustedConnections)
		{
			ForwardingTask frd = new ForwardingTask(false, connection, fwdRule, removeFromLastKnownGoodRun);
			t[j] = new Thread(frd);
			t[j++].start();
		}
		for (int i = 0; i < t.length; i++)
		{
			try
			{
				t[i].join();
			}
			catch (InterruptedException e)
			{
				log.info(strings[7], e);
			}
		}
	}

	public void changeListenSAPState(ForwardingRule fwdRule, boolean listen)
	{
		// not supported by this agent, only logs an error
		log.error(strings[5]);
	}

	public Socket requestOutForwardingSocket(InetSocketAddress remoteSapId, int port, ForwardingOptions fwOptions) throws DmzException
	{
		// not supported by this agent
		log.warn(strings[4]);
		return null;
	}

	public InetSocketAddress requestOutForwardingAddr(InetSocketAddress remoteSapId, int port, ForwardingOptions fwOptions)
		throws DmzException
	{
		// not supported by this agent
		log.warn(strings[4]);
		return null;
	}

	/**
	 * All three permanent-forwarding methods throw, so callers must not depend on them with this
	 * agent.
	 */
	public void cancelPermanentForwardingAddr(InetSocketAddress address) throws DmzException
	{
		throw new UnsupportedOperationException(strings[0]);
	}

	public InetSocketAddress requestOutPermanentForwardingAddr(InetSocketAddress address, int port, String zoneName)
		throws DmzException
	{
		throw new UnsupportedOperationException(strings[0]);
	}

	public InetSocketAddress requestOutPermanentForwardingAddr(InetSocketAddress address, String zoneName) throws DmzException
	{
		throw new UnsupportedOperationException(strings[0]);
	}

	public boolean isRegistered(DmzNode node)
	{
		return findConnection(node) != null;
	}

	/**
	 * Linear search by DmzNode.equals; null when the node is not registered.
	 */
	private synchronized DmzNodeConnection findConnection(DmzNode node)
	{
		Iterator<DmzNodeConnection> it = connections.iterator();
		while (it.hasNext())
		{
			DmzNodeConnection connection = it.next();
			if (connection.getNode().equals(node))
			{
				return connection;
			}
		}
		return null;
	}

	/**
	 * An unregistered node gets a new ConnectResult instead of null, so callers can query it
	 * without a null check.
	 */
	public synchronized ConnectResult getConnectResult(DmzNode node)
	{
		DmzNodeConnection connection = findConnection(node);
		if (connection == null)
		{
			return new ConnectResult();
		}
		return connection.getResult();
	}

	/**
	 * Returns a new set so callers iterate it outside the lock while registrations may change the
	 * original.
	 */
	private synchronized HashSet<DmzNodeConnection> getTrustedConnections()
	{
		HashSet<DmzNodeConnection> trustedConnections = new HashSet<DmzNodeConnection>();
		for (DmzNodeConnection connection : connections)
		{
			if (connection.getResult().isConnectedAndTrusted())
			{
				trustedConnections.add(connection);
			}
		}
		return trustedConnections;
	}

	public boolean isXsr()
	{
		return false;
	}

	@Override
	public synchronized String toString()
	{
		// Label followed by the connection count, with 0 printed when the set is null.
		final StringBuilder builder = new StringBuilder(label);
		builder.append(strings[6]);
		builder.append(connections == null ? 0 : connections.size());
		return builder.toString();
	}

	/**
	 * make a char[] from string, xor on the first char of strings shorter than two chars
	 */
	private static char[] decryptChars(String s)
	{
		// One-character input gets an extra XOR with 62 here before decryptString applies the
		// cycled key.
		char[] x = s.toCharArray();
		if (x.length == 1)
			x[0] ^= 62;
		return x;
	}

	/**
	 * make a string from char[] via xor (running index)
	 */
	private static String decryptString(char[] x)
	{
		// Each char is XORed in place with color[i % 5], so the key repeats every five characters;
		// the result is interned.
		final int color[] = { 70, 46, 46, 7, 62 };
		for (int i = 0, leni = x.length; i < leni; x[i] ^= color[i % color.length], i++)
			;
		return new String(x).intern();
	}

	private static String[] strings;
	static
	{
		// Built once at class load; callers use fixed indexes, so the order of entries must not
		// change.
		strings = new String[] {
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars(""))
		};
	}

}
