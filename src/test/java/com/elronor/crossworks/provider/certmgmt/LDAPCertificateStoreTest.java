/*
 * Checks that toLDAPFilterValue replaces '*', '\', NUL, '(' and ')' with a backslash and two hex
 * digits.
 */
package com.elronor.crossworks.provider.certmgmt;

import static org.junit.Assert.assertEquals;

import java.security.cert.LDAPCertStoreParameters;

import org.junit.Test;

public class LDAPCertificateStoreTest {

    @Test
    public void filterValueEscapesAsteriskBackslashAndNul() throws Exception {
        // initialize is overridden as empty so that building the store does no setup before the
        // escaping call.
        LDAPCertificateStore store = new LDAPCertificateStore(new LDAPCertStoreParameters()) {
            @Override
            protected void initialize() {
            }
        };
        assertEquals("a\\2ab\\5cc\\00d\\28\\29", store.toLDAPFilterValue("a*b\\c\0d()"));
    }
}
