// Stand-in for the PassPort XPP client library's certificate selector: the JDK selector plus a certificate alias.
package com.dalrolia.xpp.cert;

import com.dalrolia.xpp.XPPCertificate;

import java.security.cert.Certificate;
import java.security.cert.X509CertSelector;

public class XPPX509CertSelector extends X509CertSelector {
    private String certificateAlias;

    public XPPX509CertSelector() {
    }

    public XPPX509CertSelector(X509CertSelector selector) {
        setCertificate(selector.getCertificate());
        setSerialNumber(selector.getSerialNumber());
        setIssuer(selector.getIssuer());
        setSubject(selector.getSubject());
    }

    public void setCertificateAlias(String alias) {
        certificateAlias = alias;
    }

    @Override
    public boolean match(Certificate cert) {
        if (certificateAlias != null && !(cert instanceof XPPCertificate && certificateAlias.equals(((XPPCertificate) cert).getName()))) {
            return false;
        }
        return super.match(cert);
    }
}
