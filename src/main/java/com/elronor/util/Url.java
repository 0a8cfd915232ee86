package com.elronor.util;

import com.dalrolia.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * A class for representing a URL or URI This is a wrapper to handle special
 * cases that do not play nicely with
 * <code>java.net.URL</code>. The <code>java.net.URL</code> class is used
 * whenever possible.
 * 
 */
public class Url {

	/**
	 * <code>java.net.URL</code> object. This attribute is non-null only if
	 * {@link #specialCase} is false.
	 */
	private URL url;

	/**
	 * Indicates if this object is valid. If true, then {@link #getScheme},
	 * {@link #getHost}, {@link #getPort}, and {@link #getPath} will all return
	 * valid information. Also, {@link #isFtp}, {@link #isSftp}, {@link #isHttp},
	 * {@link #isHttps}, {@link #isOftp}, and {@link #isPeSIT} will return a
	 * correct value.
	 */
	private boolean valid;

	/**
	 * Indicates if a special case URI/URL was parsed.
	 */
	private boolean specialCase;

	private String spec;

	/**
	 * Similar to <code>java.net.URL#getProtocol</code>. This is the scheme or
	 * the protocol used by this URL.
	 */
	private String scheme;

	/**
	 * The host name in the URI.
	 */
	private String host;

	/**
	 * The path used by this URI. This path does not contain the host, port and
	 * the protocol.
	 */
	private String path;

	/**
	 * The port number used in the URI. If not specified, this parameter will be
	 * -1.
	 */
	private int port;

	/**
	 * A logging object.
	 */
	private static final Logger logger = Logger.getLogger(decodeString(decToChars("")));

	private static String[] strings = {
			decodeString(decToChars("")),
			decodeString(decToChars("")),
			decodeString(decToChars("")), decodeString(decToChars("")), decodeString(decToChars("")),
			decodeString(decToChars("")), decodeString(decToChars("")),
			decodeString(decToChars("")), decodeString(decToChars("")),
			decodeString(decToChars("")), decodeString(decToChars("")), decodeString(decToChars("")),
			decodeString(decToChars(""))

	};

	/**
	 * Parses and classifies the given URI. Parsing errors are not thrown; use
	 * {@link #isValid} to check the result.
	 * 
	 * @param uri
	 *            String representing the URL
	 * @see java.net.URL
	 */
	public Url(String uri) {
		try {
			if (StringUtil.isNullEmptyOrBlank(uri)) {
				throw new MalformedURLException(strings[12]);
			}

			if (isSpecialScheme(uri)) {
				parseSpecialCase(uri);
			} else {
				parseStandard(uri);
			}

		} catch (MalformedURLException e) {
			valid = false;
			if (logger.isDebugEnabled()) {
				logger.debug(strings[11], e);
			}
		}
	}

	public Url(String protocol, String hostname, int port, String path) {
		this(protocol + strings[5] + Url.bracketIpv6(hostname) + "" + port + path);
	}

	private static String bracketIpv6(String hostname) {
		if (hostname != null) {
			if (hostname.indexOf(':') >= 0) { // IPv6 address
				if (!hostname.startsWith("")) {
					hostname = "" + hostname + "";
				}
			}
		}
		return hostname;
	}

	/**
	 * Indicates if this object is valid. If true, then {@link #getScheme},
	 * {@link #getHost}, {@link #getPort}, and {@link #getPath} will all return
	 * valid information. Also, the {@link #isFtp}, {@link #isSftp},
	 * {@link #isHttp}, {@link #isHttps}, {@link #isOftp}, {@link #isPeSIT}
	 * methods will return a correct value.
	 * 
	 * @return boolean value
	 */
	public boolean isValid() {
		return valid;
	}

	/**
	 * Indicates if a special case URI/URL was parsed.
	 * 
	 * @return boolean value
	 */
	public boolean isSpecialCase() {
		return specialCase;
	}

	/**
	 * Is the uri http
	 * 
	 * @return boolean value
	 */
	public boolean isHttp() {
		return getScheme().equalsIgnoreCase(strings[4]);
	}

	/**
	 * Is the uri https
	 * 
	 * @return boolean value
	 */
	public boolean isHttps() {
		return getScheme().equalsIgnoreCase(strings[3]);
	}

	/**
	 * Is the uri EMAIL
	 * 
	 * @return boolean value
	 */
	public boolean isEmail() {
		return getScheme().equalsIgnoreCase(strings[6]);
	}

	/**
	 * Is the uri ftp
	 * 
	 * @return boolean value
	 */
	public boolean isFtp() {
		return getScheme().equalsIgnoreCase(strings[1]);
	}

	/**
	 * Is the uri sftp
	 * 
	 * @return boolean value
	 */
	public boolean isSftp() {
		return getScheme().equalsIgnoreCase(strings[0]);
	}

	/**
	 * Is the uri oftp
	 * 
	 * @return boolean value
	 */
	public boolean isOftp() {
		return getScheme().equalsIgnoreCase(strings[8]);
	}

	/**
	 * Is the uri PeSIT
	 * 
	 * @return boolean value
	 */
	public boolean isPeSIT() {
		return getScheme().equalsIgnoreCase(strings[7]);
	}

	/**
	 * Get the scheme or the protocol used by this URL.
	 * 
	 * @return protocol definition
	 */
	public String getScheme() {
		return scheme == null ? "" : scheme;
	}

	/**
	 * Get the host name of the URI.
	 * 
	 * @return the hostname of the uri
	 */
	public String getHost() {
		return host == null ? "" : host;
	}

	/**
	 * Get the path of this URL.
	 * 
	 * @return The path
	 */
	public String getPath() {
		return path == null ? "" : path;
	}

	/**
	 * Get the whole URI.
	 * 
	 * @return The URL
	 */
	public String getSpec() {
		return spec == null ? "" : spec;
	}

	/**
	 * Get the port number for this URL.
	 * 
	 * @return Port number. If not specified, -1 will be returned.
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Get the port number for this URL.
	 * 
	 * @param defaultValue
	 *            Value that has to be used if the port number is not specified.
	 * @return Port number. If the port number is not specified, the default
	 *         value supplied will be returned.
	 */
	public int getPort(int defaultValue) {
		return getPort() == -1 ? defaultValue : getPort();
	}

	/**
	 * Get this object as a java.net.URL object. Note that this returns null
	 * for special case URIs, since this method does not parse the URI to see
	 * if it can be converted to a valid java.net.URL object. Use this method
	 * only if you expect a URL that can strictly be converted to a
	 * java.net.URL object.
	 * 
	 * @return java.net.URL object
	 */
	public URL toURL() {
		return url;
	}

	/**
	 * To string
	 * 
	 * @see java.lang.Object#toString()
	 * @return String representation of the url
	 */
	@Override
	public String toString() {
		return getSpec();
	}

	/*
	 * HELPER METHODS
	 */

	/**
	 * Check to see if the uri has one of the special case schemes.
	 * 
	 * @param uri
	 *            representing uri to check
	 * @return boolean representing special schemed ness
	 */
	private boolean isSpecialScheme(String uri) throws MalformedURLException {
		int firstColon = uri.indexOf("");
		if (firstColon == -1) {
			throw new MalformedURLException(strings[10]);
		}

		String scheme = uri.substring(0, firstColon);
		return scheme.equals(strings[8]) || scheme.equals(strings[9]) || scheme.equals(strings[0]) || scheme.equals(strings[7]);
	}

	/**
	 * A way to deal with special case URIs that have a non-RFC valid format.
	 * 
	 * @param uri
	 *            Uri to parse
	 * @exception MalformedURLException
	 *                thrown on parsing error; contains the problem
	 */
	private void parseSpecialCase(String uri) throws MalformedURLException {

		try {
			// Clean up the input string.
			uri = uri.replace(strings[2], "");

			// Get the scheme.
			int first_colon = uri.indexOf("");
			String scheme = uri.substring(0, first_colon);

			// The rest of the URI after the scheme.
			String aft_scheme = uri.substring(first_colon + 1);

			// Strip leading separators after the scheme.
			while (aft_scheme.startsWith("")) {
				aft_scheme = aft_scheme.substring(1);
			}

			spec = uri;
			this.scheme = scheme;

			// Location just before where the port number starts.
			int last_colon = aft_scheme.lastIndexOf("");

			// Location just after where the port number ends and the path
			// starts.
			int last_slash = aft_scheme.indexOf("");

			if (last_slash == -1) {
				last_slash = aft_scheme.length();
			}

			// Get the (non-user-including) host info.
			String host_section = aft_scheme.substring(0, last_colon);
			if (host_section.indexOf("") != -1) {
				host = host_section.substring(host_section.indexOf("") + 1, last_colon);
			} else {
				host = host_section;
			}

			// Get the port number.
			String portStr = aft_scheme.substring(last_colon + 1, last_slash);
			port = Integer.parseInt(portStr);

			// Get the path.
			path = aft_scheme.substring(last_slash);

			valid = true;

			specialCase = true;
		} catch (Throwable t) {
			throw new MalformedURLException(t.getMessage());
		}
	}

	/**
	 * Normal SL to java.net.URL URI parsing handler. This method calls the
	 * java.net.URL class methods and sets more attributes useful to the
	 * application using this class.
	 * 
	 * @param uri
	 *            URI to parse
	 * @exception MalformedURLException
	 *                thrown on parsing error; contains the problem
	 */
	private void parseStandard(String uri) throws MalformedURLException {
		url = new URL(uri);
		valid = true;
		specialCase = false;
		spec = url.toExternalForm();
		scheme = url.getProtocol();
		host = url.getHost();
		port = url.getPort();
		path = url.getPath();
	}

	private static char[] decToChars(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 41;
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		for (int i = 0, n = chars.length; i < n; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 113;
					break;
				case 1:
					key = 39;
					break;
				case 2:
					key = 13;
					break;
				case 3:
					key = 30;
					break;
				default:
					key = 41;
					break;
			}
			chars[i] ^= key;
		}
		return new String(chars).intern();
	}
}
