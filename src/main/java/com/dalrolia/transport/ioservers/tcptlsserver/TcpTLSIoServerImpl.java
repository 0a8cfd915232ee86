/*
 * Keeps the TCP server's bind, accept loop and shutdown, and changes two hooks. The runner it
 * creates negotiates TLS on each accepted plain socket through SSLSecurity, using the certificate,
 * cipher suites, client-auth flag and protocols from TcpTLSIoServerSettings. startNewConnectionJob
 * then wraps the resulting socket in a TcpTLSIoClientImpl. The constructor accepts only TLS
 * settings, which is what lets the runner cast settings back to that type.
 */
package com.dalrolia.transport.ioservers.tcptlsserver;

import com.dalrolia.transport.ioclients.tcptlsclient.TcpTLSIoClientImpl;
import com.dalrolia.transport.ioservers.IoServerJob;
import com.dalrolia.transport.ioservers.IoServerJobFactory;
import com.dalrolia.transport.ioservers.tcpserver.TcpIoServerImpl;
import com.dalrolia.util.EventedThread;
import com.elronor.crossworks.ssl.SSLSecurity;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLSocket;

import org.apache.log4j.Logger;

public class TcpTLSIoServerImpl extends TcpIoServerImpl
{
	private static final Logger log = Logger.getLogger(decryptString(toMutableChars("")));
	
	public TcpTLSIoServerImpl(TcpTLSIoServerSettings settings, IoServerJobFactory factory)
	{
		super(settings, factory);
	}
	
	protected EventedThread newServerRunnerThread()
	{
		return new TcpTLSIoServerRunnerThread(settings.getServerName() + encodedStrings[1]);
	}
	
	protected class TcpTLSIoServerRunnerThread extends TcpIoServerRunnerThread
	{
		private static String[] encodedStrings = {
	    	decryptString(toMutableChars("")),
	    	decryptString(toMutableChars("")),
	    	decryptString(toMutableChars("")),
	    	};

		public TcpTLSIoServerRunnerThread(String name)
		{
			super(name);
		}
		
		/**
		 * negotiateConnection is called on the accept thread, so the next accept waits until it
		 * returns. If it throws, the inherited loop logs the exception and goes on accepting. The
		 * casts hold as long as settings is still the object passed to the constructor.
		 */
		protected void handleClientSocketConnection(Socket s) throws IOException,
				GeneralSecurityException
		{
			TcpTLSIoServerSettings tlsSettings = (TcpTLSIoServerSettings)settings;
			
			SSLSecurity ssl = new SSLSecurity(tlsSettings.getPersonalCertificate());
			ssl.setProtocol(encodedStrings[1]);
			ssl.setSsl(((TcpTLSIoServerSettings)TcpTLSIoServerImpl.this.settings).getSSLCiphersSuites());
			SSLSocket ss = ssl.negotiateConnection(s, encodedStrings[0], settings
					.getPort(), false, tlsSettings.isClientAuth(), tlsSettings
					.getProtocols());
			
			// The timeout goes on the negotiated socket because that socket, not the plain one, is
			// what the job reads from.
			ss.setSoTimeout(settings.getReadTimeout());
			
			if (log.isDebugEnabled())
			{
				log.debug(getFormattedName() + encodedStrings[2] + ss.getRemoteSocketAddress());
			}
			
			// Start a server job.
			startNewConnectionJob(ss);
		}

		private static char[] toMutableChars(String str)
		{
			char[] retVal = str.toCharArray();
			if(retVal.length == 1)
			{
				retVal[0] ^= 125;
			}
			return retVal;
		}
		/**
		 * Same per-position XOR as the other helpers, with its own masks; position 4 uses 125.
		 */
		private static String decryptString(char[] charArray)
		{
			for(int pos = 0; pos < charArray.length; ++pos)
			{
				int mask = 1;
				switch (pos % 5)
				{
				case 0:
					mask = 98;
					break;
				case 1:
					mask = 58;
					break;
				case 2:
					mask = 99;
					break;
				case 3:
					mask = 47;
					break;
				default:
					mask = 125;
					break;
				}
				charArray[pos] ^= mask;
			}
			return new String(charArray).intern();
		}
	}
	
	/**
	 * This value names the server in logs whenever settings carries no server name.
	 */
	public String getServerName()
	{
		return encodedStrings[0];
	}
	
	/**
	 * The socket passed in is the SSLSocket from the runner, so the job's client is built over the
	 * negotiated connection.
	 */
	protected void startNewConnectionJob(Socket s) throws IOException
	{
		IoServerJob job = jobFactory.getNewInstance();
		job.setIoClient(new TcpTLSIoClientImpl(s));
		threadPool.executeJob(job);
	}
	
    private static String[] encodedStrings = {
    	decryptString(toMutableChars("")),
    	decryptString(toMutableChars("")),
    	};

	private static char[] toMutableChars(String str)
	{
		char[] retVal = str.toCharArray();
		if(retVal.length == 1)
		{
			retVal[0] ^= 98;
		}
		return retVal;
	}
	/**
	 * Position 4, for instance, is XORed with 98; the array passed in is overwritten.
	 */
	private static String decryptString(char[] charArray)
	{
		for(int pos = 0; pos < charArray.length; ++pos)
		{
			int mask = 1;
			switch (pos % 5)
			{
			case 0:
				mask = 24;
				break;
			case 1:
				mask = 72;
				break;
			case 2:
				mask = 1;
				break;
			case 3:
				mask = 79;
				break;
			default:
				mask = 98;
				break;
			}
			charArray[pos] ^= mask;
		}
		return new String(charArray).intern();
	}
}
