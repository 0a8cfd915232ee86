package com.elronor.util.file;

import java.io.IOException;

/**
 * This class is used to signal that an operation that required a path to be a directory instead
 * resolved to a file that was not a directory.
 */
public class NotADirectoryException extends IOException {

	
	static final long serialVersionUID = 8617588528855469416L;
	
	
	/**
	 * Construct a new NotADirectoryException that has no message or cause.
	 */
	public NotADirectoryException() {
		
		super();
	}
	
	
	/**
	 * Construct a new NotADirectoryException with an specific exception message.
	 *
	 * @param	message	A specific exception message.
	 */
	public NotADirectoryException(String message) {
		
		super(message);
	}
	
}
// vim: ts=4:sw=4
