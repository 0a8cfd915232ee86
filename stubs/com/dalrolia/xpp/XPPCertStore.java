// Stand-in for the PassPort XPP client library's certificate store. No PassPort server is present:
// the store holds no entity and no certificate.
package com.dalrolia.xpp;

import com.dalrolia.xpp.cert.XPPX509CertSelector;

import java.security.cert.CertStoreException;
import java.security.cert.CertStoreParameters;
import java.util.ArrayList;
import java.util.Collection;

public class XPPCertStore {
    private XPPCertStore() {
    }

    public static XPPCertStore getInstance(String type, CertStoreParameters params) throws XPPException {
        return new XPPCertStore();
    }

    public XPPEntity getEntity(String alias) throws XPPException {
        return null;
    }

    public XPPCertificate getCertificate(String alias) throws XPPException {
        return null;
    }

    public Collection<XPPCertificate> getCertificates(XPPX509CertSelector selector) throws XPPException, CertStoreException {
        return new ArrayList<XPPCertificate>();
    }

    public void close() throws XPPException {
    }
}
