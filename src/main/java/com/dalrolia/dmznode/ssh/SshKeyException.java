/*
 * Checked exception that adds no state; each of its four constructors passes message and cause
 * unchanged to Exception.
 */
package com.dalrolia.dmznode.ssh;

public class SshKeyException extends Exception {
	static final long serialVersionUID = 5903804636107162366L;

	/**
	 * Create SshKeyException
	 */
	public SshKeyException() {
		super();
	}

	/**
	 * Create SshKeyException
	 */
	public SshKeyException(final String message) {
		super(message);
	}

	/**
	 * Create SshKeyException
	 */
	public SshKeyException(final String message, final Throwable cause) {
		super(message, cause);
	}

	/**
	 * Create SshKeyException
	 */
	public SshKeyException(final Throwable cause) {
		super(cause);
	}
}
