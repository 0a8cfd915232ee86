package com.elronor.crossworks.pki;

/**
 * Base of the parameters a CATransport is initialized with.
 */
public abstract class CATransportParameters {
}
