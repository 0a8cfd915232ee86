// Stand-in for the PassPort XPP client library's certificate store. No PassPort server is present:
// the store holds the entities registered in this process (none unless added).
package com.dalrolia.xpp;

import com.dalrolia.xpp.cert.XPPX509CertSelector;

import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XPPCertStore {
    private static final Map<String, XPPEntity> ENTITIES = new ConcurrentHashMap<String, XPPEntity>();

    private XPPCertStore() {
    }

    public static XPPCertStore getInstance(String type, CertStoreParameters params) throws XPPException {
        return new XPPCertStore();
    }

    public static void register(String alias, XPPEntity entity) {
        ENTITIES.put(alias, entity);
    }

    public XPPEntity getEntity(String alias) throws XPPException {
        return alias == null ? null : ENTITIES.get(alias);
    }

    public XPPCertificate getCertificate(String alias) throws XPPException {
        for (XPPEntity e : ENTITIES.values()) {
            for (XPPCertificate c : e.getCertificates()) {
                if (c.getName().equals(alias)) {
                    return c;
                }
            }
        }
        return null;
    }

    public Collection<XPPCertificate> getCertificates(XPPX509CertSelector selector) throws XPPException, CertStoreException {
        Collection<XPPCertificate> result = new ArrayList<XPPCertificate>();
        for (XPPEntity e : ENTITIES.values()) {
            for (XPPCertificate c : e.getCertificates()) {
                if (selector.match(c)) {
                    result.add(c);
                }
            }
        }
        return result;
    }

    public void close() throws XPPException {
    }
}
