package com.elronor.crossworks.pkix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.SEQUENCE;
import com.elronor.crossworks.x509.extensions.AuthorityKeyIdentifier;
import com.elronor.crossworks.x509.extensions.X509Extensions;

import org.junit.Test;

public class CertReqMsgTest {

    /** A request with registration info and no proof of possession decodes and encodes back unchanged. */
    @Test
    public void regInfoWithoutProofOfPossessionSurvivesARoundTrip() throws Exception {
        CertTemplate template = new CertTemplate();
        template.setVersion(3);
        SEQUENCE msg = (SEQUENCE) new CertReqMsg(new CertRequest(7, template, null), null).toASN1Object();
        SEQUENCE attribute = new SEQUENCE();
        attribute.addComponent(new INTEGER(1));
        SEQUENCE regInfo = new SEQUENCE();
        regInfo.addComponent(attribute);
        msg.addComponent(regInfo);
        byte[] der = DerCoder.encode(msg);

        assertArrayEquals(der, DerCoder.encode(new CertReqMsg(DerCoder.decode(der)).toASN1Object()));
    }

    /**
     * A template with extensions decodes and encodes back unchanged, the extensions included.
     * (Every object id is blank, so each extension decodes as an authority key identifier.)
     */
    @Test
    public void templateExtensionsSurviveARoundTrip() throws Exception {
        AuthorityKeyIdentifier keyId = new AuthorityKeyIdentifier();
        keyId.setKeyIdentifier(new byte[] {1, 2, 3, 4});
        X509Extensions extensions = new X509Extensions();
        extensions.addExtension(keyId);
        CertTemplate template = new CertTemplate();
        template.setVersion(3);
        template.setExtensions(extensions);
        byte[] der = DerCoder.encode(template.toASN1Object());

        assertArrayEquals(der, DerCoder.encode(new CertTemplate(1, DerCoder.decode(der)).toASN1Object()));
    }

    /** A full template with a certificate id decodes and encodes back unchanged, the id tagged once. */
    @Test
    public void fullTemplateCertIdSurvivesARoundTrip() throws Exception {
        CertTemplate template = new CertTemplate(0);
        template.setVersion(3);
        SEQUENCE certId = new SEQUENCE();
        certId.addComponent(new INTEGER(5));
        FullCertTemplate full = new FullCertTemplate();
        full.setCertRequestID(1);
        full.setCertTemplate(template);
        full.setCertID(certId);
        byte[] der = DerCoder.encode(full.toASN1Object());

        assertArrayEquals(der, DerCoder.encode(new FullCertTemplate(der).toASN1Object()));
    }

    /** The proof-of-possession failure can be set on a new failure info and is carried by its encoding. */
    @Test
    public void badPopFailureIsEncoded() throws Exception {
        PKIFailureInfo failure = new PKIFailureInfo();
        failure.getValue()[PKIFailureInfo.badPOP] = true;
        byte[] der = DerCoder.encode(failure.toASN1Object());

        assertTrue(new PKIFailureInfo(DerCoder.decode(der)).getValue()[PKIFailureInfo.badPOP]);
    }

    /** The subsequent message asked for, a challenge and response, is carried by the encoding. */
    @Test
    public void challengeResponseSubsequentMessageIsEncoded() throws Exception {
        POPOPrivKey popo = new POPOPrivKey();
        popo.setSubsequentMessage(POPOPrivKey.SubsequentMessage.challengeResp);
        byte[] der = DerCoder.encode(popo.toASN1Object());

        assertEquals(POPOPrivKey.SubsequentMessage.challengeResp, new POPOPrivKey(DerCoder.decode(der)).getSubsequentMessage());
    }
}
