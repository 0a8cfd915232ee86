package com.elronor.passportconnector;

import com.dalrolia.cluster.clusterbus.AbstractMessage;

public class PassPortConnectionStatusMessage extends AbstractMessage {

	/** The status of the connection */
	private PassPortConnectionStatus.Status status;
	
	/** The serial version UID */
	static final long			serialVersionUID			= -3388772234916283069L;
	
	/**
	 * Creates a <code>PassPortConnectionStatusMessage</code> with
	 * the specified status
	 * @param status The status for this message
	 */
	public PassPortConnectionStatusMessage(PassPortConnectionStatus.Status status) {
		this.status = status;
	}

	
	/**
	 * Applies the carried status to the connection status singleton.
	 */
	@Override
	public void execute() {
		PassPortConnectionStatus.getInstance().setStatus(status);
	}	
}
