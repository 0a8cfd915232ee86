package com.elronor.cachet.security.webservice;

import static org.junit.Assert.fail;

import org.junit.Test;

public class SessionServiceSoapBindingImplTest {

    /**
     * The service binds to the configured user authority through ProviderRegistry, whose set-up
     * reads its configuration folder from a system property with a blank name and so cannot load.
     */
    @Test
    public void serviceStopsAtProviderRegistrySetUp() throws Exception {
        try {
            new SessionServiceSoapBindingImpl().login("user", "password");
            fail();
        } catch (LinkageError expected) {
        }
    }
}
