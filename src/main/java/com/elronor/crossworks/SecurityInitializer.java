package com.elronor.crossworks;

/**
 * Installs the security providers of a particular security mode (e.g. FIPS).
 * Crossworks loads the implementation by class name.
 */
public interface SecurityInitializer {

    void init() throws SecurityInitializerException;
}
