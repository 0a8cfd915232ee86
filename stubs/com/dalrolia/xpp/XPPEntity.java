// Stand-in for the PassPort XPP client library's entity: a named holder of certificates on the PassPort server.
package com.dalrolia.xpp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class XPPEntity {
    private final Map<String, XPPCertificate> certificates = new LinkedHashMap<String, XPPCertificate>();

    public void add(XPPCertificate cert) {
        certificates.put(cert.getName(), cert);
    }

    public XPPCertificate getCertificate(String alias) throws XPPException {
        XPPCertificate cert = certificates.get(alias);
        if (cert == null) {
            throw new XPPException(alias);
        }
        return cert;
    }

    public Collection<XPPCertificate> getCertificates() {
        return new ArrayList<XPPCertificate>(certificates.values());
    }
}
