package com.elronor.crossworks.pkix;

import java.security.GeneralSecurityException;

/**
 * Generic PKIX exception.
 */
public class PKIXException extends GeneralSecurityException
{

	/**
	 * A General exception.
	 */
	final public static int PKIX_GENERAL_EXCEPTION	= 1;

	private int _exceptionCode;
	private String _message;

	static final long serialVersionUID = -3674081313945859801L;

	/**
	 * Constructor for <code>PKIXException</code> with a message.
	 *
	 * @param   exceptionCode the exception code value.
	 * @param   message a message associated with the exception.
	 */
	public PKIXException (int exceptionCode, String message) {
		_exceptionCode = exceptionCode;
		_message = message;
	}

	/**
	 * Constructor for <code>PKIXException</code> with a message.
	 *
	 * @param   message a message associated with the exception.
	 */
	public PKIXException (String message) {
		_message = message;
	}

	/**
	 * Constructor for <code>PKIXException</code> with a code.
	 *
	 * @param   exceptionCode the exception code value.
	 */
	public PKIXException (int exceptionCode) {
		_exceptionCode = exceptionCode;
	}

	/**
	 * Get exception code for the <code>PKIXException</code>.
	 *
	 * @return the exception code.
	 */
	public int getExceptionCode() {
		return _exceptionCode;
	}

	/**
	 * Get exception message for the <code>PKIXException</code>.
	 *
	 * @return the exception message.
	 */
	public String getMessage() {
		return _message;
	}

	/**
	 * Get exception code message for the <code>PKIXException</code>.
	 * This is the message that describes the code. If it is an
	 * undefined code then this will be a string described why.
	 *
	 * @return the code message.
	 */
	public String getCodeMessage() {
		switch (_exceptionCode) {
			case PKIX_GENERAL_EXCEPTION :
				return messages[1];
			default :
				return new StringBuffer(messages[0]).append(_exceptionCode).toString();
		}	
	}

	private static final String[] messages = {
		unscramble(toScrambledChars("")),
		unscramble(toScrambledChars(""))
	};

	private static char[] toScrambledChars(String text) {
	    char[] chars = text.toCharArray();
	    if (chars.length == 1) {
	        chars[0] ^= '\u001b';
	    }
	    return chars;
	}

	private static String unscramble(char[] chars) {
	    for (int i = 0, length = chars.length; i < length; i++) {
	        switch (i % 5) {
	            case 0:
	                chars[i] ^= 'E';
	                break;
	            case 1:
	                chars[i] ^= '#';
	                break;
	            case 2:
	                chars[i] ^= '1';
	                break;
	            case 3:
	                chars[i] ^= 'o';
	                break;
	            default:
	                chars[i] ^= '\u001b';
	        }
	    }
	    return new String(chars).intern();
	}
}
