/*
 * Supplies the version-1 rules for a CertTemplate; the no-argument CertTemplate constructor and
 * version 1 select this coder. Each tagged field is read as a ContextSpecific, and isExplicit
 * reports true.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN;
import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.ContextSpecific;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import java.math.BigInteger;

public class CertTemplateVersionTwo extends CertTemplateCoder {

    public CertTemplateVersionTwo(CertTemplate certTemplate) {
        super(certTemplate);
    }

    @Override
    boolean isExplicit() {
        return true;
    }

    @Override
    X509Extensions decodeExtensions(ASN1Object tagged) throws CodingException {
        // The tagged object must be a ContextSpecific, or a ClassCastException is raised; its
        // content is read as a sequence of extensions.
        return new X509Extensions(((ContextSpecific)tagged).getValueAsSequence());
    }

    @Override
    int decodeInt(ASN1Object tagged) throws CodingException {
        // The content is read as an INTEGER through the context tag. intValue drops all bits above
        // the low 32.
        return ((BigInteger)((INTEGER)((ContextSpecific)tagged).getValueAs(ASN.INTEGER)).getValue()).intValue();
    }

    @Override
    int getVersionValue() {
        return 1;
    }
}
