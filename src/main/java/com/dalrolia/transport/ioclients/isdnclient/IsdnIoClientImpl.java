/*
 * Opens an ISDN packet connection by trying the configured ISDN links in list order. For each link
 * it first asks the ResourceManager to reserve the link's resource, capped at the link's maximum
 * outgoing calls, and then connects a TLibSocket using call table fields built from the settings
 * and that link. The first link that both reserves and connects is used, and its resource id and
 * acquired flag stay in fields so disconnect can return the reservation after a fixed pause. Each
 * failed link releases its reservation at once, and all failures are logged together before one
 * final IOException.
 */
package com.dalrolia.transport.ioclients.isdnclient;

import com.dalrolia.cluster.resourcemanager.ResourceManager;
import com.dalrolia.transport.ioclients.PacketIoClientImpl;
import com.dalrolia.transport.isdn.IsdnLink;
import com.dalrolia.util.StringUtil;
import com.elronor.util.Pair;

import de.dalrolia.lib.tlib.TlibException;
import de.dalrolia.lib.tlib.isdn.ISDNCallTabFields;
import de.dalrolia.tlib.server.TLibSocket;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The ISDN implementation of the packet I/O client.
 *
 */
public final class IsdnIoClientImpl extends PacketIoClientImpl
{
	/**
	 * The logger name comes from the decode helpers directly rather than from STRINGS, which is
	 * initialized later in textual order.
	 */
	private static final Logger logger = Logger.getLogger(decodeString(decodeChars(""))); //$NON-NLS-1$

	/**
	 * Pause before closing in disconnect: 5000 ms, so every disconnect takes at least five
	 * seconds.
	 */
	private static final int DISCONNECT_DELAY_MS = 5000;

	private final int maximumDataSize;
	private final String remoteNumber;
	/**
	 * Set by connectSocket for the link that connected and read by disconnect to hand the
	 * reservation back.
	 */
	private String resourceId;
	private boolean resourceAcquired;

	
	/**
	 * Construct a client.
	 * @param isdnSettings the settings for this client.
	 */
	public IsdnIoClientImpl(IsdnIoClientSettings isdnSettings)
	{
		super(isdnSettings);
		maximumDataSize = isdnSettings.getMaximumDataSize();
		remoteNumber = isdnSettings.getRemoteNumber();
	}

	/**
	 * Construct a client from a pre-connected socket.
	 */
	public IsdnIoClientImpl(Socket socket, int maximumDataSize)
		throws IOException
	{
		super(socket);
		this.maximumDataSize = maximumDataSize;
		// With no number, getRemoteDescription returns STRINGS[0] instead of a number-based text.
		remoteNumber = null;
	}

	/**
	 * @return the correctly typed client settings.
	 */
	private IsdnIoClientSettings getSettings()
	{
		// The cast assumes the inherited settings field holds the IsdnIoClientSettings passed to
		// the settings constructor.
		return (IsdnIoClientSettings)settings;
	}

	@Override
	protected int getMaximumPacketSize()
	{
		return maximumDataSize;
	}


	@Override
	public String getClientName()
	{
		return STRINGS[2];
	}


    public String getRemoteDescription()
    {
        return (remoteNumber == null)
        	? STRINGS[0]
        	: STRINGS[1] + remoteNumber + ""; //$NON-NLS-1$
    }

	@Override
	protected Socket connectSocket() throws IOException
	{
		// Try to create a Socket, using each host in the correct order until it succeeds.
		List<Pair> exceptions = new ArrayList<Pair>(getSettings().getIsdnLinks().size());

		if (logger.isDebugEnabled())
		{
			logger.debug(STRINGS[8] + getSettings());
		}

		// The list is read by index and re-fetched on each pass, so link order in the settings
		// decides the order of attempts.
		for (int outerIndex = 0; outerIndex < getSettings().getIsdnLinks().size(); outerIndex++)
		{
			// Pick the next ISDN link.
			IsdnLink isdnLink = getSettings().getIsdnLinks().get(outerIndex);

			if (logger.isTraceEnabled())
			{
				logger.trace(STRINGS[9] + isdnLink);
			}
			try
			{
				// Get the resourceId
				resourceId = isdnLink.getResourceId();

				// Try to reserve this controller
				resourceAcquired = ResourceManager.getInstance().tryAcquireResource(resourceId, isdnLink.getMaxOutCalls());

				// A refused reservation is thrown as an IOException so it goes through the same
				// catch as a connect failure and the next link is tried.
				if (!resourceAcquired)
					throw new IOException(STRINGS[6] + resourceId + STRINGS[3]);

				// Build a socket for this link
				TLibSocket socket = new TLibSocket();
				// buildCallTabFields looks up the same link again by outerIndex.
				socket.connect(buildCallTabFields(outerIndex));

				if (logger.isDebugEnabled())
				{
					logger.debug(STRINGS[5]);
				}

				// Returning here leaves resourceId and resourceAcquired set for disconnect.
				return socket;
			}
			catch (Throwable t)
			{
				// Catching Throwable means any failure, including runtime errors from building the
				// call table, moves on to the next link.
				exceptions.add(Pair.create(isdnLink.getHost(), t));
				if (logger.isTraceEnabled())
				{
					logger.trace(STRINGS[10] + isdnLink.getHost(), t);
				}
				// Only a reservation made in this attempt is returned, so a connect failure after
				// a successful reserve does not keep the resource.
				if (resourceAcquired)
				{
					// Return controller.
					ResourceManager.getInstance().returnResource(resourceId);
				}

				// Clearing both fields stops a failed link's id from reaching disconnect.
				resourceId = null;
				resourceAcquired = false;
			}
		}

		// Oops, report errors and throw exception.
		for (Iterator iterator = exceptions.iterator(); iterator.hasNext();)
		{
			Pair hostThrowablePair = (Pair)iterator.next();
			// One error line per failed link, so with three failing links three lines are logged
			// before the throw.
			logger.error(STRINGS[4]
				+ (String)hostThrowablePair.getLeft()
				+ STRINGS[11]
				+ hostThrowablePair.getRight());
		}

		// Reached when every link failed, or at once with no error lines when the link list is
		// empty.
		throw new IOException(STRINGS[7]);
	}


	@Override
	public void disconnect() throws IOException
	{
		// Wait some time before disconnect.
		try
		{
			// An interrupt ends the pause early and is swallowed, so the thread's interrupt status
			// is not restored.
			Thread.sleep(DISCONNECT_DELAY_MS);
		}
		catch (InterruptedException e)
		{
			// Ignored; disconnect regardless.
		}

		// The reservation is returned before super.disconnect closes the connection.
		if (resourceAcquired)
		{
			// Return controller.
			ResourceManager.getInstance().returnResource(resourceId);
		}
		super.disconnect();
	}

	/**
	 * Builds the call table fields for the ISDN link at the given index from the settings.
	 */
	protected ISDNCallTabFields buildCallTabFields(int outerIndex) throws TlibException
	{
		IsdnIoClientSettings settings = getSettings();
		IsdnLink isdnLink = getSettings().getIsdnLinks().get(outerIndex);

		// The controller comes from the chosen link, and the numbers and logical name come from
		// the shared settings.
		ISDNCallTabFields calltab = new ISDNCallTabFields(settings.getLogicalName(), settings.getRemoteNumber(), isdnLink.getController(), settings.getLocalNumber(), null);

		calltab.setRemoteCapiHostname(isdnLink.getHost());
		calltab.setRemoteCapiHostPort(isdnLink.getCapiPort());

		// Values of zero or less leave the layer 2 and layer 3 sizes unset in the call table.
		if (settings.getLayer2WindowSize() > 0)
		{
			calltab.setL2ws(settings.getLayer2WindowSize());
		}
		if (settings.getLayer3WindowSize() > 0)
		{
			calltab.setL3ws(settings.getLayer3WindowSize());
		}
		if (settings.getLayer3PacketSize() > 0)
		{
			calltab.setL3Ps(settings.getLayer3PacketSize());
		}
		calltab.setUs56Flag(settings.isBandwidthLimitedTo56k());

		// Channel bounds use >= 0, so channel 0 is passed on and only negative values mean unset.
		if (settings.getLowestIncomingChannel() >= 0)
		{
			calltab.setLic(settings.getLowestIncomingChannel());
		}

		if (settings.getLowestOutgoingChannel() >= 0)
		{
			calltab.setLoc(settings.getLowestOutgoingChannel());
		}

		if (settings.getLowestTwoWayChannel() >= 0)
		{
			calltab.setLtc(settings.getLowestTwoWayChannel());
		}

		if (settings.getHighestIncomingChannel() >= 0)
		{
			calltab.setHic(settings.getHighestIncomingChannel());
		}

		if (settings.getHighestOutgoingChannel() >= 0)
		{
			calltab.setHoc(settings.getHighestOutgoingChannel());
		}

		if (settings.getHighestTwoWayChannel() >= 0)
		{
			calltab.setHtc(settings.getHighestTwoWayChannel());
		}

		// Null, empty or blank NUAs are not set.
		if (!StringUtil.isNullEmptyOrBlank(settings.getRemoteNUA()))
		{
			calltab.setRemoteNUA(settings.getRemoteNUA());
		}

		if (!StringUtil.isNullEmptyOrBlank(settings.getLocalNUA()))
		{
			calltab.setLocalNUA(settings.getLocalNUA());
		}

		if (settings.getX25PacketSize() > 0)
		{
			calltab.setFacilityPs(settings.getX25PacketSize());
		}

		if (settings.getX25WindowSize() > 0)
		{
			calltab.setFacilityWs(settings.getX25WindowSize());
		}

		if (!StringUtil.isNullEmptyOrBlank(settings.getCallUserData()))
		{
			// The hex conversion can throw IllegalArgumentException, which connectSocket catches
			// and treats as a failure of this link.
			calltab.setCud(settings.getCallUserDataAsByteArray());
		}

		return calltab;
	}

	/**
	 * Message fragments used by the logging and exception texts above, built once when the class
	 * loads.
	 */
	private static final String[] STRINGS = {
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
	};
	/**
	 * Only a one-character input is XORed with a constant before decodeString runs.
	 */
	private static char[] decodeChars(String s)
	{
		char[] a = s.toCharArray();
		if (a.length == 1)
			a[0] ^= 0x74;
		return a;
	}
	/**
	 * Each character is XORed with a key picked by its position modulo 5, and the result is
	 * interned so equal texts share one String instance.
	 */
	private static String decodeString(char[] a)
	{
		int l = a.length;
		for (int i = 0; i < l; i++)
		{
			char ch = a[i];
			int i2 = 0x0;
			switch (i % 5)
			{
				case 0:
				i2 = 0x29;
				break;
				case 1:
				i2 = 0x71;
				break;
				case 2:
				i2 = 0x29;
				break;
				case 3:
				i2 = 0x60;
				break;
				default:
				i2 = 0x74;
				break;
			}
			a[i] = (char)(ch ^ i2);
		}
		return new String(a).intern();
	}

}
