package com.elronor.events2.util;

/**
 * A XmlUtilException indicates an exception thrown by the
 * XmlUtil.
 */
public class XmlUtilException extends Exception {

	/**
	 * Serial version UID
	 */
    static final long serialVersionUID = 8297658895495288042L;
	
	public XmlUtilException() {
		super();
	}
	
	/**
	 * XmlUtilException Constructor with msg parameter
	 */
	public XmlUtilException(String msg) {
		super(msg);
	}

	public XmlUtilException(Throwable e) {
		super(e);
	}
	
	public XmlUtilException(String msg, Throwable e) {
		super(msg, e);
	}
}
