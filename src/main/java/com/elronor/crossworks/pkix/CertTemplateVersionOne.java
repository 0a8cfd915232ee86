/*
 * Supplies the version-0 rules for encoding and decoding a CertTemplate; the CertTemplate
 * constructor picks this coder when asked for version 0. Here tagged fields are read through plain
 * getValue() calls, and isExplicit reports false.
 */
package com.elronor.crossworks.pkix;

import com.elronor.crossworks.asn1.ASN1Object;
import com.elronor.crossworks.asn1.CodingException;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import java.math.BigInteger;

public class CertTemplateVersionOne extends CertTemplateCoder {

    public CertTemplateVersionOne(CertTemplate certTemplate) {
        super(certTemplate);
    }

    @Override
    boolean isExplicit() {
        return false;
    }

    @Override
    X509Extensions decodeExtensions(ASN1Object tagged) throws CodingException {
        return new X509Extensions((ASN1Object)tagged.getValue());
    }

    @Override
    int decodeInt(ASN1Object tagged) throws CodingException {
        // The tagged value must be an INTEGER, or the cast fails. intValue keeps only the low 32
        // bits, so a larger number is cut short without any error.
        return ((BigInteger)((INTEGER)tagged.getValue()).getValue()).intValue();
    }

    @Override
    int getVersionValue() {
        return 0;
    }
}
