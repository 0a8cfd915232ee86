/*
 * Checks that buildPKIBody throws CertificateAuthorityException when the certificate for update
 * has no key usage extension, or only non-repudiation. protocolFor makes a CMPProtocol without
 * running a constructor and sets only certificateForUpdate. certificate fills subject, issuer,
 * serial, validity and extensions, and nothing else.
 */
package com.elronor.crossworks.pki;

import static org.junit.Assert.fail;

import com.elronor.crossworks.asn1.BIT_STRING;
import com.elronor.crossworks.x509.CertificateInfo;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;
import com.elronor.crossworks.x509.extensions.KeyUsage;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.Date;

import org.junit.Test;

public class CMPUpdateMessageTest {

    /** A protocol holding only the certificate for update (the constructor stops at AlgorithmIdentifier). */
    private static CMPProtocol protocolFor(X509Certificate certificateForUpdate) throws Exception {
        // allocateInstance creates the object with every field at its default and runs no
        // constructor; the Unsafe singleton is read from its private field by reflection.
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        CMPProtocol protocol = (CMPProtocol) ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(CMPProtocol.class);
        protocol.certificateForUpdate = certificateForUpdate;
        return protocol;
    }

    private static X509Certificate certificate(X509Extensions extensions) {
        CertificateInfo info = new CertificateInfo();
        info.setSubject(new X500Name());
        info.setIssuer(new X500Name());
        info.setSerialNumber(BigInteger.ONE);
        // Both dates are taken at nearly the same moment, so the validity window is about a single
        // instant.
        info.setValidNotBefore(new Date());
        info.setValidNotAfter(new Date());
        info.setExtensions(extensions);
        // The certificate stays unsigned; only its info is set.
        X509Certificate cert = new X509Certificate();
        cert.setCertificateInfo(info);
        return cert;
    }

    /** A certificate without a key usage extension is refused as a type the CA update does not support. */
    @Test
    public void certificateWithoutKeyUsageIsRefusedByTheCertificateAuthority() throws Exception {
        try {
            // A null extensions object means the certificate carries no key usage at all.
            new CMPUpdateMessage(protocolFor(certificate(null))).buildPKIBody();
            fail();
        } catch (CertificateAuthorityException expected) {
        }
    }

    /** A key usage of non-repudiation alone, encoded as two bits, is refused the same way. */
    @Test
    public void nonRepudiationKeyUsageIsRefusedByTheCertificateAuthority() throws Exception {
        KeyUsage keyUsage = new KeyUsage();
        // With 6 unused bits, only the top two bits of 0x40 count: bit 0 is off and bit 1,
        // non-repudiation, is on.
        keyUsage.decode(new BIT_STRING(new byte[] {0x40}, 6));
        X509Extensions extensions = new X509Extensions();
        extensions.addExtension(keyUsage);
        try {
            new CMPUpdateMessage(protocolFor(certificate(extensions))).buildPKIBody();
            fail();
        } catch (CertificateAuthorityException expected) {
        }
    }
}
