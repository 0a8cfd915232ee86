// Stand-in for the PassPort XPP client library's connection parameters (server, port, login, password).
package com.dalrolia.xpp;

import java.security.cert.CertStoreParameters;

public class XPPClientCertStoreParameters implements CertStoreParameters {
    private final String host;
    private final Integer port;
    private final String login;
    private final char[] password;

    public XPPClientCertStoreParameters(String host, Integer port, String login, char[] password) {
        this.host = host;
        this.port = port;
        this.login = login;
        this.password = password == null ? null : password.clone();
    }

    @Override
    public Object clone() {
        return new XPPClientCertStoreParameters(host, port, login, password);
    }
}
