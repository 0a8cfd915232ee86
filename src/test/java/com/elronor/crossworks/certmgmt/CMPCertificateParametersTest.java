package com.elronor.crossworks.certmgmt;

import static org.junit.Assert.assertEquals;

import com.elronor.crossworks.pki.CATransport;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CMPCertificateParametersTest {

    /** Two requests with the same reference number and authorization code are one entry in a set. */
    @Test
    public void equalParametersAreOneSetEntry() {
        Set<CMPCertificateParameters> set = new HashSet<>();
        set.add(new CMPCertificateParameters("1234", "ABCD-EFGH", (CATransport) null));
        set.add(new CMPCertificateParameters("1234", "ABCD-EFGH", (CATransport) null));
        assertEquals(1, set.size());
    }
}
