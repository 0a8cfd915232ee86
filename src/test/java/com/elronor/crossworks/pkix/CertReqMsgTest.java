package com.elronor.crossworks.pkix;

import static org.junit.Assert.assertArrayEquals;

import com.elronor.crossworks.asn1.DerCoder;
import com.elronor.crossworks.asn1.INTEGER;
import com.elronor.crossworks.asn1.SEQUENCE;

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
}
