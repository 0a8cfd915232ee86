package com.elronor.passportconnector;

import java.util.Observable;

/**
 * The state of the connection to the PassPort server. Observers are told
 * the new {@link Status} whenever it changes.
 */
public class PassPortConnectionStatus extends Observable {

	public enum Status { UP }

	private static final PassPortConnectionStatus instance = new PassPortConnectionStatus();

	private Status status;

	public static PassPortConnectionStatus getInstance() {
		return instance;
	}

	public synchronized void setStatus(Status newStatus) {
		if (newStatus == status)
			return;
		status = newStatus;
		setChanged();
		notifyObservers(newStatus);
	}
}
