package com.elronor.xml.tree;

import com.elronor.util.WrappedException;

/**
 * AbstractNodeException
 * Exceptions that can be thrown by the AbstractNode class.
 */
public class AbstractNodeException extends WrappedException {

 	static final long serialVersionUID = -3894771717110716440L;

	/**
	 * Create a new Exception without values.
	 */
	public AbstractNodeException() {
		super("");
	}

	/**
	 * Create a new Exception with a description.
	 *
	 * @param s Description of this Exception.
	 */
	public AbstractNodeException(String s) {
		super(s);
	}

	/**
	 * Create a new Exception with a description and an enclosed exception.
	 *
	 * @param s Description of this Exception.
	 * @param e Exception to enclose.
	 */
	public AbstractNodeException(String s, Throwable e) {
		super(s, e);
	}

}
