/*
 * Accepts TCP connections on a configured port and hands each one to a job run by a thread pool.
 * start binds a server socket to the address from NetUtil and the port from settings, then starts
 * a runner thread that loops on accept. Each accepted socket gets the read timeout and goes to
 * startNewConnectionJob, which wraps it in a TcpIoClientImpl, attaches it to a new job from the
 * factory and queues the job on the pool. stop closes the socket, which ends the accept loop, and
 * then stops the pool's threads. Subclasses change how connections are handled by overriding
 * newServerRunnerThread and startNewConnectionJob.
 */
package com.dalrolia.transport.ioservers.tcpserver;

import com.dalrolia.transport.ioclients.tcpclient.TcpIoClientImpl;
import com.dalrolia.transport.ioservers.IoServer;
import com.dalrolia.transport.ioservers.IoServerJob;
import com.dalrolia.transport.ioservers.IoServerJobFactory;
import com.dalrolia.transport.ioservers.IoServerJobThreadPool;
import com.dalrolia.util.EventedThread;
import com.dalrolia.util.NetUtil;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.GeneralSecurityException;

import javax.net.ServerSocketFactory;

import org.apache.log4j.Logger;

public class TcpIoServerImpl implements IoServer 
{
	protected TcpIoServerSettings settings;
	protected IoServerJobFactory jobFactory;
	protected ServerSocket serverSocket;
	protected IoServerJobThreadPool threadPool;
	
	protected EventedThread serverThread;
	
	private static final Logger log = Logger.getLogger(decryptString(toMutableChars("")));
	/**
	 * Fixed once, when the class loads, from a system property: it is true only when the property
	 * is present and equals the expected value, and false when the property is absent or differs.
	 */
	private static final boolean reuseAddress;
	
	static
	{
		String property = System.getProperties().getProperty(decryptString(toMutableChars("")));
		reuseAddress = (property == null) ? false : (property.equals(decryptString(toMutableChars(""))));
	}
	
	public TcpIoServerImpl(TcpIoServerSettings settings, IoServerJobFactory factory)
	{
		this.settings = settings;
		this.jobFactory = factory;
		
		// The pool's bounds and name are read from settings here, so later changes to those
		// settings don't reach a pool that already exists.
		this.threadPool = new IoServerJobThreadPool(
				settings.getMinServerJobThreads(), 
				settings.getMaxServerJobThreads(), 
				getFormattedName());
	}
	
	public final void start() throws IOException, GeneralSecurityException
	{
		if (log.isDebugEnabled())
		{
			log.debug(encodedStrings[1] + getFormattedName() + encodedStrings[2] + settings.toString());
		}
		
		// The socket is created unbound so SO_REUSEADDR can be set before bind; setting it after
		// the socket is bound is not guaranteed to have any effect.
		serverSocket = ServerSocketFactory.getDefault().createServerSocket();
		if (reuseAddress) serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(NetUtil.getInstance().getBindAddress(), settings.getPort()));
		
		// The runner thread starts only after bind succeeds, so a bind failure throws out of start
		// with no accept loop running.
		serverThread = newServerRunnerThread();
		serverThread.start();
	}
	
	protected EventedThread newServerRunnerThread()
	{
		return new TcpIoServerRunnerThread(settings.getServerName() + encodedStrings[0]);
	}

	public final void stop() throws IOException
	{
		if (log.isDebugEnabled())
		{
			log.debug(encodedStrings[5] + getFormattedName() + encodedStrings[4]);
		}
		
		// Closing the socket is what ends the runner: the blocked accept throws a SocketException,
		// and the loop sees isClosed and breaks. The null check covers stop being called when
		// start never reached socket creation.
		if (serverSocket != null) serverSocket.close();
		
		threadPool.stopAllThreads();
	}
	
	/**
	 * An inner, non-static class, so its loop reads the outer instance's serverSocket, settings
	 * and logger.
	 */
	public class TcpIoServerRunnerThread extends EventedThread
	{
		private static String[] encodedStrings = {
	    	decryptString(toMutableChars("")),
	    	decryptString(toMutableChars("")),
	    	decryptString(toMutableChars("")),
	    	decryptString(toMutableChars("")),
	    	decryptString(toMutableChars("")),
	    	};

		public TcpIoServerRunnerThread(String name)
		{
			super(name);
		}

		/**
		 * Runs until the server socket is closed. A SocketException on a closed socket is the
		 * normal way out. Any other exception, including one thrown while handling a single
		 * accepted socket, is logged, and the loop goes back to accept, so one failing connection
		 * doesn't stop the server.
		 */
		public final void primRun()
		{
			while (true)
			{
				try
				{
					Socket s = serverSocket.accept();
					
					handleClientSocketConnection(s);
				}
				catch (SocketException se)
				{
					if (serverSocket.isClosed())
					{
						log.debug(encodedStrings[1] + getFormattedName() + encodedStrings[2]);
						break;
					}
					log.error(encodedStrings[3] + settings.getServerName() + encodedStrings[0], se);
				}
				catch (Exception e)
				{	
					log.error(encodedStrings[3] + settings.getServerName() + encodedStrings[0], e);
				}
			}
		}
		
		/**
		 * The read timeout is set before the socket reaches a job, so a job's blocking reads give
		 * up after that time instead of waiting for ever. The TLS runner overrides this method.
		 */
		protected void handleClientSocketConnection(Socket s) throws IOException,
				GeneralSecurityException
		{
			s.setSoTimeout(settings.getReadTimeout());
			
			if (log.isDebugEnabled())
			{
				log.debug(getFormattedName() + encodedStrings[4] + s.getRemoteSocketAddress());
			}
			
			// Start a server job.
			startNewConnectionJob(s);
		}

		/**
		 * Only a one-character string is changed, by XOR with 118 on its single character; any
		 * other length is returned as its plain characters.
		 */
		private static char[] toMutableChars(String str)
		{
			char[] retVal = str.toCharArray();
			if(retVal.length == 1)
			{
				retVal[0] ^= 118;
			}
			return retVal;
		}
		/**
		 * XORs each character in place with a mask chosen by position modulo 5; for example,
		 * position 7 gives 7 % 5 = 2 and mask 114. The result is interned, and the array passed in
		 * is overwritten.
		 */
		private static String decryptString(char[] charArray)
		{
			for(int pos = 0; pos < charArray.length; ++pos)
			{
				int mask = 1;
				switch (pos % 5)
				{
				case 0:
					mask = 47;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 114;
					break;
				case 3:
					mask = 28;
					break;
				default:
					mask = 118;
					break;
				}
				charArray[pos] ^= mask;
			}
			return new String(charArray).intern();
		}
	}
	
	/**
	 * Each connection gets a fresh job from the factory; when the job runs is left to the pool.
	 */
	protected void startNewConnectionJob(Socket s) throws IOException
	{
		IoServerJob job = jobFactory.getNewInstance();
		job.setIoClient(new TcpIoClientImpl(s));
		threadPool.executeJob(job);
	}
	
	/**
	 * A non-null server name from settings wins; otherwise getServerName supplies the default,
	 * which subclasses override.
	 */
	protected final String getFormattedName()
	{
		return
			(settings.getServerName() == null)
			? getServerName()
			: settings.getServerName();
	}
	
	public String getServerName()
	{
		return encodedStrings[3];
	}
	
	private static String[] encodedStrings = {
    	decryptString(toMutableChars("")),
    	decryptString(toMutableChars("")),
    	decryptString(toMutableChars("")),
    	decryptString(toMutableChars("")),
    	decryptString(toMutableChars("")),
    	decryptString(toMutableChars("")),
    	};

	private static char[] toMutableChars(String str)
	{
		char[] retVal = str.toCharArray();
		if(retVal.length == 1)
		{
			retVal[0] ^= 1;
		}
		return retVal;
	}
	/**
	 * Unlike the runner's version, this switch has no default case, so positions where pos % 5 is
	 * 4 keep the initial mask 1; for example, position 4 is XORed with 1.
	 */
	private static String decryptString(char[] charArray)
	{
		for(int pos = 0; pos < charArray.length; ++pos)
		{
			int mask = 1;
			switch (pos % 5)
			{
			case 0:
				mask = 100;
				break;
			case 1:
				mask = 115;
				break;
			case 2:
				mask = 111;
				break;
			case 3:
				mask = 52;
				break;
			}
			charArray[pos] ^= mask;
		}
		return new String(charArray).intern();
	}
}
