package com.elronor.cachet.security.webservice;

import static org.junit.Assert.fail;

import com.elronor.common.StopPoint;

import org.junit.Test;

public class SessionServiceSoapBindingImplTest {

    /**
     * The service binds to the configured user authority through ProviderRegistry, whose set-up seeds its
     * ConfigItem rows in the data store; ConfigItem's JDO registration loads its field types by blanked class
     * names, so the operations never reach the authority and SessionManager.
     */
    @Test
    public void serviceStopsAtProviderRegistrySetUp() throws Exception {
        try {
            new SessionServiceSoapBindingImpl().login("user", "password");
            fail();
        } catch (LinkageError expected) {
            StopPoint.assertStopsIn(expected, "ProviderRegistry");
        }
    }
}
