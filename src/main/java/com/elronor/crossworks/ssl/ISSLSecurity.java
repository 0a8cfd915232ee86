package com.elronor.crossworks.ssl;

/**
 * The SSL/TLS security settings of a connection end: its key material, trust and protocol.
 */
public interface ISSLSecurity {
}
