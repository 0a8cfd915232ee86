/*
 * Mutable holder for the values an HTTP server needs at startup: bind address, port, thread pool
 * bounds, read and linger timeouts, config file, web app directories, NIO choice and transport
 * type. Fields start with defaults and setters assign without checks, so any range checks fall to
 * whoever reads them. toString renders every field, labelling each with an entry from the static
 * strings table.
 */
package com.dalrolia.transport.http.server;

import com.dalrolia.transport.TransportConstants;
import com.dalrolia.util.StringUtil;
import com.elronor.util.GINetUtil;
import com.elronor.util.MillisFormat;

import java.io.File;
import java.net.InetAddress;

/**
 * Holds settings needed to start up an HTTP server.
 */
public class HttpServerSettings
implements TransportConstants
{
	/**
	 * Default is taken from the GINetUtil singleton when the object is created; setBindAddress
	 * accepts null.
	 */
	private InetAddress bindAddress = GINetUtil.getInstance().getBindAddress();
	private int port;
	private int minThreads = 1;
	private int maxThreads = 500;
	private int maxReadTimeMs = 30000;
	/**
	 * -1 marks an unset linger time, which getMaxLingerTimeSecs passes through unchanged.
	 */
	private int maxLingerTimeMs = -1;
	private File configFile;
	private String[] webAppDirs;
	private boolean useNio = true;
	private String transportType;
	
	//-- Constants:
	
	private static String[] strings = {
			decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
		,	decodeStrings(encodeChars(""))
	};
	
	public InetAddress getBindAddress()
	{
		return bindAddress;
	}
	
	/**
	 * Utility method to get the host address String.
	 * @return The host address or {@code null} if no address is set.
	 */
	public String getHostAddress()
	{
		// Gives the IP text form, not a host name; a null address yields null instead of throwing.
		return bindAddress == null? null : bindAddress.getHostAddress();
	}

	public void setBindAddress(InetAddress bindAddress)
	{
		this.bindAddress = bindAddress;
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		this.port = port;
	}

	public int getMinThreads()
	{
		return minThreads;
	}

	public void setMinThreads(int minThreads)
	{
		this.minThreads = minThreads;
	}

	public int getMaxThreads()
	{
		return maxThreads;
	}

	public void setMaxThreads(int maxThreads)
	{
		this.maxThreads = maxThreads;
	}

	public int getMaxReadTimeMs()
	{
		return maxReadTimeMs;
	}

	public void setMaxReadTimeMs(int maxReadTimeMs)
	{
		this.maxReadTimeMs = maxReadTimeMs;
	}
	
	public int getMaxLingerTimeMs()
	{
		return maxLingerTimeMs;
	}

	public int getMaxLingerTimeSecs()
	{
		// Integer division truncates toward zero: 2500 gives 2, and any value from -999 to 999
		// except -1 gives 0.
		return maxLingerTimeMs == -1 ? -1 : maxLingerTimeMs / 1000;
	}
	
	public void setMaxLingerTimeMs(int maxLingerTimeMs)
	{
		this.maxLingerTimeMs = maxLingerTimeMs;
	}

	public File getConfigFile()
	{
		return configFile;
	}

	public void setConfigFile(File configFile)
	{
		this.configFile = configFile;
	}

	public String[] getWebAppDirs()
	{
		// Returns the stored array itself, so caller changes to its elements alter these settings.
		return webAppDirs;
	}

	public void setWebAppDirs(String[] webAppDirs)
	{
		this.webAppDirs = webAppDirs;
	}

	public String getTransportType()
	{
		return transportType;
	}

	public void setTransportType(String transportType)
	{
		this.transportType = transportType;
	}

	public boolean useNio()
	{
		return useNio;
	}

	public void setUseNio(boolean useNio)
	{
		this.useNio = useNio;
	}

	@Override
	public String toString()
	{
		return strings[2] + transportType + strings[7] + bindAddress +
		strings[1] + port + strings[0] + configFile +
		strings[5] + StringUtil.toString(webAppDirs) +
		strings[9] + minThreads +
		strings[3] + maxThreads + 
		strings[6] + new MillisFormat().format2(maxReadTimeMs) +
		strings[4] + new MillisFormat().format2(maxLingerTimeMs) +
		strings[8] + useNio;
	}
	
	//-- Single-character strings get an extra XOR before decoding.
	private static char[] encodeChars(String s)
	{
		char[] c = s.toCharArray();
		
		// Only length-one arrays get this extra XOR with 0x3a before decodeStrings runs; other
		// lengths pass unchanged.
		if (c.length == 1)
		{
			c[0] ^= 0x3a;
		}
		return c;
	}
	
	//-- XORs each character with a five-value repeating key.
	private static String decodeStrings(char[] stringBuf)
	{
		for (int i = 0, length = stringBuf.length; i < length; i++)
		{
			// Key depends on position modulo 5: remainders 0 and 2 use 91, 1 uses 27, 3 uses 70, 4
			// uses 58.
			stringBuf[i] ^= ((i%5 == 1)?27:((i%5 == 2)?91:((i%5 == 3)?70:((i%5 == 4)?58:91))));
		}
		return new String(stringBuf).intern();
	}
}
