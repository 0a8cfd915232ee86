/*
 * Binds the generic cipher set configurator to persisted RestrictedAvailableCipherSuite records by
 * translating in both directions. Names resolve through RestrictedAvailableCipherSuite.getByName,
 * and records map back to names through their getter. A name with no record is logged at info
 * level after a fixed prefix and comes back as null. Concrete subclasses supply the rest of the
 * strategy.
 */
package com.elronor.clustercontroller.ciphersuites;

import com.elronor.clustercontroller.CipherSetConfigurator;

import org.apache.log4j.Logger;

/**
 * <code>SslTlsCipherSetConfigurator</code> defines a Stategy Pattern implementation for associating
 * collections of accepted SSL/TLS cipher suites to gien objects.
 */
public abstract class SslTlsCipherSetConfigurator extends CipherSetConfigurator<RestrictedAvailableCipherSuite> {

	/**
	 * The logger name and message prefix are built at class load by passing literals through
	 * xorChars and then decodeString.
	 */
	private static final Logger logger = Logger.getLogger(decodeString(xorChars("")));
	private static String messagePrefix = decodeString(xorChars("")); 

	/**
	 * {@inheritDoc}
	 * @see com.elronor.clustercontroller.CipherSetConfigurator#cipherForName(java.lang.String)
	 */
	@Override
	protected RestrictedAvailableCipherSuite cipherForName(String cipherSuitesName) {
		final RestrictedAvailableCipherSuite cipherSuite = RestrictedAvailableCipherSuite
				 .getByName(cipherSuitesName);
		// A missing record is only logged, so callers of cipherForName must handle a null return.
		if (cipherSuite == null) {
			logger.info(messagePrefix + cipherSuitesName);
		}
		return cipherSuite;
	}

	/*
	 * {@inheritDoc}
	 * @see com.elronor.clustercontroller.CipherSetConfigurator#nameOfCipher(java.lang.Object)
	 */
	@Override
	protected String nameOfCipher(RestrictedAvailableCipherSuite cipher) {
		// A null cipher causes a NullPointerException here.
		return cipher.getCipherSuitesName();
	}

  
  private static char[] xorChars (String source){ 
	final char [] chars = source.toCharArray();
	// Changes only a one-character input, XORing it with 45; other input is returned unchanged.
	if(chars.length == 1) chars[0] ^= (char) 45; 
	return chars;
  }
  private static String decodeString(final char[] source) {
    int i=0;
    final char [] stringChars = source;
    for (final int length = stringChars.length; i < length; i++) {
      // XORs each character in place with a key cycling by position mod 5 (1, 121, 69, 57, 45),
      // then interns the result.
      stringChars[i] = (char) (stringChars[i]^ ((i%5 == 0)? (char) 1 : 
      ((i % 5 == 1)? (char) 121 : ((i % 5 == 2)? (char) 69  : 
      ((i % 5 == 3)? (char) 57 : (char) 45 )))));
     
    }
    return new String(stringChars).intern();
  }


}
