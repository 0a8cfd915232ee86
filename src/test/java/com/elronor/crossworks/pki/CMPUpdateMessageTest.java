package com.elronor.crossworks.pki;

import static org.junit.Assert.fail;

import com.elronor.crossworks.x509.CertificateInfo;
import com.elronor.crossworks.x509.X500Name;
import com.elronor.crossworks.x509.X509Certificate;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.Date;

import org.junit.Test;

public class CMPUpdateMessageTest {

    /** A protocol holding only the certificate for update (the constructor stops at AlgorithmIdentifier). */
    private static CMPProtocol protocolFor(X509Certificate certificateForUpdate) throws Exception {
        Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafeField.setAccessible(true);
        CMPProtocol protocol = (CMPProtocol) ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(CMPProtocol.class);
        protocol.certificateForUpdate = certificateForUpdate;
        return protocol;
    }

    /** A certificate without a key usage extension is refused as a type the CA update does not support. */
    @Test
    public void certificateWithoutKeyUsageIsRefusedByTheCertificateAuthority() throws Exception {
        CertificateInfo info = new CertificateInfo();
        info.setSubject(new X500Name());
        info.setIssuer(new X500Name());
        info.setSerialNumber(BigInteger.ONE);
        info.setValidNotBefore(new Date());
        info.setValidNotAfter(new Date());
        X509Certificate cert = new X509Certificate();
        cert.setCertificateInfo(info);
        try {
            new CMPUpdateMessage(protocolFor(cert)).buildPKIBody();
            fail();
        } catch (CertificateAuthorityException expected) {
        }
    }
}
