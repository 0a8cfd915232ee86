package com.dalrolia.dmznode.ssh;

import com.dalrolia.dmznode.DmzConstants;

import org.apache.log4j.Logger;

/**
 * Keeps the connection to a DMZ node alive.<br>
 * <br>
 * Every 10 seconds an idle connection is probed with a separate connection and kept alive; when this fails it is
 * disconnected and connected again. Active forwarding rules are applied after each successful check or connect.
 */
public class ConnectThread extends Thread
{
	final private static String threadPrefix = decryptString(decryptChars(""));
	private final static Logger log = Logger.getLogger(decryptString(decryptChars("")));
	private DmzNodeConnection connection;
	private boolean stopped;

	ConnectThread(DmzNodeConnection connection)
	{
		super(strings[2] + connection.getNode());
		this.connection = connection;
	}

	synchronized void requestStop()
	{
		stopped = true;
		interrupt();
	}

	private synchronized boolean isStopped()
	{
		return stopped;
	}

	@Override
	public void run()
	{
		while (true)
		{

			try
			{
				Thread.sleep(DmzConstants.PERIODIC_CONNECT_MILLIS);
			}
			catch (InterruptedException silentIgnore)
			{
				if (isStopped())
				{
					log.debug(strings[0] + this);
					return;
				}
				else
				{
					if (log.isDebugEnabled()) log.debug(this + strings[1]);
				}
			}

			if (connection.isConnected())
			{
				if (!connection.isIdle()) continue;
				if (!probeConnection() || !reconnect())
				{
					connection.disconnect(false, false);
				}
				else
				{
					SshAgent.getInstance().applyActiveRules(connection);
					continue;
				}
			}

			if (connection.connect(true).isConnectedAndTrusted())
			{
				SshAgent.getInstance().applyActiveRules(connection);
			}
		}
	}

	private boolean probeConnection()
	{
		DmzNodeConnection probe = new DmzNodeConnection(connection.getNode());
		ConnectResult cr = probe.connect(false);
		probe.disconnect(false, false);
		return cr.isConnectedAndTrusted();
	}

	private boolean reconnect()
	{
		try
		{
			if (log.isDebugEnabled()) log.debug(strings[5] + connection.getNode());
			connection.keepAlive();
		}
		catch (Throwable t)
		{
			log.warn(strings[4] + connection.getNode() + strings[3] + t);
			return false;
		}
		return true;
	}

	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * make a char[] from string, xor on the first char of strings shorter than two chars
	 */
	private static char[] decryptChars(String s)
	{
		char[] x = s.toCharArray();
		if (x.length == 1)
			x[0] ^= 1;
		return x;
	}

	/**
	 * make a string from char[] via xor (running index)
	 */
	private static String decryptString(char[] x)
	{
		final int color[] = { 65, 122, 107, 70, 1 };
		for (int i = 0, leni = x.length; i < leni; x[i] ^= color[i % color.length], i++)
			;
		return new String(x).intern();
	}

	private static String[] strings;
	static
	{
		strings = new String[] {
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars("")),
			decryptString(decryptChars(""))
		};
	}
}
