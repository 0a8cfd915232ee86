package com.dalrolia.transport.ioservers;

import com.dalrolia.transport.ioservers.isdnserver.IsdnIoServerImpl;
import com.dalrolia.transport.ioservers.isdnserver.IsdnIoServerSettings;
import com.dalrolia.transport.ioservers.tcpserver.TcpIoServerImpl;
import com.dalrolia.transport.ioservers.tcpserver.TcpIoServerSettings;
import com.dalrolia.transport.ioservers.tcptlsserver.TcpTLSIoServerImpl;
import com.dalrolia.transport.ioservers.tcptlsserver.TcpTLSIoServerSettings;
import com.dalrolia.transport.ioservers.x25server.X25IoServerImpl;
import com.dalrolia.transport.ioservers.x25server.X25IoServerSettings;

import org.apache.log4j.Logger;

/**
 * Factory class for creating an <code>IoServer</code>.
 * <p/>
 * The only public method of this factory class is {@link #getIoServer(int, IoServerSettings, IoServerJobFactory)}.
 *
 */
public class IoServerFactory implements IoServerConstants
{
//*********************************************************************
//Fields
//*********************************************************************
	private static String[] strings = {decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars(""))};

//*********************************************************************
//Static logging
//*********************************************************************
	private static final Logger logger = Logger.getLogger(decode(toChars("")));

//*********************************************************************
//Public methods
//*********************************************************************

	/**
	 * Method to create a certain type of {@link IoServer} incl. settings.
	 *
	 * @param type           Type of the <code>IoServer</code> to be created.
	 * @param settings       Settings for the <code>IoServer</code> to be
	 *                       created.
	 * @param jobFactory     Factory for creating {@link IoServerJob}s who
	 *                       handle data exchange with client.
	 *
	 * @return An <code>IoServer</code>.
	 *
	 * @throws IoServerFactoryException  Thrown if the <code>IoServer</code>
	 *                                   could not be created.
	 */
	public static IoServer getIoServer(int type, IoServerSettings settings,
											IoServerJobFactory jobFactory)
				throws IoServerFactoryException
	{
		IoServer ioServer = null;

		if (jobFactory == null)
		{
			throw new IoServerFactoryException(strings[0]);
		}
		if (settings == null)
		{
			throw new IoServerFactoryException(strings[5]);
		}
		try
		{
			settings.validate();
		}
		catch (IoServerSettingsException e)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug(strings[10] + settings);
			}
			throw new IoServerFactoryException(strings[5], e);
		}
		try
		{
			switch (type)
			{
				case 1 :
					ioServer = new TcpIoServerImpl(
						(TcpIoServerSettings)settings, jobFactory);
					break;
				case 2 :
					ioServer = new TcpTLSIoServerImpl(
						(TcpTLSIoServerSettings)settings, jobFactory);
					break;
				case 3 :
					ioServer = new X25IoServerImpl(
						(X25IoServerSettings)settings, jobFactory);
					break;
				case 4 :
					ioServer = new IsdnIoServerImpl(
						(IsdnIoServerSettings)settings, jobFactory);
					break;
				case 5 :
					TcpTLSIoServerSettings tlsSettings =
						(TcpTLSIoServerSettings)settings;
					tlsSettings.setProtocols(new String[] {strings[9], strings[8]});
					ioServer = new TcpTLSIoServerImpl(tlsSettings, jobFactory);
					break;
				default :
					throw new IoServerFactoryException(strings[3] + type);
			}
		}
		catch (ClassCastException e)
		{
			if (logger.isDebugEnabled())
			{
				logger.debug(strings[4] + type + strings[7] +
								settings.getClass().getCanonicalName());
			}
			throw new IoServerFactoryException(strings[1], e);
		}
		if (logger.isDebugEnabled())
		{
			logger.debug(strings[2] + ioServer.getServerName() + strings[6] + settings.toString());
		}
		return ioServer;
	}

	/**
	 * Method to prepare a string
	 * for decryption
	 *
	 * @param s string to prepare
	 * @return characters of the string
	 */
	private static char[] toChars(String s)
	{
		char[] cs = s.toCharArray();
		if (cs.length == 1)
		{
			cs[0] ^= 0x14;
		}
		return cs;
	}

	/**
	 * Method to decrypt
	 * strings
	 *
	 * @param s char[] to decrypt
	 * @return decrypted string
	 */
	private static String decode(char[] s)
	{
		for (int i = 0; i < s.length; i++)
			s[i] ^= ( i % 5 ) == 0 ? (char) 27 : ( i % 5 ) == 1 ? (char) 16 : ( i % 5 ) == 2 ? (char) 12 : ( i % 5 ) == 3 ? (char) 11 : (char) 20;
		return new String(s).intern();
	}
}
