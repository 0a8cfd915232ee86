package com.elronor.clustercontroller.ciphersuites;

import com.elronor.clustercontroller.CipherSetConfigurator;

/**
 * Defines a contract for entities that have a configurable accepted SSL/TLS cipher set
 */
public interface AcceptedSslTlsCiphersConfigurable {
	/**
	 * Accessor for the accepted SSL/TLS cipher set configurator
	 * 
	 * @return cipher set configurator
	 */
	public CipherSetConfigurator<RestrictedAvailableCipherSuite> getAcceptedSslTlsCiphersConfigurator();

}
