// Stand-in for the PassPort XPP client library's entity: a named holder of certificates on the PassPort server
// (the store stand-in hands out none).
package com.dalrolia.xpp;

import java.util.ArrayList;
import java.util.Collection;

public class XPPEntity {
    public XPPCertificate getCertificate(String alias) throws XPPException {
        throw new XPPException(alias);
    }

    public Collection<XPPCertificate> getCertificates() {
        return new ArrayList<XPPCertificate>();
    }
}
