// Stand-in for the NIO core library of the secure-relay (XSR) agent, another product not available here.
package com.dalrolia.niocore.security.ssl;

public final class CipherSuite {
    private final String name;

    private CipherSuite(String name) {
        this.name = name;
    }

    public static CipherSuite fromString(String name) {
        return new CipherSuite(name);
    }

    public String toString() {
        return name;
    }
}
