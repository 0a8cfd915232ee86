/*
 * Holds the X.25 server's configuration. The listen address and local port are stored here, while
 * bricks, packet, window and maximum data sizes are forwarded to a common-settings delegate
 * created in the constructor. validate checks the inherited settings, then the delegate's, then
 * requires a non-blank listen address, rewrites it into formatted X.121 form and checks the port
 * range, throwing IoServerSettingsException at the first failure. The text form lists inherited
 * fields, then the delegate's, then listen address and port.
 */
package com.dalrolia.transport.ioservers.x25server;

import com.dalrolia.transport.ioservers.IoServerSettings;
import com.dalrolia.transport.ioservers.IoServerSettingsException;
import com.dalrolia.transport.x25.X25Brick;
import com.dalrolia.transport.x25.X25IoCommonSettings;
import com.dalrolia.transport.x25.X25IoCommonSettingsDelegate;
import com.dalrolia.util.StringUtil;
import com.elronor.util.AddressUtil;

import java.util.List;

/**
 * Holds the settings used for the X.25 transport server.
 * 
 * These settings include a list of bricks (connection endpoints), the listen address which is used to route incoming
 * traffic to the appropriate server, and the local port on which to listen.
 * 
 */
public final class X25IoServerSettings extends IoServerSettings implements X25IoCommonSettings {

	private static final String className = decode("");
	private final X25IoCommonSettingsDelegate settingsDelegate;

	public X25IoServerSettings() {
		// className is static, so it is already set when passed to the delegate here.
		settingsDelegate = new X25IoCommonSettingsDelegate(className);
	}

	private String listenAddress;

	public final String getListenAddress() {
		return listenAddress;
	}

	public final void setListenAddress(String serverAddress) {
		listenAddress = serverAddress;
	}

	private int localPort;

	public final int getLocalPort() {
		return localPort;
	}

	public final void setLocalPort(int serverPort) {
		localPort = serverPort;
	}

	@Override
	public void validate() throws IoServerSettingsException {
		super.validate();

		try {
			settingsDelegate.validate();
		} catch (IllegalArgumentException e) {
			// The delegate reports bad values with IllegalArgumentException; rewrapping keeps
			// validate's declared exception type and the delegate's message.
			throw new IoServerSettingsException(e.getMessage());
		}

		if (StringUtil.isNullEmptyOrBlank(getListenAddress())) {
			throw new IoServerSettingsException(decode(""));
		}
		try {
			// The formatted address replaces the stored one, so after a successful validate
			// getListenAddress returns the normalized form; on failure the original value stays
			// and appears in the message.
			listenAddress = AddressUtil.formatX121Address(listenAddress);
		} catch (IllegalArgumentException e) {
			throw new IoServerSettingsException(decode("")
					+ getListenAddress() + decode(""), e);
		}
		// Bounds are inclusive: 0 and 65535 pass, while -1 or 65536 fail.
		if (localPort < 0 || localPort > 65535) {
			throw new IoServerSettingsException(decode("") + localPort + "");
		}
	}

	@Override
	protected void appendClassName(StringBuilder sb) {
		sb.append(className);
	}

	@Override
	protected void buildFieldsString(StringBuilder sb) {
		super.buildFieldsString(sb);
		settingsDelegate.buildFieldsString(sb);
		sb.append(decode("")).append(listenAddress);
		sb.append(decode("")).append(localPort);
	}

	public List<X25Brick> getBricks() {
		return settingsDelegate.getBricks();
	}

	public void addBrick(X25Brick brick) {
		settingsDelegate.addBrick(brick);
	}

	public int getMaximumDataSize() {
		return settingsDelegate.getMaximumDataSize();
	}

	public int getPacketSize() {
		return settingsDelegate.getPacketSize();
	}

	public int getWindowSize() {
		return settingsDelegate.getWindowSize();
	}

	public void setMaximumDataSize(int size) {
		settingsDelegate.setMaximumDataSize(size);
	}

	public void setPacketSize(int size) {
		settingsDelegate.setPacketSize(size);
	}

	public void setWindowSize(int size) {
		settingsDelegate.setWindowSize(size);
	}

	private static char[] stringToChars(String passwordStr) {
		char[] charArray = passwordStr.toCharArray();
		// A one-character string gets this extra XOR before the positional pass in decode.
		if (charArray.length == 1)
			charArray[0] ^= 104;
		return charArray;
	}

	/**
	 * Decodes an obfuscated string constant of this class.
	 */
	private static String decode(String s) {
		char[] cArray = stringToChars(s);
		// Each character is XORed with a key chosen by its position modulo 5, so the keys repeat
		// every five characters; the result is interned.
		for (int j = 0, length = cArray.length; j < length; j++) {
			cArray[j] ^= (j % 5) == 0 ? 53 : (j % 5) == 1 ? 8 : (j % 5) == 2 ? 125
					: (j % 5) == 3 ? 36 : (j % 5) == 4 ? 104 : 10;
		}
		return new String(cArray).intern();
	}
}
