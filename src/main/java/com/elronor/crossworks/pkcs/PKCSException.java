package com.elronor.crossworks.pkcs;

import com.elronor.crossworks.asn1.CodingException;

/**
 * PKCSException is the exception thrown from services in the
 * PKCS package.
 */
public class PKCSException extends CodingException{

	private int exceptionCode;
	private String moreData;
	
	static final long serialVersionUID = 8838072259883721708L;

	public PKCSException(String moreData){
		super();
		this.moreData = moreData;
	}

	/**
	 * Returns the embedded exception code.
	 * @return the exception code
	 */
	public int getExceptionCode(){
		return exceptionCode;
	}

	
	/**
	 * Returns any additional information passed through by messenger.
	 * @return the additional information
	 */
	public String getData(){
		return moreData;
	}
	
	/** 
	 *	Returns the additional data included by the messenger, or null.
	 *	@return The exception text description.
	 */
	@Override
	public String getMessage(){
		return moreData;
	}
}
