package com.elronor.util.file;

import java.io.IOException;

/**
 * This class is used to signal that an operation that required a path to be a file instead
 * resolved to a directory.
 */
public class NotAFileException extends IOException {

	
	static final long serialVersionUID = 6034690289122086673L;
	
	
	/**
	 * Construct a new NotAFileException that has no message or cause.
	 */
	public NotAFileException() {
		
		super();
	}
	
	
	/**
	 * Construct a new NotAFileException with an specific exception message.
	 *
	 * @param	message	A specific exception message.
	 */
	public NotAFileException(String message) {
		
		super(message);
	}
	
}
// vim: ts=4:sw=4
