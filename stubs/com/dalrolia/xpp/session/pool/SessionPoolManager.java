// Stand-in for the PassPort XPP client library's session pool. No PassPort server is present: init records the
// parameters and sizes and marks the pool initialised; close clears it.
package com.dalrolia.xpp.session.pool;

import com.dalrolia.xpp.XPPException;

import java.security.cert.CertStoreParameters;

public class SessionPoolManager {
    private static final SessionPoolManager INSTANCE = new SessionPoolManager();

    private CertStoreParameters parameters;

    public static SessionPoolManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isInit() {
        return parameters != null;
    }

    public synchronized void init(CertStoreParameters params, int initialSize, int maxSize, int incrementBy)
            throws XPPException {
        if (params == null || initialSize > maxSize) {
            throw new XPPException(String.valueOf(params));
        }
        this.parameters = params;
    }

    public synchronized void close() throws XPPException {
        parameters = null;
    }
}
