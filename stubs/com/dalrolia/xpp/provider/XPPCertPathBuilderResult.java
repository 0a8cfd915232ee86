// Stand-in for the PassPort XPP client library's certificate path builder result.
package com.dalrolia.xpp.provider;

import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.PKIXCertPathBuilderResult;
import java.security.cert.TrustAnchor;

public class XPPCertPathBuilderResult extends PKIXCertPathBuilderResult {
    public XPPCertPathBuilderResult(CertPath path, TrustAnchor anchor, PublicKey subjectPublicKey) {
        super(path, anchor, null, subjectPublicKey);
    }
}
