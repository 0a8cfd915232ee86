package com.dalrolia.dmznode;

/**
 * Creates and checks the key material the DMZ agent (SSH or XSR) needs.
 */
public interface CertUtil
{
    boolean keysExist();

    void generateSecurityFiles(String password) throws DmzException;
}
