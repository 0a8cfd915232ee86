// Stand-in for the PassPort XPP client library's certificate selector: the JDK selector; the certificate alias is not used.
package com.dalrolia.xpp.cert;

import java.security.cert.X509CertSelector;

public class XPPX509CertSelector extends X509CertSelector {
    public XPPX509CertSelector() {
    }

    public XPPX509CertSelector(X509CertSelector selector) {
        setCertificate(selector.getCertificate());
        setSerialNumber(selector.getSerialNumber());
        setIssuer(selector.getIssuer());
        setSubject(selector.getSubject());
    }

    public void setCertificateAlias(String alias) {
    }
}
